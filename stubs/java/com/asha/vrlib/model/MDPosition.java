// Stand-in for the com.asha.vrlib 360 renderer library: where a model sits and how it is turned.
package com.asha.vrlib.model;

import android.opengl.Matrix;

/**
 * Only the origin, not turned: the one position the projections use.
 */
public class MDPosition {

    public static MDPosition getOriginalPosition() {
        return new MDPosition();
    }

    public float[] getMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }
}
