// Stand-in for the com.asha.vrlib 360 renderer library: the whole sphere of an equirectangular picture.
package com.asha.vrlib.objects;

public class MDSphere3D extends MDAbsObject3D {

    static final float RADIUS = 18f;

    @Override
    protected void map(float u, float v, float[] position, float[] texCoord) {
        // u = 0.5 is straight ahead (-z); u grows to the right, v downwards.
        sphere((u - 0.5) * 2 * Math.PI, (0.5 - v) * Math.PI, position);
        texCoord[0] = u;
        texCoord[1] = v;
    }

    static void sphere(double longitude, double latitude, float[] position) {
        position[0] = (float) (RADIUS * Math.cos(latitude) * Math.sin(longitude));
        position[1] = (float) (RADIUS * Math.sin(latitude));
        position[2] = (float) (-RADIUS * Math.cos(latitude) * Math.cos(longitude));
    }
}
