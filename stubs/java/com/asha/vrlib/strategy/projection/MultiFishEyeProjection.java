// Stand-in for the com.asha.vrlib 360 renderer library: a frame of two fish-eye circles on the sphere.
package com.asha.vrlib.strategy.projection;

import android.app.Activity;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDMultiFishEye3D;
import com.asha.vrlib.objects.MDObject3DHelper;

public class MultiFishEyeProjection extends AbsProjectionStrategy {

    private final float mRadius;
    private MDAbsObject3D object3D;

    /**
     * See MDMultiFishEye3D for radius; direction is VERTICAL, the one layout there is.
     */
    public MultiFishEyeProjection(float radius, MDDirection direction) {
        mRadius = radius;
    }

    @Override
    public void turnOnInGL(Activity activity) {
        object3D = new MDMultiFishEye3D(mRadius);
        MDObject3DHelper.loadObj(activity, object3D);
    }

    @Override
    public MDAbsObject3D getObject3D() {
        return object3D;
    }
}
