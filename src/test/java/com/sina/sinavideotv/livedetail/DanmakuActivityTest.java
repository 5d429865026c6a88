/*
 * Robolectric tests for the chat screen reuse LiveVideoActivityTest's idle and danmaku helpers.
 * Setup builds the activity, advances the main looper 1.5 s and waits until the danmaku view holds
 * the 20 items of the first poll. The tests check the items' text, that a destroyed screen adds
 * nothing, and that a failed poll keeps the screen and its items. Restarting the backend
 * afterwards also undoes the proxy port change made by the failure test.
 */
package com.sina.sinavideotv.livedetail;

import static com.sina.sinavideotv.play.LiveVideoActivityTest.danmaku;
import static com.sina.sinavideotv.play.LiveVideoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.sina.sinavideotv.Backend;
import com.sina.sinavideotv.R;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The chat screen polls live_c_1691202 from the sample backend into its danmaku view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class DanmakuActivityTest {

	private ActivityController<DanmakuActivity> controller;
	private ViewGroup view;

	@Before
	public void start() throws Exception {
		Backend.start();
		controller = Robolectric.buildActivity(DanmakuActivity.class).setup();
		view = controller.get().findViewById(R.id.tv_danmaku);
		idle(1500);
		Backend.idleUntil(() -> danmaku(view).size() == 20);
	}

	@After
	public void leave() throws Exception {
		// Skips the destroy when the test has already destroyed the screen itself.
		if (!controller.get().isDestroyed()) {
			controller.destroy();
		}
		Backend.start();
	}

	@Test
	public void pollsItsChannelIntoTheDanmakuView() throws Exception {
		List<String> items = danmaku(view);
		// The regex strips the "@time" suffix so only the message text is compared.
		assertEquals("Here we go!", items.get(0).replaceAll("@.*", ""));
		assertEquals("Tied again", items.get(19).replaceAll("@.*", ""));
	}

	@Test
	public void aClosedScreenPollsNoMore() throws Exception {
		controller.pause().stop().destroy();
		// The clock moves 3 s, past one poll interval, and the real sleep lets a background
		// request finish; the final idle delivers any result, yet the count stays 20.
		idle(3000);
		Thread.sleep(500);
		idle(0);
		assertEquals(20, danmaku(view).size());
	}

	@Test
	public void aFailedPollKeepsTheScreenAndItsItemsAndPollsAgain() throws Exception {
		List<String> items = danmaku(view);
		// Binding an ephemeral port and closing it leaves a port that refuses connections, so
		// pointing the proxy there makes the next poll fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		idle(3000);
		Thread.sleep(500);
		idle(0);
		assertFalse(controller.get().isFinishing());
		assertEquals(items, danmaku(view));
		Backend.start();
		idle(3000);
		// 24 is the first page's 20 items plus the 4 of the next page, served once the backend is
		// back.
		Backend.idleUntil(() -> danmaku(view).size() == 24);
	}
}
