// Stand-in for the com.asha.vrlib 360 renderer library: a flat picture straight ahead.
package com.asha.vrlib.objects;

import android.graphics.RectF;

/**
 * One unit ahead, as high as the default field of view shows (1.4 units); the width keeps the
 * picture's aspect.
 */
public class MDPlane3D extends MDAbsObject3D {

    private static final float HEIGHT = 1.4f;

    private final float mWidth;

    public MDPlane3D(RectF textureSize) {
        float aspect = textureSize.height() > 0 ? textureSize.width() / textureSize.height() : 2f;
        mWidth = HEIGHT * aspect;
    }

    @Override
    protected void map(float u, float v, float[] position, float[] texCoord) {
        position[0] = (u - 0.5f) * mWidth;
        position[1] = (0.5f - v) * HEIGHT;
        position[2] = -1f;
        texCoord[0] = u;
        texCoord[1] = v;
    }
}
