/*
 * Feeds YUV frames from an IYUVProvider into two GL textures. The Y plane becomes a full-size
 * luminance texture on unit 0, and the interleaved UV plane a half-width, half-height
 * luminance-alpha texture on unit 1. createTextureIds makes both ids, registers an AsyncCallback
 * under the current thread's name and asks the provider, through the main handler, to fill it.
 * notifyChanged asks again for later frames. Each texture() call uploads and clears any frame the
 * callback holds, then binds both units to the program's Y and UV uniforms; until
 * MainActivity.isReadyRender is true, a fixed 4x2 frame is uploaded instead.
 */
package com.asha.vrlib.texture;

import android.opengl.GLES20;

import com.seldatix.viewer.MainActivity;
import com.asha.vrlib.MD360Program;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.GLUtil;
import com.asha.vrlib.common.MDMainHandler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MD360YUVTexture extends MD360Texture {

    private static final String TAG = "MD360YUVTexture";

    private boolean mIsReady;

    /**
     * Keyed by Thread.toString(), so texture() only finds a callback when it runs on the same
     * thread that called createTextureIds.
     */
    private Map<String,AsyncCallback> mCallbackList = new HashMap<>();
    private MDVRLibrary.IYUVProvider mYUVProvider;
    /**
     * The most recently created callback; notifyChanged always asks the provider to fill this one.
     */
    private AsyncCallback callback;

    public MD360YUVTexture(MDVRLibrary.IYUVProvider provider) {
        mYUVProvider = provider;
        setType(TYPE_YUV);
    }

    @Override
    protected int createTextureId() {
        return 0;
    }

    @Override
    protected int[] createTextureIds() {
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures,0);
        callback = new AsyncCallback();
        mCallbackList.put(Thread.currentThread().toString(), callback);
        MDMainHandler.sharedHandler().post(new Runnable() {
            @Override
            public void run() {
                mYUVProvider.onProvideYUV(callback);
            }
        });
        return textures;
    }

    @Override
    public boolean texture(MD360Program program) {
        AsyncCallback callback = mCallbackList.get(Thread.currentThread().toString());

        int[] ids = getCurrentTextureIds();
        if(!MainActivity.isReadyRender){
            // placeholder frame: black luma, neutral chroma
            byte[] Ybytes={0,0,0,0,0,0,0,0};
            byte[] UVbytes={127,127,127,127};
            // 4x2 matches the arrays: 8 Y bytes for a 4x2 luminance texture, and 4 UV bytes for
            // the 2x1 luminance-alpha texture at 2 bytes per texel.
            textureInThread(ids, program, Ybytes,UVbytes,4,2);
            mIsReady = true;

        }else if (callback != null && callback.hasYUV()) {
            // Held so the provider can't hand in the next frame between the upload and the release.
            synchronized (callback) {
                // Width and height are the full frame size; textureInThread halves them for the UV
                // upload.
                textureInThread(ids, program, callback.getYBytes(), callback.getUVBytes(), callback.getWidth(), callback.getHeight());
                // Releasing means each frame is uploaded once; later draws rebind the textures
                // already on the GPU until the provider delivers again.
                callback.releaseYUV();
            }
            mIsReady = true;
        }

        // Binding runs on every draw once any upload has set mIsReady, even with no new frame; a
        // zero id means glGenTextures never filled that slot.
        if (isReady() && ids[0] != 0 && ids[1] != 0){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glUniform1i(program.getYTextureUniformHandle(), 0); // otherwise the fragment shader can't get the value

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]);
            GLES20.glUniform1i(program.getUVTextureUniformHandle(), 1); // otherwise the fragment shader can't get the value
        }
        return true;
    }

    public void notifyChanged() {
        // Requests go through the main handler, so the provider is called on that thread; the
        // bytes it hands in are read later by texture() on the drawing thread.
        MDMainHandler.sharedHandler().post(new Runnable() {
            @Override
            public void run() {
                mYUVProvider.onProvideYUV(callback);
            }
        });
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
        GLES20.glDeleteTextures(1, new int[]{getCurrentTextureId()}, 0);
        // With the held bytes dropped and the map cleared, texture() finds no callback on any
        // thread until createTextureIds registers one again.
        for (AsyncCallback callback: mCallbackList.values()){
            callback.releaseYUV();
        }
        mCallbackList.clear();
    }

    private void textureInThread(int[] ids, final MD360Program program, byte[] yBytes, byte[] uvBytes, int width, int height) {
        // Nothing is uploaded when isEmpty reports the ids as empty.
        if (isEmpty(ids)) return;

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // tex1
        GLUtil.glCheck("MD360YTexture glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]); // for Y
        GLUtil.glCheck("MD360YTexture glBindTexture");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

        // Y plane: one byte per pixel, so a 1920x1080 frame needs 1920*1080 = 2,073,600 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width,
                height, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(yBytes));

        GLUtil.glCheck("MD360YTexture texImage2D");

        GLES20.glUniform1i(program.getYTextureUniformHandle(), 0); // otherwise the fragment shader can't get the value
        GLUtil.glCheck("MD360YTexture textureInThread");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1); // tex2
        GLUtil.glCheck("MD360UVTexture glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]); // for U,V
        GLUtil.glCheck("MD360UVTexture glBindTexture");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        // UV plane: interleaved pairs as luminance-alpha texels at half size on each axis, so
        // 1920x1080 needs 960*540*2 = 1,036,800 bytes; odd sizes round down, e.g. width 5 gives 2.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width/2,
                height/2, 0, GLES20.GL_LUMINANCE_ALPHA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(uvBytes));
        GLUtil.glCheck("MD360UVTexture texImage2D");

        GLES20.glUniform1i(program.getUVTextureUniformHandle(), 1); // otherwise the fragment shader can't get the value
        GLUtil.glCheck("MD360UVTexture textureInThread");
    }

    private static class AsyncCallback implements Callback {

        /**
         * Written by the provider through texture() and read on the drawing thread. The writes and
         * releaseYUV are synchronized but the getters are not, which is why the reader locks the
         * callback around upload and release.
         */
        private byte[] y = null;
        private byte[] uv = null;
        private int width = -1;
        private int height = -1;

        @Override
        public synchronized void texture(byte[] y, byte[] uv, int width, int height) {
            // An empty plane clears any pending frame instead of storing it, so hasYUV turns
            // false; a null array throws NullPointerException on .length.
            if (y.length <= 0 || uv.length <=0){
                this.y = null;
                this.uv = null;
                this.width = -1;
                this.height = -1;
                return;
            }

            // Arrays are kept by reference, so changes the provider makes to them before the next
            // upload show up in that upload.
            this.y = y;
            this.uv = uv;
            this.width = width;
            this.height = height;
        }

        public byte[] getYBytes(){
            return y;
        }

        public byte[] getUVBytes(){
            return uv;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean hasYUV(){
            return y!=null && uv!=null;
        }

        /**
         * Only y and uv are cleared; width and height keep their last values until the next frame
         * arrives.
         */
        public synchronized void releaseYUV(){
            if (y!=null){
                y = null;
            }

            if(uv!=null){
                uv = null;
            }
        }

    }

    /**
     * Receiver handed to the provider, which calls texture with the Y plane, the interleaved UV
     * plane and the full frame width and height.
     */
    public interface Callback {
        void texture(byte[] y, byte[] uv, int width, int height);
    }

}
