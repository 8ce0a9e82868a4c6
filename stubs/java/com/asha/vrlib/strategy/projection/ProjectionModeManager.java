// Stand-in for the com.asha.vrlib 360 renderer library: keeps the projection mode, its mesh and the directors.
package com.asha.vrlib.strategy.projection;

import android.app.Activity;
import android.graphics.RectF;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;

import java.util.Collections;
import java.util.List;

/**
 * Picks the projection for a mode, asking the app's factory first, and on builds its mesh and one
 * director from the projection's factory or the default one. Only plane, sphere-parcel, cylinder
 * and sphere modes are built in here, and any other mode gives a sphere.
 */
public class ProjectionModeManager {

    /**
     * The picture's size, shared with the projections that fit their mesh to it.
     */
    private final RectF mTextureSize = new RectF(0, 0, 1024, 512);
    private final IMDProjectionFactory mProjectionFactory;
    private int mMode;
    private AbsProjectionStrategy mStrategy;
    private volatile List<MD360Director> mDirectors;

    public ProjectionModeManager(int mode, IMDProjectionFactory projectionFactory) {
        mMode = mode;
        mProjectionFactory = projectionFactory;
    }

    /**
     * Builds the projection of the current mode and a new director for it, looking ahead.
     */
    public void on(Activity activity) {
        mStrategy = createStrategy(mMode);
        mStrategy.turnOnInGL(activity);
        MD360DirectorFactory factory = mStrategy.hijackDirectorFactory();
        if (factory == null) factory = new MD360DirectorFactory.DefaultImpl();
        mDirectors = Collections.singletonList(factory.createDirector(0));
    }

    public void off(Activity activity) {
        mStrategy.turnOffInGL(activity);
    }

    public void switchMode(Activity activity, int mode) {
        if (mode == mMode) return;
        off(activity);
        mMode = mode;
        on(activity);
    }

    /**
     * A new picture size builds the mesh again.
     */
    public void setTextureSize(Activity activity, float width, float height) {
        // A non-positive or unchanged size does nothing; for example, 1024 by 512 again leaves the
        // mesh as it is.
        if (width <= 0 || height <= 0 || (mTextureSize.width() == width && mTextureSize.height() == height)) return;
        mTextureSize.set(0, 0, width, height);
        mStrategy.turnOffInGL(activity);
        mStrategy.turnOnInGL(activity);
    }

    private AbsProjectionStrategy createStrategy(int mode) {
        if (mProjectionFactory != null) {
            AbsProjectionStrategy strategy = mProjectionFactory.createStrategy(mode);
            if (strategy != null) return strategy;
        }
        switch (mode) {
            case MDVRLibrary.PROJECTION_MODE_PLANE_FIT:
                return new PlaneProjection(mTextureSize);
            case MDVRLibrary.PROJECTION_MODE_SPHERE_PARCEL:
                return new SphereParcelProjection(mTextureSize, 0);
            case MDVRLibrary.PROJECTION_MODE_CYLINDER:
                return new CylinderProjection(mTextureSize);
            default:
                return new SphereProjection();
        }
    }

    public int getMode() {
        return mMode;
    }

    public AbsProjectionStrategy getStrategy() {
        return mStrategy;
    }

    public List<MD360Director> getDirectors() {
        return mDirectors;
    }

    public MDAbsObject3D getObject3D() {
        return mStrategy.getObject3D();
    }

    public MDPosition getModelPosition() {
        return mStrategy.getModelPosition();
    }
}
