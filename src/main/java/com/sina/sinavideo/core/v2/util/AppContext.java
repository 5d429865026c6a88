/*
 * A process-wide singleton whose two public fields receive the same Context from setContext, and
 * init does nothing beyond that call. Both fields stay null until one of these methods runs, so
 * readers such as VDFileUtil depend on it being called first.
 */
package com.sina.sinavideo.core.v2.util;

import android.content.Context;

/**
 * Holds the application context for classes that have none at hand. The struct classes read
 * appContext, the service and base classes read context: both hold the same context.
 */
public class AppContext {

	private static final AppContext INSTANCE = new AppContext();

	public Context appContext;
	public Context context;

	public static AppContext getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.appContext = context;
		this.context = context;
	}

	public void init(Context context) {
		setContext(context);
	}
}
