// Stand-in for the com.asha.vrlib 360 renderer library: a texture that a player draws into through a Surface.
package com.asha.vrlib.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.asha.vrlib.MD360Program;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.MDMainHandler;

/**
 * Makes an external texture with a SurfaceTexture and hands a Surface on it to the callback on the
 * main thread; each texture call latches the newest frame and binds it.
 */
public class MD360VideoTexture extends MD360Texture {

    private final MDVRLibrary.IOnSurfaceReadyCallback mOnSurfaceReadyCallback;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public MD360VideoTexture(MDVRLibrary.IOnSurfaceReadyCallback callback) {
        mOnSurfaceReadyCallback = callback;
        setType(TYPE_VIDEO);
    }

    /**
     * The Surface on the new texture goes to the callback on the main thread.
     */
    @Override
    protected int createTextureId() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        mSurfaceTexture = new SurfaceTexture(ids[0]);
        final Surface surface = new Surface(mSurfaceTexture);
        mSurface = surface;
        MDMainHandler.sharedHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnSurfaceReadyCallback.onSurfaceReady(surface);
            }
        });
        return ids[0];
    }

    @Override
    public boolean texture(MD360Program program) {
        if (mSurfaceTexture == null) return false;
        mSurfaceTexture.updateTexImage();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getCurrentTextureId());
        GLES20.glUniform1i(program.getTextureUniformHandle(), 0);
        return true;
    }

    @Override
    public boolean isReady() {
        return mSurface != null;
    }

    @Override
    public void destroy() {
        if (mSurface != null) mSurface.release();
        if (mSurfaceTexture != null) mSurfaceTexture.release();
        mSurface = null;
        mSurfaceTexture = null;
    }
}
