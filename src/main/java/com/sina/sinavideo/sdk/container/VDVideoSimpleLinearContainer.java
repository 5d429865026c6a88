/*
 * A plain LinearLayout that meets the AttachableContainer contract with empty attach and detach
 * hooks, so attaching or detaching it changes nothing.
 */
package com.sina.sinavideo.sdk.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sina.sinavideo.sdk.widgets.AttachableContainer;

public class VDVideoSimpleLinearContainer extends LinearLayout implements
		AttachableContainer {

	public VDVideoSimpleLinearContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}
}
