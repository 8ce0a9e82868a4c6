// Stand-in for the com.asha.vrlib 360 renderer library: keeps the interactive mode and hands drags to its strategy.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.strategy.projection.ProjectionModeManager;

public class InteractiveModeManager {

    public static class Params {
        public ProjectionModeManager projectionModeManager;
    }

    private final Params mParams;
    private int mMode;
    private AbsInteractiveStrategy mStrategy;
    private boolean mIsResumed;

    public InteractiveModeManager(int mode, Params params) {
        mMode = mode;
        mParams = params;
    }

    public void on(Activity activity) {
        mStrategy = createStrategy(mMode);
        mStrategy.turnOnInGL(activity);
        if (mIsResumed) mStrategy.onResume(activity);
    }

    public void off(Activity activity) {
        if (mStrategy != null) mStrategy.turnOffInGL(activity);
    }

    public void switchMode(Activity activity, int mode) {
        if (mode == mMode) return;
        off(activity);
        mMode = mode;
        on(activity);
    }

    public void onResume(Context context) {
        mIsResumed = true;
        if (mStrategy != null) mStrategy.onResume(context);
    }

    public void onPause(Context context) {
        mIsResumed = false;
        if (mStrategy != null) mStrategy.onPause(context);
    }

    public boolean handleDrag(int distanceX, int distanceY) {
        return mStrategy != null && mStrategy.handleDrag(distanceX, distanceY);
    }

    public int getMode() {
        return mMode;
    }

    private AbsInteractiveStrategy createStrategy(int mode) {
        switch (mode) {
            case MDVRLibrary.INTERACTIVE_MODE_MOTION:
                return new MotionStrategy(mParams, false);
            case MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH:
                return new MotionStrategy(mParams, true);
            case MDVRLibrary.INTERACTIVE_MODE_TOUCH_CONTINUE:
                return new TouchContinueStrategy(mParams);
            case MDVRLibrary.INTERACTIVE_MODE_TOUCH_INERTIA:
                return new TouchInertiaStrategy(mParams);
            default:
                return new TouchStrategy(mParams);
        }
    }
}
