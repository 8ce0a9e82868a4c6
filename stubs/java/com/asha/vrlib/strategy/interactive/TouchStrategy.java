// Stand-in for the com.asha.vrlib 360 renderer library: the view follows the finger.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.opengl.Matrix;

import com.asha.vrlib.MD360Director;

public class TouchStrategy extends AbsInteractiveStrategy {

    public TouchStrategy(InteractiveModeManager.Params params) {
        super(params);
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public boolean handleDrag(int distanceX, int distanceY) {
        dragDirectors(distanceX, distanceY);
        return true;
    }

    /**
     * Takes back the sensor's rotation that a motion mode left; the dragged position stays.
     */
    @Override
    public void turnOnInGL(Activity activity) {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        for (MD360Director director : getDirectorList()) {
            director.updateSensorMatrix(identity);
        }
    }

    @Override
    public void turnOffInGL(Activity activity) {
    }

    @Override
    public boolean isSupport(Activity activity) {
        return true;
    }
}
