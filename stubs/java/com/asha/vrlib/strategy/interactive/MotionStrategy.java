// Stand-in for the com.asha.vrlib 360 renderer library: the view follows the device's rotation sensor.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.asha.vrlib.MD360Director;

/**
 * Listens while on and resumed; without a rotation vector sensor the view stays where it is.
 * withTouch also lets drags turn the view.
 */
public class MotionStrategy extends AbsInteractiveStrategy implements SensorEventListener {

    private final boolean mWithTouch;
    private final float[] mSensorMatrix = new float[16];
    private SensorManager mSensorManager;

    public MotionStrategy(InteractiveModeManager.Params params, boolean withTouch) {
        super(params);
        mWithTouch = withTouch;
    }

    @Override
    public void turnOnInGL(Activity activity) {
        register(activity);
    }

    @Override
    public void turnOffInGL(Activity activity) {
        unregister();
    }

    @Override
    public boolean isSupport(Activity activity) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    @Override
    public void onResume(Context context) {
        register(context);
    }

    @Override
    public void onPause(Context context) {
        unregister();
    }

    @Override
    public boolean handleDrag(int distanceX, int distanceY) {
        if (mWithTouch) dragDirectors(distanceX, distanceY);
        return mWithTouch;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;
        SensorManager.getRotationMatrixFromVector(mSensorMatrix, event.values);
        // the sensor's world has z up; the view's has y up and looks along -z
        Matrix.rotateM(mSensorMatrix, 0, 90, 1, 0, 0);
        for (MD360Director director : getDirectorList()) {
            director.updateSensorMatrix(mSensorMatrix);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void register(Context context) {
        if (mSensorManager != null) return;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) return;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager = sensorManager;
    }

    private void unregister() {
        if (mSensorManager == null) return;
        mSensorManager.unregisterListener(this);
        mSensorManager = null;
    }
}
