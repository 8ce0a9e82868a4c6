// Stand-in for the com.asha.vrlib 360 renderer library: the band of a sphere that a wide picture covers.
package com.asha.vrlib.objects;

import android.graphics.RectF;

/**
 * The picture goes once around; its height covers 360 * height / width degrees (180 at most)
 * about the horizon. The left edge of the picture sits startDegree degrees right of straight ahead
 * minus 180.
 */
public class MDSphereParcel3D extends MDAbsObject3D {

    private final double mLatitudeSpan;
    private final double mStart;

    public MDSphereParcel3D(RectF textureSize, float startDegree) {
        double span = textureSize.width() > 0 ? Math.PI * 2 * textureSize.height() / textureSize.width() : Math.PI;
        mLatitudeSpan = Math.min(Math.PI, span);
        mStart = Math.toRadians(startDegree);
    }

    @Override
    protected void map(float u, float v, float[] position, float[] texCoord) {
        MDSphere3D.sphere((u - 0.5) * 2 * Math.PI + mStart, (0.5 - v) * mLatitudeSpan, position);
        texCoord[0] = u;
        texCoord[1] = v;
    }
}
