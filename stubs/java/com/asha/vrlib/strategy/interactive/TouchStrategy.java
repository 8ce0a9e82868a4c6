// Stand-in for the com.asha.vrlib 360 renderer library: the view follows the finger.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.asha.vrlib.MD360Director;

public class TouchStrategy {

    // degrees per density-independent pixel of a drag
    private static final float DAMPING = 0.2f;

    private final InteractiveModeManager.Params params;

    public TouchStrategy(InteractiveModeManager.Params params) {
        this.params = params;
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /**
     * Moves every director by a drag; a distance is the last point minus the new one, in pixels.
     */
    public boolean handleDrag(int distanceX, int distanceY) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        for (MD360Director director : params.projectionModeManager.getDirectors()) {
            director.setDeltaX(director.getDeltaX() - distanceX / density * DAMPING);
            director.setDeltaY(director.getDeltaY() - distanceY / density * DAMPING);
        }
        return true;
    }

    public void turnOffInGL(Activity activity) {
    }
}
