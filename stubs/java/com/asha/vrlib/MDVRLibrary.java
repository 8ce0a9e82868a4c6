// Stand-in for the com.asha.vrlib 360 renderer library: keeps the modes, the texture and the view position; draws on the main thread.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.asha.vrlib.common.MDMainHandler;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.strategy.interactive.InteractiveModeManager;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.strategy.projection.ProjectionModeManager;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.asha.vrlib.texture.MD360Texture;
import com.asha.vrlib.texture.MD360VideoTexture;
import com.asha.vrlib.texture.MD360YUVTexture;

import java.util.List;

/**
 * No GL thread: the GLSurfaceView gets no renderer. A frame (texture upload, matrices, draw
 * calls) runs on the main thread after each change of the content: a new bitmap, a surface,
 * notifyPlayerChanged, onResume.
 */
public class MDVRLibrary {

    public static final int INTERACTIVE_MODE_TOUCH = 2;
    // TouchContinueStrategy: the last drag goes on until the next one
    public static final int INTERACTIVE_MODE_TOUCH_CONTINUE = 4;
    // TouchInertiaStrategy: a drag slows down after the finger left
    public static final int INTERACTIVE_MODE_TOUCH_INERTIA = 5;

    public static final int PROJECTION_MODE_SPHERE = 201;
    public static final int PROJECTION_MODE_PLANE_FIT = 207;
    public static final int PROJECTION_MODE_SPHERE_PARCEL = 214;
    public static final int PROJECTION_MODE_CYLINDER = 215;

    private static final float PINCH_MIN = 1f;
    private static final float PINCH_MAX = 4f;

    private final Activity mActivity;
    private final GLSurfaceView mGLSurfaceView;
    private final ProjectionModeManager mProjectionModeManager;
    private final InteractiveModeManager mInteractiveModeManager;
    private final MD360Texture mTexture;
    private final boolean mPinchEnabled;
    private final int mTouchSlop;
    private MDAbsPlugin mMainPlugin;
    private volatile boolean mDestroyed;

    private float mDownX, mDownY, mLastX, mLastY, mLastSpan;
    private boolean mMoved;

    private MDVRLibrary(final Builder builder, GLSurfaceView glSurfaceView) {
        mActivity = builder.activity;
        mGLSurfaceView = glSurfaceView;
        mPinchEnabled = builder.pinchEnabled;
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        mProjectionModeManager = new ProjectionModeManager(builder.projectionMode, builder.projectionFactory);
        InteractiveModeManager.Params params = new InteractiveModeManager.Params();
        params.projectionModeManager = mProjectionModeManager;
        mInteractiveModeManager = new InteractiveModeManager(builder.interactiveMode, params);

        if (builder.yuvProvider != null) {
            mTexture = new MD360YUVTexture(builder.yuvProvider);
        } else if (builder.surfaceReadyCallback != null) {
            mTexture = new MD360VideoTexture(new IOnSurfaceReadyCallback() {
                @Override
                public void onSurfaceReady(Surface surface) {
                    builder.surfaceReadyCallback.onSurfaceReady(surface);
                    postFrame();
                }
            });
        } else {
            mTexture = new MD360BitmapTexture(new IBitmapProvider() {
                @Override
                public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                    // the app's provider hands the bitmap in at once
                    builder.bitmapProvider.onProvideBitmap(callback);
                    postFrame();
                }
            });
        }

        mProjectionModeManager.on(mActivity);
        mInteractiveModeManager.on(mActivity);
        mTexture.create();
        buildMainPlugin();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private void buildMainPlugin() {
        mMainPlugin = mProjectionModeManager.getStrategy().buildMainPlugin(new MDMainPluginBuilder()
                .setTexture(mTexture)
                .setProjectionModeManager(mProjectionModeManager));
        mMainPlugin.setup();
    }

