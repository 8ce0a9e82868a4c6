/*
 * A vertical slide switch drawn from two bitmaps, with the slider sitting at the top when off and
 * near the bottom when on. On touch down it enters sliding mode and swaps to the neutral
 * background, and the slider follows the finger within clamped bounds. On release the lift point
 * is compared with the background's vertical center. If the state changes, the listener is told;
 * if it stays the same, the snap or rec background is restored. Every touch event triggers a
 * redraw, and the slider position depends on the touch fields onTouchEvent leaves behind.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleView extends View
{
	private boolean toggleCurrentState =  false; 
	private boolean isSliding = false;
	private Bitmap switch_background;
	private Bitmap slide_button_background;
	private int downY;
	public OnToggleStateChangeListener mToggleStateChangeListener;
	
	public ToggleView(Context context){
		super(context);
		setToggleBackground(0);
		setToggleSlideBackground();
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the toggleState attribute from the custom namespace, falling
		// back to false when it is missing.
		this.toggleCurrentState = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/libs/com.example.toggleview", "toggleState", false);
		setToggleBackground(0);
		setToggleSlideBackground();
	}
	
	public ToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setToggleBackground(0);
		setToggleSlideBackground();
	}
	
	// Selects the switch background: 0 snap, 1 rec, 2 neutral
	public void setToggleBackground(int index)
	{
		// Any other index leaves the current bitmap in place. Every constructor passes 0 first, so
		// onMeasure and onDraw never see a null background.
		switch (index) {
		case 0:
			this.switch_background = BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_background_snap); 
			break;
		case 1:
			this.switch_background = BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_background_rec);
			break;
		case 2:
			this.switch_background = BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_background);
			break;
		}
	}
	
	public void setToggleSlideBackground()
	{
		this.slide_button_background = BitmapFactory.decodeResource(this.getResources(), R.drawable.slide_button_background);
		// The redraw makes the newly decoded slider visible.
		invalidate();
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view always takes the background bitmap's size and ignores the parent's measure
		// specs.
		this.setMeasuredDimension(this.switch_background.getWidth(), this.switch_background.getHeight());
	}
	
	protected void onDraw(Canvas canvas)
	{
		//Draw background
		canvas.drawBitmap(this.switch_background, 0, 0, null);
		
		if(this.isSliding)
		{
			// This centers the slider on the finger; for example, downY 100 with a 40-pixel slider
			// gives 80.
			int slide_button_pos = downY - this.slide_button_background.getHeight() / 2;
			int ltY = this.switch_background.getHeight() - this.slide_button_background.getHeight();
			
			// With a 200-pixel background and a 40-pixel slider, ltY is 160, so the position is
			// clamped to 20..160 and drawn 10 higher, at 10..150.
			if(slide_button_pos < 20)
			{
				slide_button_pos = 20;
			}else if(slide_button_pos > ltY)
			{
				slide_button_pos = ltY;
			}
			//Draw slider at touch position
			canvas.drawBitmap(this.slide_button_background, 0, slide_button_pos - 10 , null);
			
		}else{ // Non slide
			if(this.toggleCurrentState)
			{
				// With the same 200 and 40 heights, the ON slider is drawn at 150, matching the
				// bottom of the sliding range.
				int slide_button_pos = this.switch_background.getHeight() - this.slide_button_background.getHeight();
				//Draw ON slider
				canvas.drawBitmap(this.slide_button_background, 0, slide_button_pos - 10, null);
				
			}else{ //Draw OFF slider
				// The OFF slider sits at a fixed 20, while the sliding range can reach up to 10.
				canvas.drawBitmap(this.slide_button_background, 0, 20, null);
			}
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.isSliding = true;
				this.setToggleBackground(2);
				this.downY = (int)event.getY();
				break;
			
			case MotionEvent.ACTION_MOVE:
				this.downY = (int)event.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				this.downY = (int)event.getY();
				this.isSliding = false;
				//Center of the switch
				int centerY = this.switch_background.getHeight() / 2;
				boolean currentPosition;
				if(this.downY > centerY)
				{
					currentPosition = true;
				}else{
					currentPosition = false;
				}
				
				if(this.toggleCurrentState != currentPosition)
				{
					// When the state changes, the background stays neutral from touch down; only
					// the unchanged branch restores snap or rec.
					this.toggleCurrentState = currentPosition;
					if(this.mToggleStateChangeListener != null)
					{
						//Callback
						this.mToggleStateChangeListener.onToggleState(this.toggleCurrentState);
					}
				}else{
					if(this.toggleCurrentState)
					{
						this.setToggleBackground(1);
					}else{
						this.setToggleBackground(0);
					}
				}
			break;
		}
		
		// Returning true keeps delivering the move and up events that follow a down.
		this.invalidate();
		return true;
	}
	
	public void setToggleState(boolean state)
	{
		// This neither redraws nor notifies the listener, so callers must invalidate themselves to
		// show the new state.
		this.toggleCurrentState = state;
	}
	
	public void setOnToggleStateListener(OnToggleStateChangeListener onToggleStateChangeListener) 
	{	
		this.mToggleStateChangeListener = onToggleStateChangeListener;
	}

	/**
	 * onToggleState is invoked only from onTouchEvent, after a release that changes the state.
	 */
	public interface OnToggleStateChangeListener{
	
			void onToggleState(boolean state);
	}
	
}
