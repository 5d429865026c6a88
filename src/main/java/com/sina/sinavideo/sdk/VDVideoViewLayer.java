/*
 * RelativeLayout used as an overlay layer. Both constructors make its background transparent, so
 * views beneath it stay visible.
 */
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 用来做浮层管理的View
 */
public class VDVideoViewLayer extends RelativeLayout {

	/** 是否活动状态 **/
	public boolean active = false;

	public VDVideoViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public VDVideoViewLayer(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

}
