// Stand-in for the com.asha.vrlib 360 renderer library: the base of a projection (the mesh a picture is drawn on).
package com.asha.vrlib.strategy.projection;

import android.app.Activity;

import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.MDPanoramaPlugin;

public abstract class AbsProjectionStrategy {

    /**
     * Builds the mesh; again after each change of the picture's size.
     */
    public abstract void turnOnInGL(Activity activity);

    public void turnOffInGL(Activity activity) {
    }

    public boolean isSupport(Activity activity) {
        return true;
    }

    /**
     * The mesh that turnOnInGL built.
     */
    public abstract MDAbsObject3D getObject3D();

    public MDPosition getModelPosition() {
        return MDPosition.getOriginalPosition();
    }

    public MDAbsPlugin buildMainPlugin(MDMainPluginBuilder builder) {
        return new MDPanoramaPlugin(builder);
    }

    /**
     * A projection whose directors act otherwise returns their factory; null keeps the library's.
     */
    protected MD360DirectorFactory hijackDirectorFactory() {
        return null;
    }
}
