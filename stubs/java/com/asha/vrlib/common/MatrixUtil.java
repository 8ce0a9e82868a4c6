// Stand-in for the com.asha.vrlib 360 renderer library: edits the rotation of a sensor matrix one axis at a time.
package com.asha.vrlib.common;

import android.opengl.Matrix;

/**
 * Matrices are column-major 4x4 rotations, read as Rz * Ry * Rx. Axis 0 is x, 1 is y, 2 is z.
 * Each method returns a new array; the first length elements are rebuilt from the edited angles
 * (12: the three rotation columns, 16: the whole matrix), the rest are copied from the input.
 */
public class MatrixUtil {

    /**
     * Takes the rotation about the axis out.
     */
    public static float[] ReduceOneAxis(int axis, float[] matrix, int length) {
        float[] angles = getEulerAngles(matrix);
        angles[axis] = 0;
        return rebuild(matrix, angles, length);
    }

    /**
     * Keeps the rotation about the axis within min..max degrees.
     */
    public static float[] AddConstrainOnAxis(int axis, float[] matrix, float min, float max, int length) {
        float[] angles = getEulerAngles(matrix);
        angles[axis] = Math.max(min, Math.min(max, angles[axis]));
        return rebuild(matrix, angles, length);
    }

    private static float[] getEulerAngles(float[] m) {
        double x, y, z;
        double sy = Math.max(-1, Math.min(1, -m[2]));
        y = Math.asin(sy);
        if (Math.abs(sy) < 0.99999) {
            x = Math.atan2(m[6], m[10]);
            z = Math.atan2(m[1], m[0]);
        } else {
            // gimbal lock: x and z turn about the same axis, z is taken as 0
            x = Math.atan2(-m[9], m[5]);
            z = 0;
        }
        return new float[]{(float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z)};
    }

    private static float[] rebuild(float[] matrix, float[] angles, int length) {
        float[] rx = new float[16];
        float[] ry = new float[16];
        float[] rz = new float[16];
        float[] tmp = new float[16];
        float[] rotation = new float[16];
        Matrix.setRotateM(rx, 0, angles[0], 1, 0, 0);
        Matrix.setRotateM(ry, 0, angles[1], 0, 1, 0);
        Matrix.setRotateM(rz, 0, angles[2], 0, 0, 1);
        Matrix.multiplyMM(tmp, 0, rz, 0, ry, 0);
        Matrix.multiplyMM(rotation, 0, tmp, 0, rx, 0);

        float[] result = matrix.clone();
        System.arraycopy(rotation, 0, result, 0, Math.min(length, result.length));
        return result;
    }
}
