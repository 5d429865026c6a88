/*
 * Gives the control containers a RelativeLayout that follows the control bar: shown makes it
 * visible, hidden makes it gone, and reset, toggle and hide-delay are accepted but change nothing.
 * As an AttachableContainer it also takes the layer calls, whose bodies all come from the
 * interface's empty defaults.
 */
package com.sina.sinavideo.sdk.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;

/**
 * Base of the control containers: once registered with the PlayerController it shows and hides
 * with the control bar.
 */
public class VDVideoControlContainer extends RelativeLayout implements
		VDVideoViewListeners.OnControlBarListener, AttachableContainer {

	public VDVideoControlContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onControlBarShown() {
		setVisibility(VISIBLE);
	}

	@Override
	public void onControlBarHidden() {
		// GONE rather than INVISIBLE, so the hidden container gives up its space in the parent
		// layout.
		setVisibility(GONE);
	}

	@Override
	public void onControlBarReset() {
	}

	@Override
	public void onControlBarToggle(boolean show) {
	}

	@Override
	public void onControlBarHideDelay(long delay) {
	}
}
