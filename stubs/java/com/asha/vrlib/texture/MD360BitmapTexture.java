// Stand-in for the com.asha.vrlib 360 renderer library: a texture from a Bitmap that an IBitmapProvider hands in.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.asha.vrlib.MD360Program;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.GLUtil;
import com.asha.vrlib.common.MDMainHandler;

/**
 * Makes a 2D texture and asks the provider for a bitmap on the main thread; the callback keeps it
 * as pending under this object's lock, and texture uploads it on the drawing thread, after which
 * the texture counts as ready.
 */
public class MD360BitmapTexture extends MD360Texture {

    private final MDVRLibrary.IBitmapProvider mBitmapProvider;
    private final Callback mCallback = new Callback() {
        @Override
        public void texture(Bitmap bitmap) {
            synchronized (MD360BitmapTexture.this) {
                mPending = bitmap;
            }
        }
    };
    private Bitmap mPending;
    private boolean mIsReady;

    public MD360BitmapTexture(MDVRLibrary.IBitmapProvider provider) {
        mBitmapProvider = provider;
    }

    @Override
    protected int createTextureId() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        notifyChanged();
        return ids[0];
    }

    /**
     * Asks the provider for the bitmap, on the main thread.
     */
    @Override
    public void notifyChanged() {
        MDMainHandler.sharedHandler().post(new Runnable() {
            @Override
            public void run() {
                mBitmapProvider.onProvideBitmap(mCallback);
            }
        });
    }

    @Override
    public boolean texture(MD360Program program) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = mPending;
            mPending = null;
        }
        int id = getCurrentTextureId();
        if (id == 0) return false;

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLUtil.glCheck("MD360BitmapTexture texImage2D");
            mIsReady = true;
        }
        GLES20.glUniform1i(program.getTextureUniformHandle(), 0);
        return mIsReady;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteTextures(1, new int[]{getCurrentTextureId()}, 0);
        synchronized (this) {
            mPending = null;
        }
        mIsReady = false;
    }

    /**
     * The provider hands the bitmap in here, from any thread.
     */
    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
