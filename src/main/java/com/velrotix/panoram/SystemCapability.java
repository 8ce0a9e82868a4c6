/*
 * Estimates the maximum texture size from the largest pbuffer width that any EGL configuration of
 * the default display reports, never returning less than 2048. The display is initialised and
 * terminated inside the one call.
 */
package com.velrotix.panoram;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class SystemCapability {
    // Estimates the maximum texture size from the largest pbuffer width of all EGL configs.
    static public int getMaxTextureSize(){

            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] vers = new int[2];
            egl.eglInitialize(dpy, vers);

        int maxTS = 0;

            int num = configs(egl, dpy, null);
            EGLConfig[] conf = new EGLConfig[num];
            num = configs(egl, dpy, conf);

            int[] out = new int[1];
            for (int i = 0; i < num; ++i) {
                egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_MAX_PBUFFER_WIDTH, out);
                if (maxTS < out[0]) {
                    maxTS = out[0];
                }
            }


        egl.eglTerminate(dpy);

        // If no configuration reports a width, or all report less, 2048 is returned.
        maxTS = Math.max(maxTS, 2048);
        return maxTS;
    }
    /**
     * With a null array the size passed is 0, so EGL writes no configurations and only reports
     * their total count; a second call fills an array of that size.
     */
    static private int configs(EGL10 egl, EGLDisplay dpy, EGLConfig[] conf) {
        int[] out = new int[1];
        egl.eglGetConfigs(dpy, conf, conf == null ? 0 : conf.length, out);
        return out[0];
    }
}
