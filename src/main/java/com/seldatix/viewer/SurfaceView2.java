/*
 * A SurfaceView that registers itself as its own holder callback and records the drawing Surface
 * once the holder reports a size. The XML-inflation constructor also makes the surface translucent
 * and puts it in the media-overlay layer, so it can sit over another surface. Other code reads
 * mSurface only after surfaceChanged has run, and the field is not cleared when the surface is
 * destroyed.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SurfaceView2";
    private static final boolean DEBUG = true;
    
    private SurfaceView mSurfaceView;
    /**
     * This is set only in surfaceChanged and stays null until the first size report.
     */
    public Surface mSurface = null;
    protected Context context;

    public SurfaceView2(Context context) {
	super(context);
	this.context = context;
	if(DEBUG) Log.d(TAG, "constructed 1");
	setFocusable(true);
	mSurfaceView = this;
	mSurfaceView.getHolder().addCallback(this);  
	mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }
    public SurfaceView2(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	if(DEBUG) Log.d(TAG, "constructed 2");
	setFocusable(true);
	// View.findViewById checks the view's own id first, so this resolves to itself only when the
	// view is inflated with that id, and null otherwise.
	mSurfaceView = findViewById(R.id.multiSurfaceView2);
	mSurfaceView.getHolder().addCallback(this);  
	mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	// Media-overlay z-order places this surface above a normal SurfaceView in the same window but
	// below the window itself.
	mSurfaceView.setZOrderMediaOverlay(true);
    }

    public void surfaceCreated(SurfaceHolder holder) {
	if(DEBUG) Log.d(TAG, "surfaceCreated:");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	if(DEBUG) Log.d(TAG, "surfaceChanged: W = " + width + "" + height);

	// The Surface is taken here rather than in surfaceCreated, so it is captured only once width
	// and height are known.
	mSurface = holder.getSurface();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
	if(DEBUG) Log.d(TAG, "surfaceDestroyed");
    }
}
