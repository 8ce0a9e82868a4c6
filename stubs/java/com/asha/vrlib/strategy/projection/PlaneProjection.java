// Stand-in for the com.asha.vrlib 360 renderer library: a flat picture, whole and in its own aspect.
package com.asha.vrlib.strategy.projection;

import android.app.Activity;
import android.graphics.RectF;

import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDObject3DHelper;
import com.asha.vrlib.objects.MDPlane3D;

public class PlaneProjection extends AbsProjectionStrategy {

    private final RectF mTextureSize;
    private MDAbsObject3D object3D;

    public PlaneProjection(RectF textureSize) {
        mTextureSize = textureSize;
    }

    @Override
    public void turnOnInGL(Activity activity) {
        object3D = new MDPlane3D(mTextureSize);
        MDObject3DHelper.loadObj(activity, object3D);
    }

    @Override
    public MDAbsObject3D getObject3D() {
        return object3D;
    }
}
