/*
 * Lazily creates one shared helper that keeps a single Toast and reuses it, so each new message
 * replaces the text of the last one instead of queuing another toast.
 */
package com.sina.sinavideo.util.toast;

import android.content.Context;
import android.widget.Toast;


public final class ToastHelper {
	private static ToastHelper instance;
	private Context context;
	private Toast toast;

	private ToastHelper(Context context) {
		this.context = context;
		shownCount = 0;
		errorCount = 0;
		totalCount = 0;
	}

	/**
	 * Only the first call's context is kept; the context passed in every later call is ignored.
	 */
	public synchronized static ToastHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ToastHelper(context);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has been called at least once.
	 */
	public static ToastHelper getExistingInstance() {
		return instance;
	}

	/**
	 * Does nothing without a context. Any exception from building or showing the toast is printed
	 * and swallowed.
	 */
	public final void show(String msg) {
		if (context != null) {
			try {
				if (toast == null) {
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setText(msg);
				}
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int shownCount;

	private int errorCount;

	private int totalCount;
}
