/*
 * Row view for focus-managed grids and lists, whose height comes from the owning Focusable.
 * onMeasure forces the height to the container's getItemHeight exactly, and notifyFocusChanged
 * forwards focus changes to the registered FocusCallback. setFocusable must be called before the
 * first measure, and setFocusCallback before any notification.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * GridView, ListView中需要焦点控制的条目View
 *
 */
public class FocusItemView extends RelativeLayout {
	
	public interface FocusCallback {
		
		void onFocusChange(boolean hasFocus, FocusItemView itemView);
		
	}
	
	private FocusHelper.Focusable focusable;
	private FocusCallback focusCallback;

	public FocusItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setFocusable(FocusHelper.Focusable focusable) {
		this.focusable = focusable;
	}
	
	public final void setFocusCallback(FocusCallback callback) {
		this.focusCallback = callback;
	}
	
	public final void notifyFocusChanged(boolean hasFocus) {
		focusCallback.onFocusChange(hasFocus, this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(focusable.getItemHeight(),
						MeasureSpec.EXACTLY));
	}
}
