// Stand-in for the com.asha.vrlib 360 renderer library: the camera of one eye, turned by touch and by the sensor.
package com.asha.vrlib;

import android.opengl.Matrix;

import com.asha.vrlib.model.MDPosition;

/**
 * deltaX and deltaY are the degrees the picture was dragged right and down (a view turned left and
 * up); nearScale zooms in as it grows (1: a vertical field of view of about 71 degrees). The
 * eye sits at the centre and looks along -z.
 */
public class MD360Director {

    private static final float NEAR_BASE = 0.7f;
    private static final float FAR = 500f;

    private final float[] mSensorMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    private volatile float mDeltaX;
    private volatile float mDeltaY;
    private volatile float mNearScale = 1;
    private float mRatio = 1.5f;

    protected MD360Director(Builder builder) {
        mDeltaY = builder.deltaY;
        Matrix.setIdentityM(mSensorMatrix, 0);
    }

    public float getDeltaX() {
        return mDeltaX;
    }

    public void setDeltaX(float dx) {
        mDeltaX = dx;
    }

    public float getDeltaY() {
        return mDeltaY;
    }

    public void setDeltaY(float dy) {
        mDeltaY = dy;
    }

    public float getNearScale() {
        return mNearScale;
    }

    public void setNearScale(float scale) {
        mNearScale = scale;
    }

    /**
     * The device's rotation (a column-major 4x4 matrix); it turns the view before the drags do.
     */
    public void updateSensorMatrix(float[] sensorMatrix) {
        synchronized (mSensorMatrix) {
            System.arraycopy(sensorMatrix, 0, mSensorMatrix, 0, 16);
        }
    }

    public void updateViewport(int width, int height) {
        if (width > 0 && height > 0) mRatio = (float) width / height;
    }

    /**
     * Takes the matrices of this frame: projection * view * model.
     */
    public void shot(MDPosition modelPosition) {
        float[] world = new float[16];
        float[] view = new float[16];
        float[] viewModel = new float[16];
        float[] projection = new float[16];
        Matrix.setIdentityM(world, 0);
        Matrix.rotateM(world, 0, -mDeltaY, 1, 0, 0);
        Matrix.rotateM(world, 0, -mDeltaX, 0, 1, 0);
        synchronized (mSensorMatrix) {
            Matrix.multiplyMM(view, 0, world, 0, mSensorMatrix, 0);
        }
        Matrix.multiplyMM(viewModel, 0, view, 0, modelPosition.getMatrix(), 0);
        Matrix.frustumM(projection, 0, -mRatio / 2, mRatio / 2, -0.5f, 0.5f, NEAR_BASE * mNearScale, FAR);
        synchronized (mMVPMatrix) {
            Matrix.multiplyMM(mMVPMatrix, 0, projection, 0, viewModel, 0);
        }
    }

    public float[] getMVPMatrix() {
        synchronized (mMVPMatrix) {
            return mMVPMatrix.clone();
        }
    }

    public static class Builder {
        private float deltaY;

        /**
         * The projection makes no difference to this stand-in's camera.
         */
        public Builder setProjectionMode(int projectionMode) {
            return this;
        }

        public Builder setDeltaY(float deltaY) {
            this.deltaY = deltaY;
            return this;
        }
    }
}
