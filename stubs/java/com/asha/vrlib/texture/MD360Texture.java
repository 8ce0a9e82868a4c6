// Stand-in for the com.asha.vrlib 360 renderer library: the base of the picture, video and YUV textures.
package com.asha.vrlib.texture;

import com.asha.vrlib.MD360Program;

public abstract class MD360Texture {

    public static final int TYPE_BITMAP = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_YUV = 2;

    private int mType = TYPE_BITMAP;
    private int mTextureId;
    private int[] mTextureIds;

    /**
     * Makes the GL texture(s); the library calls it once, on its drawing thread.
     */
    public void create() {
        mTextureId = createTextureId();
        mTextureIds = createTextureIds();
    }

    protected abstract int createTextureId();

    /**
     * By default the one id of createTextureId.
     */
    protected int[] createTextureIds() {
        return new int[]{mTextureId};
    }

    protected void setType(int type) {
        mType = type;
    }

    /**
     * One of the TYPE_ values; it picks the shader program.
     */
    public int getType() {
        return mType;
    }

    public int getCurrentTextureId() {
        return mTextureId;
    }

    public int[] getCurrentTextureIds() {
        return mTextureIds;
    }

    /**
     * True when there are no ids or one of them is 0 (no texture).
     */
    protected boolean isEmpty(int[] ids) {
        if (ids == null || ids.length == 0) return true;
        for (int id : ids) {
            if (id == 0) return true;
        }
        return false;
    }

    /**
     * Uploads what is new and binds the texture for program; false when there is nothing to draw.
     */
    public abstract boolean texture(MD360Program program);

    /**
     * The content changed: ask its provider again. Nothing by default.
     */
    public void notifyChanged() {
    }

    public abstract boolean isReady();

    public void release() {
    }

    public abstract void destroy();
}
