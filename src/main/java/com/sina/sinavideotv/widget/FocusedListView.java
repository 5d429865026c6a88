package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sina.sinavideo.util.Logger;

/**
 * 焦点控制的ListView, 使用它来接管Focus相关的功能. 收两个方法调用:
 * 
 * @see #setItemFocus(int, boolean);
 * @see #resetSelection();
 */
public class FocusedListView extends ListView implements FocusHelper.Focusable {

	private FocusHelper focusHelper;

	public FocusedListView(Context context) {
		super(context);
		initFocus();
	}

	public FocusedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocus();
	}

	public FocusedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFocus();
	}

	/**
	 * Stored in FocusHelper, which stays installed as the real key listener (see initFocus).
	 */
	@Override
	public void setOnKeyListener(OnKeyListener l) {
		focusHelper.keyListener = l;
	}

	private void initFocus() {
		// Same constructor as the grid uses: two rows shown at once and a single column.
		this.focusHelper = new FocusHelper(this, 2, 1);
		super.setOnKeyListener(this.focusHelper);
		super.setOnFocusChangeListener(this.focusHelper);
	}

	public final boolean isFocusedAt(int position) {
		return isFocused() && position == this.focusHelper.focusIndex;
	}

	@Override
	public final int getItemHeight() {
		// An item's height is the measured height divided by the helper's span; span must not be
		// 0.
		return getMeasuredHeight() / this.focusHelper.span;
	}

	public final void setFocusListener(FocusHelper.FocusListener listener) {
		this.focusHelper.focusListener = listener;
	}

	@Override
	public boolean isInTouchMode() {
		return true;
	}

	/**
	 * Set specify Item's focus state.
	 * 
	 * @param position
	 * @param forward
	 */
	public final void setItemFocus(int position, boolean forward) {
		this.focusHelper.setItemFocus(position, forward);
	}

	/**
	 * Resets the focused index to 0 and scrolls the list back to the top.
	 */
	public final void resetSelection() {
		Logger.log("FocusedListView", "resetSelect");
		this.focusHelper.focusIndex = 0;
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setSelectionFromTop(0, 0);
			}
		}, 25);
	}

}
