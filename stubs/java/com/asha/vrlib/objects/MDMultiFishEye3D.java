// Stand-in for the com.asha.vrlib 360 renderer library: a sphere textured from two fish-eye circles in one frame.
package com.asha.vrlib.objects;

/**
 * The frame holds two circles one above the other: the first sees ahead (-z), the second behind.
 * Each circle is centred in its half; radius is the 90 degree ring's radius as a part of half the
 * half's side.
 */
public class MDMultiFishEye3D extends MDAbsObject3D {

    private final float mRadius;

    public MDMultiFishEye3D(float radius) {
        mRadius = radius;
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
        texCoord[0] = (float) (0.5 + r * Math.cos(phi));
        texCoord[1] = (float) (0.5 - r * Math.sin(phi) + (front ? 0 : 1)) / 2;
    }
}
