/*
 * A vertical seek bar that takes the layer calls through AttachableContainer's defaults and adds
 * nothing else.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.sinavideo.core.v2.customUI.VDVerticalSeekBar;

/**
 * The volume bar that LayerManager.hasSoundSeekWidget looks for in the layers.
 */
public class VDVideoSoundSeekBar extends VDVerticalSeekBar implements AttachableContainer {

	/**
	 * The context-and-attributes constructor is the one layout inflation calls.
	 */
	public VDVideoSoundSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
