// Stand-in for the com.asha.vrlib 360 renderer library: where a model sits and how it is turned.
package com.asha.vrlib.model;

import android.opengl.Matrix;

public class MDPosition {

    private float mX, mY, mZ;
    private float mYaw, mPitch, mRoll;

    /**
     * A new position at the origin, not turned.
     */
    public static MDPosition getOriginalPosition() {
        return new MDPosition();
    }

    public MDPosition setX(float x) { mX = x; return this; }

    public MDPosition setY(float y) { mY = y; return this; }

    public MDPosition setZ(float z) { mZ = z; return this; }

    public MDPosition setYaw(float yaw) { mYaw = yaw; return this; }

    public MDPosition setPitch(float pitch) { mPitch = pitch; return this; }

    public MDPosition setRoll(float roll) { mRoll = roll; return this; }

    /**
     * The model matrix: moved to x, y, z, then turned by yaw (y), pitch (x) and roll (z), in degrees.
     */
    public float[] getMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, mX, mY, mZ);
        Matrix.rotateM(matrix, 0, mYaw, 0, 1, 0);
        Matrix.rotateM(matrix, 0, mPitch, 1, 0, 0);
        Matrix.rotateM(matrix, 0, mRoll, 0, 0, 1);
        return matrix;
    }
}
