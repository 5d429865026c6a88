/*
 * A plain TextView subclass with no behaviour of its own. TimeProgressBar sets its text to the
 * current play time and moves it through its margin layout params.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TimeProgressBar的滑动进度锚点View, 当滑动的时候显示在ProgressBar的滑块上方, 显示播放点的时间.
 */
public class TimeAnchorView extends TextView {

	public TimeAnchorView(Context context) {
		super(context);
	}

	public TimeAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeAnchorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
