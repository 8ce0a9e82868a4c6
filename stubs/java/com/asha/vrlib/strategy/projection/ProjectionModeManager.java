// Stand-in for the com.asha.vrlib 360 renderer library: keeps the projection mode, its mesh and the directors.
package com.asha.vrlib.strategy.projection;

import android.app.Activity;
import android.graphics.RectF;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectionModeManager {

    /**
     * The picture's size, shared with the projections that fit their mesh to it.
     */
    private final RectF mTextureSize = new RectF(0, 0, 1024, 512);
    private final IMDProjectionFactory mProjectionFactory;
    private int mMode;
    private int mDisplayMode;
    private AbsProjectionStrategy mStrategy;
    private volatile List<MD360Director> mDirectors = Collections.emptyList();

    public ProjectionModeManager(int mode, int displayMode, IMDProjectionFactory projectionFactory) {
        mMode = mode;
        mDisplayMode = displayMode;
        mProjectionFactory = projectionFactory;
    }

    /**
     * Builds the projection of the current mode and new directors for it.
     */
    public void on(Activity activity) {
        mStrategy = createStrategy(mMode);
        mStrategy.turnOnInGL(activity);
        buildDirectors();
    }

    public void off(Activity activity) {
        if (mStrategy != null) mStrategy.turnOffInGL(activity);
    }

    public void switchMode(Activity activity, int mode) {
        if (mode == mMode) return;
        off(activity);
        mMode = mode;
        on(activity);
    }

    /**
     * The glass mode has a director for each eye; the new directors start from the front.
     */
    public void switchDisplayMode(int displayMode) {
        if (displayMode == mDisplayMode) return;
        mDisplayMode = displayMode;
        buildDirectors();
    }

    /**
     * A new picture size builds the mesh again.
     */
    public void setTextureSize(Activity activity, float width, float height) {
        if (width <= 0 || height <= 0 || (mTextureSize.width() == width && mTextureSize.height() == height)) return;
        mTextureSize.set(0, 0, width, height);
        if (mStrategy != null) {
            mStrategy.turnOffInGL(activity);
            mStrategy.turnOnInGL(activity);
        }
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

    private void buildDirectors() {
        MD360DirectorFactory factory = mStrategy.hijackDirectorFactory();
        if (factory == null) factory = new MD360DirectorFactory.DefaultImpl();
        int count = mDisplayMode == MDVRLibrary.DISPLAY_MODE_GLASS ? 2 : 1;
        List<MD360Director> directors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            directors.add(factory.createDirector(i));
        }
        mDirectors = Collections.unmodifiableList(directors);
    }

    public int getMode() {
        return mMode;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public AbsProjectionStrategy getStrategy() {
        return mStrategy;
    }

    public List<MD360Director> getDirectors() {
        return mDirectors;
    }

    public MDAbsObject3D getObject3D() {
        return mStrategy == null ? null : mStrategy.getObject3D();
    }

    public MDPosition getModelPosition() {
        return mStrategy == null ? MDPosition.getOriginalPosition() : mStrategy.getModelPosition();
    }
}
