// Stand-in for the com.asha.vrlib 360 renderer library: the base of a way to turn the view (touch, sensor).
package com.asha.vrlib.strategy.interactive;

import android.content.Context;
import android.content.res.Resources;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.strategy.IModeStrategy;

import java.util.List;

public abstract class AbsInteractiveStrategy implements IModeStrategy {

    // degrees per density-independent pixel of a drag
    private static final float DAMPING = 0.2f;

    private final InteractiveModeManager.Params params;

    public AbsInteractiveStrategy(InteractiveModeManager.Params params) {
        this.params = params;
    }

    public InteractiveModeManager.Params getParams() {
        return params;
    }

    protected List<MD360Director> getDirectorList() {
        return params.projectionModeManager.getDirectors();
    }

    /**
     * Moves every director by a drag; a distance is the last point minus the new one, in pixels.
     */
    protected void dragDirectors(int distanceX, int distanceY) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        for (MD360Director director : getDirectorList()) {
            director.setDeltaX(director.getDeltaX() - distanceX / density * DAMPING);
            director.setDeltaY(director.getDeltaY() - distanceY / density * DAMPING);
        }
    }

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    /**
     * True when the drag turned the view.
     */
    public abstract boolean handleDrag(int distanceX, int distanceY);
}
