/*
 * Checks that the shared PlayerController singleton delivers each loading show() to a listener
 * once, even when that listener was added twice, and that one removal stops delivery. release
 * resets the singleton after each test, so listeners and playback state do not carry over into
 * other tests.
 */
package com.sina.sinavideo.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sina.sinavideo.sdk.data.PlayerEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControllerTest {

	/**
	 * Counts the show() calls received by the loading listener.
	 */
	private int shown;

	private final VDVideoViewListeners.LoadingListener loading = new VDVideoViewListeners.LoadingListener() {
		public void show() {
			shown++;
		}

		public void hide() {
		}
	};

	@After
	public void release() {
		PlayerController.getInstance().reset(true);
	}

	@Test
	public void aListenerAddedTwiceHearsEachEventOnceUntilRemoved() {
		PlayerController controller = PlayerController.getInstance();
		controller.addListener(loading);
		// The second add must not make play() call show() twice.
		controller.addListener(loading);
		PlayerEvent item = new PlayerEvent();
		item.playUrl = "http://video.test/a.mp4";
		controller.play(item);
		assertEquals(1, shown);

		// One removal is enough, even after two adds: the next play() leaves the count at 1.
		controller.removeListener(loading);
		controller.play(item);
		assertEquals(1, shown);
	}
}
