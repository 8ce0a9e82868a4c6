// Stand-in for the com.asha.vrlib 360 renderer library: a sphere textured from two fish-eye circles in one frame.
package com.asha.vrlib.objects;

import com.asha.vrlib.common.MDDirection;

/**
 * The frame holds two circles, side by side (HORIZONTAL) or one above the other (VERTICAL): the
 * first sees ahead (-z), the second behind. Each circle is centred in its half; radius is the
 * 90 degree ring's radius as a part of half the half's side.
 */
public class MDMultiFishEye3D extends MDAbsObject3D {

    private final float mRadius;
    private final MDDirection mDirection;

    public MDMultiFishEye3D(float radius, MDDirection direction) {
        mRadius = radius;
        mDirection = direction;
    }

    @Override
    protected void map(float u, float v, float[] position, float[] texCoord) {
        MDSphere3D.sphere((u - 0.5) * 2 * Math.PI, (0.5 - v) * Math.PI, position);
        float x = position[0] / MDSphere3D.RADIUS;
        float y = position[1] / MDSphere3D.RADIUS;
        float z = -position[2] / MDSphere3D.RADIUS;
        boolean front = z >= 0;
        if (!front) {
            // the back lens is mirrored left to right
            x = -x;
            z = -z;
        }
        double theta = Math.acos(Math.max(-1, Math.min(1, z)));
        double phi = Math.atan2(y, x);
        double r = theta / (Math.PI / 2) * mRadius * 0.5;
        float s = (float) (0.5 + r * Math.cos(phi));
        float t = (float) (0.5 - r * Math.sin(phi));
        int half = front ? 0 : 1;
        if (mDirection == MDDirection.HORIZONTAL) {
            texCoord[0] = (s + half) / 2;
            texCoord[1] = t;
        } else {
            texCoord[0] = s;
            texCoord[1] = (t + half) / 2;
        }
    }
}
