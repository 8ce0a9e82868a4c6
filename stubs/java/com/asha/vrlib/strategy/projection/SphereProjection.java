// Stand-in for the com.asha.vrlib 360 renderer library: an equirectangular picture on the whole sphere.
package com.asha.vrlib.strategy.projection;

import android.app.Activity;

import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDObject3DHelper;
import com.asha.vrlib.objects.MDSphere3D;

public class SphereProjection extends AbsProjectionStrategy {

    private MDAbsObject3D object3D;

    @Override
    public void turnOnInGL(Activity activity) {
        object3D = new MDSphere3D();
        MDObject3DHelper.loadObj(activity, object3D);
    }

    @Override
    public MDAbsObject3D getObject3D() {
        return object3D;
    }
}
