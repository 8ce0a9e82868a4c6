// Stand-in for the com.asha.vrlib 360 renderer library: loads a mesh.
package com.asha.vrlib.objects;

import android.content.Context;

public class MDObject3DHelper {

    /**
     * Builds the mesh at once, on the calling thread.
     */
    public static void loadObj(Context context, MDAbsObject3D object3D) {
        object3D.executeLoad();
    }
}
