/*
 * WebView that can be inflated from layout XML through its two-argument constructor. It creates a
 * Handler when constructed.
 */
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VDVideoWebView extends WebView {
	private Context context = null;
	private Handler handler = new Handler();

	public VDVideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
