/*
 * A TextView that takes the layer calls through AttachableContainer's defaults and adds nothing
 * else.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The volume label that LayerManager.hasSoundSeekWidget looks for in the layers.
 */
public class VDVideoSoundSeekPercentView extends TextView implements AttachableContainer {

	public VDVideoSoundSeekPercentView(Context context, AttributeSet attrs) {
		// The context-and-attributes constructor is the one layout inflation calls.
		super(context, attrs);
	}
}
