/*
 * Relays readiness and progress events by posting them to a Handler, so callbacks run on the
 * looper thread the dispatcher was created on. release drops pending posts and clears both
 * listeners.
 */
package com.sina.sinavideo.sdk;

import android.os.Handler;

import com.sina.sinavideo.sdk.data.PlayerEvent;

/**
 * Posts listener callbacks onto the handler's thread.
 */
public final class EventDispatcher {

	public interface ReadyListener {
		public void onReady();
	}

	public interface ProgressListener {
		public void onEvent(PlayerEvent playerEvent, int extra);
	}

	private ReadyListener callback;
	public ProgressListener listener;
	private Handler handler = new Handler();

	public final void setCallback(final ReadyListener callback) {
		this.callback = callback;
	}

	public final void notifyFinished() {
		handler.post(new Runnable() {
			public final void run() {
				// The callback is read when the post runs, not when it was queued, so clearing it
				// before then skips the call.
				if (callback != null)
					callback.onReady();
			}
		});
	}

	public final void dispatchEvent(final PlayerEvent playerEvent,
			final int extra) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				if (listener != null)
					listener.onEvent(playerEvent, extra);
			}
		});
	}

	public final void release() {
		// A null token removes every pending post and message of this handler, so no queued event
		// runs after release.
		handler.removeCallbacksAndMessages(null);
		callback = null;
		listener = null;
	}

}
