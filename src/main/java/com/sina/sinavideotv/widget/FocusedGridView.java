/*
 * GridView that hands its key and focus handling to a FocusHelper. Each constructor calls
 * initFocus, which reads the column count from the raw attributes and the row count from the
 * FocusView styleable. It then builds the helper and installs it as the real key and focus-change
 * listener. Key listeners set from outside are stored on the helper instead, and item views size
 * themselves through getItemHeight.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.sina.sinavideotv.AttrIds;

/**
 * 焦点控制的GridView, 使用它来接管Focus相关的功能. 
 */
public class FocusedGridView extends GridView implements FocusHelper.Focusable {

	private FocusHelper focusHelper;

	public FocusedGridView(Context context) {
		super(context);
		initFocus(context, null);
	}

	public FocusedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocus(context, attrs);
	}

	public FocusedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFocus(context, attrs);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		// Calling super here would replace the helper installed in initFocus, so the outside
		// listener is only handed to the helper.
		focusHelper.keyListener = l;
	}

	/**
	 * 初始化Focus相关的功能.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initFocus(Context context, AttributeSet attrs) {
		// Stays 0 when there are no attributes, as with the one-argument constructor.
		int columnNumber = 0;
		if (attrs != null) {
			for (int i = 0, size = attrs.getAttributeCount(); i < size; i++) {
				String name = attrs.getAttributeName(i);
				if (name.equals("numColumns")) {
					columnNumber = attrs.getAttributeIntValue(i, 10);
				}
			}
		}
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.FocusView);
		// numRows defaults to 0 when unset.
		int numRows = a.getInt(AttrIds.Styleable.FocusView_numRows, 0);
		a.recycle();
		this.focusHelper = new FocusHelper(this, numRows, columnNumber);
		super.setOnKeyListener(this.focusHelper);
		super.setOnFocusChangeListener(this.focusHelper);
	}

	public final boolean isFocusedAt(int position) {
		// True only while the grid itself holds focus and the helper's index equals position.
		return isFocused() && position == this.focusHelper.focusIndex;
	}

	@Override
	public final int getItemHeight() {
		// The measured height is divided by the helper's span with integer division: 600 pixels
		// over a span of 3 gives items 200 high.
		return getMeasuredHeight() / focusHelper.span;
	}

	public final void setFocusListener(FocusHelper.FocusListener listener) {
		this.focusHelper.focusListener = listener;
	}

	@Override
	public boolean isInTouchMode() {
		return true;
	}

}
