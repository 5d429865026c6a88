/*
 * ProgressBar that adds only the XML-inflation constructor and no behavior of its own.
 */
package com.sina.sinavideo.core.v2.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VDProgressBar extends ProgressBar {
	
	public VDProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
