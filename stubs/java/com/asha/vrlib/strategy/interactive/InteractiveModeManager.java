// Stand-in for the com.asha.vrlib 360 renderer library: keeps the interactive mode and hands drags to its strategy.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.strategy.projection.ProjectionModeManager;

/**
 * Holds the interactive mode and the touch strategy that on builds for it; drags, resume, pause
 * and off go to that strategy, so on must run first.
 */
public class InteractiveModeManager {

    public static class Params {
        public ProjectionModeManager projectionModeManager;
    }

    private final Params mParams;
    private int mMode;
    private TouchStrategy mStrategy;

    public InteractiveModeManager(int mode, Params params) {
        mMode = mode;
        mParams = params;
    }

    public void on(Activity activity) {
        switch (mMode) {
            case MDVRLibrary.INTERACTIVE_MODE_TOUCH_CONTINUE:
                mStrategy = new TouchContinueStrategy(mParams);
                break;
            case MDVRLibrary.INTERACTIVE_MODE_TOUCH_INERTIA:
                mStrategy = new TouchInertiaStrategy(mParams);
                break;
            default:
                mStrategy = new TouchStrategy(mParams);
        }
    }

    public void off(Activity activity) {
        mStrategy.turnOffInGL(activity);
    }

    public void switchMode(Activity activity, int mode) {
        if (mode == mMode) return;
        off(activity);
        mMode = mode;
        on(activity);
    }

    public void onResume(Context context) {
        mStrategy.onResume(context);
    }

    public void onPause(Context context) {
        mStrategy.onPause(context);
    }

    public boolean handleDrag(int distanceX, int distanceY) {
        return mStrategy.handleDrag(distanceX, distanceY);
    }

    public int getMode() {
        return mMode;
    }
}
