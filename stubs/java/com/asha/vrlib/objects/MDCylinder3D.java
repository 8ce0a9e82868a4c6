// Stand-in for the com.asha.vrlib 360 renderer library: a cylinder that a wide picture wraps once.
package com.asha.vrlib.objects;

import android.graphics.RectF;

/**
 * The cylinder's height keeps the picture's aspect: 2 * PI * radius * height / width.
 */
public class MDCylinder3D extends MDAbsObject3D {

    private final float mHeight;

    public MDCylinder3D(RectF textureSize) {
        float aspect = textureSize.width() > 0 ? textureSize.height() / textureSize.width() : 0.5f;
        mHeight = (float) (2 * Math.PI * MDSphere3D.RADIUS * aspect);
    }

    @Override
    protected void map(float u, float v, float[] position, float[] texCoord) {
        double longitude = (u - 0.5) * 2 * Math.PI;
        position[0] = (float) (MDSphere3D.RADIUS * Math.sin(longitude));
        position[1] = (0.5f - v) * mHeight;
        position[2] = (float) (-MDSphere3D.RADIUS * Math.cos(longitude));
        texCoord[0] = u;
        texCoord[1] = v;
    }
}
