/*
 * Projects the video onto a sphere-parcel mesh built from the texture rectangle and a start angle.
 * Both are fixed at construction and used when turnOnInGL loads the MDSphereParcel3D. The director
 * factory starts each director with a Y delta of 0. Before every sensor update, that director
 * copies the sensor matrix and runs the copy through MatrixUtil.AddConstrainOnAxis on axis 2 with
 * bounds -90 and 165. Vertical drags still pass through to the parent director.
 */
package com.asha.vrlib.strategy.projection;

import android.app.Activity;
import android.graphics.RectF;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.MatrixUtil;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDObject3DHelper;
import com.asha.vrlib.objects.MDSphereParcel3D;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.MDPanoramaPlugin;

public class SphereParcelProjection extends AbsProjectionStrategy {

    private RectF mTextureSize;
    /**
     * Passed unchanged to MDSphereParcel3D each time turnOnInGL builds the mesh.
     */
    private float mStartDegree=0;
    MDAbsObject3D object3D;
    public SphereParcelProjection(RectF textureSize,float startDegree) {
        mTextureSize=textureSize;
        mStartDegree=startDegree;
    }

    @Override
    public void turnOnInGL(Activity activity) {
        object3D = new MDSphereParcel3D(mTextureSize,mStartDegree);
        MDObject3DHelper.loadObj(activity, object3D);
    }

    @Override
    public void turnOffInGL(Activity activity) {
    }

    @Override
    public MDAbsObject3D getObject3D() {
        return object3D;
    }

    @Override
    public MDPosition getModelPosition() {
        return MDPosition.getOriginalPosition();
    }

    @Override
    public boolean isSupport(Activity activity) {
        return true;
    }

    @Override
    public MDAbsPlugin buildMainPlugin(MDMainPluginBuilder builder) {
        return new MDPanoramaPlugin(builder);
    }

    @Override
    protected MD360DirectorFactory hijackDirectorFactory() {
        return new SphereParcelDirectorFactory();
    }

    private class SphereParcelDirectorFactory extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            // setDeltaY(0.0f) fixes the starting vertical offset; unlike the cylinder, later
            // vertical drags still reach MD360Director through setDeltaY.
            MD360Director.Builder builder = new MD360Director.Builder()
                    .setProjectionMode(MDVRLibrary.PROJECTION_MODE_SPHERE_PARCEL)
                    .setDeltaY(0.0f);
            return new SphereParcelDirector(builder);
        }
    }

    private class SphereParcelDirector extends MD360Director{

        private SphereParcelDirector(MD360Director.Builder builder) {
            super(builder);
        }

        @Override
        public void setDeltaY(float dy) {
            super.setDeltaY(dy);
        }

        @Override
        public void updateSensorMatrix(float[] matrix) {
            // The copy keeps the caller's sensor array unchanged whatever AddConstrainOnAxis does
            // with its input; only the constrained result goes to the parent.
            float[] duplicated = new float[matrix.length];
            System.arraycopy(matrix,0,duplicated,0,matrix.length);
            // Only axis 2 is bounded here, between -90f and 165f; other axes pass through as the
            // sensor reported them.
            float[] result = MatrixUtil.AddConstrainOnAxis(2,duplicated,-90f,165f,16);
            super.updateSensorMatrix(result);
        }
    }
}
