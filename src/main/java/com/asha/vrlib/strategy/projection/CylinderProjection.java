/*
 * Projects the video onto a cylinder. turnOnInGL builds and loads an MDCylinder3D from the texture
 * rectangle given to the constructor. hijackDirectorFactory supplies a factory whose directors are
 * all CylinderDirector instances. Before each sensor update, that director passes the sensor
 * matrix through MatrixUtil.ReduceOneAxis for axis 2 and then axis 0, and it drops every vertical
 * delta.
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
import com.asha.vrlib.objects.MDCylinder3D;
import com.asha.vrlib.objects.MDObject3DHelper;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.MDPanoramaPlugin;

public class CylinderProjection extends AbsProjectionStrategy {

    private RectF mTextureSize;
    /**
     * Null until turnOnInGL runs; turnOffInGL leaves it set, so getObject3D keeps returning the
     * last loaded cylinder.
     */
    MDAbsObject3D object3D;
    public CylinderProjection(RectF textureSize) {
        mTextureSize=textureSize;
    }

    @Override
    public void turnOnInGL(Activity activity) {
        object3D = new MDCylinder3D(mTextureSize);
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
        return new CylinderDirectorFactory();
    }

    private class CylinderDirector extends MD360Director {

        private CylinderDirector(MD360Director.Builder builder) {
            super(builder);
        }

        @Override
        public void updateSensorMatrix(float[] sensorMatrix) {
            // Axis 2 is reduced first and its result is fed into the axis 0 reduction; the parent
            // only ever sees the doubly reduced matrix.
            sensorMatrix=MatrixUtil.ReduceOneAxis(2,sensorMatrix,12);
            sensorMatrix=MatrixUtil.ReduceOneAxis(0,sensorMatrix,12);
            super.updateSensorMatrix(sensorMatrix);
        }

        @Override
        public void setDeltaY(float dy) {
            //disable vertical touch on the cylinder
        }
    }

    private class CylinderDirectorFactory extends MD360DirectorFactory{

        @Override
        public MD360Director createDirector(int index) {
            // Every index gets the same cylinder-mode builder, so all directors behave alike and
            // none carries an initial vertical offset.
            MD360Director.Builder builder = new MD360Director.Builder()
                    .setProjectionMode(MDVRLibrary.PROJECTION_MODE_CYLINDER);
            return new CylinderDirector(builder);
        }
    }
}