    private void postFrame() {
        MDMainHandler.sharedHandler().post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    private void drawFrame() {
        if (mDestroyed) return;
        MD360Director director = getDirector();
        director.updateViewport(mGLSurfaceView.getWidth(), mGLSurfaceView.getHeight());
        mMainPlugin.renderer(mGLSurfaceView.getWidth(), mGLSurfaceView.getHeight(), director);
    }

    public void onResume(Context context) {
        mInteractiveModeManager.onResume(context);
        postFrame();
    }

    public void onPause(Context context) {
        mInteractiveModeManager.onPause(context);
    }

    public void onDestroy() {
        mDestroyed = true;
        mInteractiveModeManager.off(mActivity);
        mProjectionModeManager.off(mActivity);
        mTexture.destroy();
    }

    /**
     * The player has a new frame (YUV: ask the provider again); a frame draws it. Any thread.
     */
    public void notifyPlayerChanged() {
        if (mDestroyed) return;
        mTexture.notifyChanged();
        postFrame();
    }

    /**
     * The content's size in pixels; the plane, cylinder and parcel meshes keep its aspect.
     */
    public void onTextureResize(float width, float height) {
        mProjectionModeManager.setTextureSize(mActivity, width, height);
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        mInteractiveModeManager.switchMode(activity, mode);
    }

    /**
     * The new projection comes with new directors, looking ahead.
     */
    public void switchProjectionMode(Activity activity, int mode) {
        if (mode == mProjectionModeManager.getMode()) return;
        mProjectionModeManager.switchMode(activity, mode);
        buildMainPlugin();
        postFrame();
    }

    public int getInteractiveMode() {
        return mInteractiveModeManager.getMode();
    }

    public int getProjectionMode() {
        return mProjectionModeManager.getMode();
    }

    /**
     * Where the view looks (deltaX, deltaY) and its zoom.
     */
    public MD360Director getDirector() {
        return mProjectionModeManager.getDirectors().get(0);
    }

    public List<MD360Director> getDirectors() {
        return mProjectionModeManager.getDirectors();
    }

    /**
     * A drag turns the view through the interactive mode; two fingers zoom when pinch is on.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                mLastSpan = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMoved = true;
                mLastSpan = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // the finger that stays goes on dragging from where it is
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                }
                mLastSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (mPinchEnabled) pinch(event);
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) mMoved = true;
                int distanceX = (int) (mLastX - x);
                int distanceY = (int) (mLastY - y);
                if (mMoved && (distanceX != 0 || distanceY != 0)) {
                    mInteractiveModeManager.handleDrag(distanceX, distanceY);
                    // the fraction that the int dropped is kept for the next move
                    mLastX -= distanceX;
                    mLastY -= distanceY;
                }
                break;
        }
        return true;
    }

    private void pinch(MotionEvent event) {
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (mLastSpan > 0 && span > 0) {
            for (MD360Director director : mProjectionModeManager.getDirectors()) {
                float scale = director.getNearScale() * span / mLastSpan;
                director.setNearScale(Math.max(PINCH_MIN, Math.min(PINCH_MAX, scale)));
            }
        }
        mLastSpan = span;
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IYUVProvider {
        void onProvideYUV(MD360YUVTexture.Callback callback);
    }

    public static class Builder {
        private final Activity activity;
        private int interactiveMode = INTERACTIVE_MODE_TOUCH;
        private int projectionMode = PROJECTION_MODE_SPHERE;
        private IMDProjectionFactory projectionFactory;
        private boolean pinchEnabled;
        private IBitmapProvider bitmapProvider;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private IYUVProvider yuvProvider;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder projectionMode(int projectionMode) {
            this.projectionMode = projectionMode;
            return this;
        }

        /**
         * Asked first for every projection mode; its null leaves the mode to the library.
         */
        public Builder projectionFactory(IMDProjectionFactory projectionFactory) {
            this.projectionFactory = projectionFactory;
            return this;
        }

        public Builder pinchEnabled(boolean pinchEnabled) {
            this.pinchEnabled = pinchEnabled;
            return this;
        }

        /**
         * The content is a bitmap; the provider is asked on the main thread.
         */
        public Builder asBitmap(IBitmapProvider bitmapProvider) {
            this.bitmapProvider = bitmapProvider;
            return this;
        }

        /**
         * The content is a video; the callback gets the Surface a player draws into.
         */
        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        /**
         * The content is YUV frames; the provider is asked after each notifyPlayerChanged.
         */
        public Builder asYUV(IYUVProvider yuvProvider) {
            this.yuvProvider = yuvProvider;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView glSurfaceView) {
            if (bitmapProvider == null && surfaceReadyCallback == null && yuvProvider == null) {
                throw new IllegalStateException("call asBitmap, asVideo or asYUV before build");
            }
            return new MDVRLibrary(this, glSurfaceView);
        }
    }
}
