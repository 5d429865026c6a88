/*
 * Follows the device's rotation with an OrientationEventListener and sets the activity's requested
 * orientation from the sensor angle. start replaces any running listener, stop releases it, and
 * enabled and fullscreen are flags that the callback reads on every change.
 */
package com.sina.sinavideo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the activity with the device, through the orientation sensor. In full screen only the two
 * landscape sides are followed.
 */
public final class OrientationSensorHelper {

	private OrientationEventListener listener;
	private boolean enabled = true;
	private boolean fullscreen = false;

	public void start(final Context context) {
		// Stops the previous listener first, so repeated start calls never leave two listeners
		// driving the orientation.
		stop();
		listener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int angle) {
				// The context passed to start must be an Activity, because every branch below
				// casts it. Unknown angles and a disabled helper change nothing.
				if (!enabled || angle == ORIENTATION_UNKNOWN) {
					return;
				}
				// Angles over 45 up to 135 turn to reverse landscape, angles over 225 up to 315
				// turn to landscape, and everything else turns to portrait unless in full screen.
				// For example 90 gives reverse landscape, and 10 gives portrait outside full
				// screen and no change inside it.
				if (angle > 45 && angle <= 135) {
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else if (angle > 225 && angle <= 315) {
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (!fullscreen) {
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		};
		// The sensor reports nothing until enable is called.
		listener.enable();
	}

	public void stop() {
		if (listener != null) {
			listener.disable();
			listener = null;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
}
