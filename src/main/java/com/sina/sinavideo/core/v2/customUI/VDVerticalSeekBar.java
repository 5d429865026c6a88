/*
 * SeekBar shown vertically. Sizes are swapped for layout, the canvas is rotated before drawing,
 * and touches map the Y position to progress, with the top at the maximum.
 */
package com.sina.sinavideo.core.v2.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.sina.sinavideo.core.v2.util.DebugLog;

public class VDVerticalSeekBar extends SeekBar {
	
	protected boolean dragging = false;
	
	public VDVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VDVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar lays out its track and thumb in its rotated frame, where width and height swap.
		super.onSizeChanged(h, w, oldh, oldw);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs and the result are swapped because the bar is drawn rotated a quarter turn.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After the counterclockwise quarter turn the track would lie above the view; shifting by
		// the height brings it back into view, running from bottom to top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		if (isEnabled()) {
			switch(event.getAction()) {
				// DOWN falls through into MOVE, so a press sets progress at once as well as
				// starting a drag.
				case MotionEvent.ACTION_DOWN:
					dragging = true;
				case MotionEvent.ACTION_MOVE:
					// Y is inverted into progress. With max 100 and height 400, a touch at y 100
					// gives 100 - 25 = 75, and the bottom edge gives 0.
					setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
					DebugLog.log("Progress", "" + getProgress());
					// Re-runs the swapped size layout so the thumb is positioned for the new
					// progress.
					onSizeChanged(getWidth(), getHeight(), 0, 0);
					break;
				case MotionEvent.ACTION_UP:
					dragging = false;
					setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
					DebugLog.log("Progress", "" + getProgress());
					onSizeChanged(getWidth(), getHeight(), 0, 0);
					break;
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					break;
			}
			
			result = true;
		}
		
		return result;
	}
}
