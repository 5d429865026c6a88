/*
 * Holds one shared Context for the SDK, reached through Holder.instance and replaced on each
 * setContext call.
 */
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

/**
 * The application context of the SDK, set by each VDVideoView as it is built.
 */
public final class ContextProvider {

	public static final class Holder {
		/**
		 * Created when Holder is first touched, through class initialisation, which the JVM runs
		 * only once.
		 */
		public static final ContextProvider instance = new ContextProvider();
	}

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		// Keeps the application context, never the caller's, so the holder does not keep an
		// activity alive; a null argument throws here.
		this.context = context.getApplicationContext();
	}
}
