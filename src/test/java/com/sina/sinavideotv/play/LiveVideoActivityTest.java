/*
 * Robolectric tests for the live player screen open one live item the way the live list opens it.
 * start() restarts the backend, registers a two-hour stream with a 300 ms preparation delay for
 * the item's URL, and stores the danmu switch. It then sets up the activity with the item and a
 * 600,000 ms seek position. The public static idle, danmaku and after helpers are shared with
 * DanmakuActivityTest. Tests cover seeking, the exit dialog, menus, the danmu switch and how chat
 * pages become timed danmaku. They also check that a destroyed screen leaves the shared
 * PlayerController to the next one.
 */
package com.sina.sinavideotv.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideotv.Backend;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.danmu.DanmuSettings;
import com.sina.sinavideotv.live.LiveMainItemData;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A live item opened as the live list opens it; its chat is the sample channel live_c_1691202. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class LiveVideoActivityTest {

	private static final String URL = "http://live.vendor.example/live/1691202.m3u8";
	private ActivityController<LiveVideoActivity> controller;
	private LiveVideoActivity activity;

	private void start(boolean danmu) throws Exception {
		Backend.start();
		// MediaInfo takes a duration of 7,200,000 ms and a preparation delay of 300 ms for the
		// shadow media player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(7200000, 300));
		LiveMainItemData item = new LiveMainItemData();
		item.mTitle = "Beijing v Shanghai";
		item.mVid = "1691202";
		item.mOvxUrl = URL;
		Intent intent = new Intent().putExtra("extra_video_info", (Parcelable) item).putExtra("extra_video_seekpos", 600000L);
		controller = Robolectric.buildActivity(LiveVideoActivity.class, intent);
		// The preference is written before setup() so it is already in place when the activity's
		// creation runs.
		controller.get().getSharedPreferences("danmu_switch", 0).edit().putBoolean("key_danmu_switch", danmu).commit();
		activity = controller.setup().get();
	}

	@After
	public void leave() {
		// Destroys the latest controller; a test that opened two screens destroys the first one
		// itself.
		controller.destroy();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The focused view and the menu it opens get their bounds, which keys need. */
	private void focus(int id) {
		activity.findViewById(id).requestFocus();
		idle(20);
	}

	/** The items that the danmaku engine in parent holds, as "text@time": time from its time base. */
	@SuppressWarnings("unchecked")
	public static List<String> danmaku(ViewGroup parent) throws Exception {
		// The engine is the first child of the parent's first child; its private items list is
		// read by reflection, so a change in that layout or field name fails here.
		View engine = ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
		Field field = engine.getClass().getDeclaredField("items");
		field.setAccessible(true);
		List<String> items = new ArrayList<String>();
		for (c d : (List<c>) field.get(engine)) {
			items.add(d.b_3 + "@" + d.a);
		}
		return items;
	}

	private List<String> danmaku() throws Exception {
		return danmaku((ViewGroup) activity.findViewById(R.id.danmaku_parent));
	}

	/** The time of item i less the time of item from. */
	static long after(List<String> items, int i, int from) {
		// The greedy ".*@" removes everything up to the last "@", so a message containing "@"
		// still yields its time; "a@1200" and "b@1357" give 157.
		return Long.parseLong(items.get(i).replaceAll(".*@", "")) - Long.parseLong(items.get(from).replaceAll(".*@", ""));
	}

	@Test
	public void playsFromTheSeekPositionAndBackAsksToExit() throws Exception {
		start(false);
		idle(1000);
		// Playback must resume from the 600,000 ms seek position passed in the intent.
		assertTrue(PlayerController.getInstance().getCurrentPosition() >= 600000);
		press(KeyEvent.KEYCODE_BACK);
		// BACK on the live screen shows a confirmation dialog instead of leaving.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aClosedScreenLeavesThePlayerToTheNextOne() throws Exception {
		start(false);
		ActivityController<LiveVideoActivity> first = controller;
		View danmuMenu = activity.findViewById(R.id.danmu_switch_layout);
		View resolutionMenu = activity.findViewById(R.id.sdkResolutionMenu);
		// The next screen opens before the first one is destroyed.
		start(false);
		first.pause().stop().destroy();
		idle(1000);
		MobclickAgent.records.clear();
		danmuMenu.setVisibility(View.VISIBLE);
		resolutionMenu.setVisibility(View.VISIBLE);
		PlayerController.getInstance().start();
		PlayerController.getInstance().pause();
		PlayerController.getInstance().setControlsVisible(true);
		PlayerController.getInstance().setControlsVisible(false);
		// Each player event is logged once, with the second screen's title: the destroyed screen
		// no longer reacts. Its menus that the test made visible also stay visible.
		assertEquals(List.of("onEvent Live_Video_Pause {video_title=Beijing v Shanghai}",
				"onEvent Live_Show_Controller_Bar", "onEvent Live_Show_Controller_Bar"), MobclickAgent.records);
		assertEquals(View.VISIBLE, danmuMenu.getVisibility());
		assertEquals(View.VISIBLE, resolutionMenu.getVisibility());
	}

	@Test
	public void resolutionMenuListsThePlayedUrlAndEnterSwitchesToIt() throws Exception {
		start(false);
		idle(1000);
		focus(R.id.tv_player_resolution_button);
		ViewGroup menu = activity.findViewById(R.id.sdkResolutionMenu);
		List<Integer> shown = new ArrayList<Integer>();
		// Only visible children count, since the menu holds an entry for every resolution.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.add(menu.getChildAt(i).getId());
			}
		}
		assertEquals(View.VISIBLE, menu.getVisibility());
		// With one played URL, only the low-resolution entry is shown.
		assertEquals(List.of(R.id.btn_resolution_low), shown);

		// Another resolution current, so that ENTER on the entry switches: the live stream opens again.
		PlayerController.getInstance().setCurrentResolution(1);
		focus(R.id.btn_resolution_low);
		press(KeyEvent.KEYCODE_ENTER);
		idle(1000);
		assertEquals(View.GONE, menu.getVisibility());
		// The switch reopens the live stream from its start, so the position is below the 600,000
		// ms seek.
		assertTrue(PlayerController.getInstance().getCurrentPosition() < 600000);
		assertTrue(MobclickAgent.records.contains("onEvent live_switch_resolution {video_title=Beijing v Shanghai, to_resolution=标清}"));
	}

	@Test
	public void danmuOpenIsStoredAndShowsTheChatAndCloseClearsIt() throws Exception {
		start(false);
		focus(R.id.tv_player_danmu_button);
		// UP moves from the danmu button into the menu it opened, where ENTER turns danmaku on and
		// stores it.
		press(KeyEvent.KEYCODE_DPAD_UP);
		idle(20);
		press(KeyEvent.KEYCODE_ENTER);
		assertTrue(DanmuSettings.isDanmuEnabled(activity));
		idle(1500);
		Backend.idleUntil(() -> danmaku().size() == 20);

		focus(R.id.btn_danmu_close);
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(false, DanmuSettings.isDanmuEnabled(activity));
		// Closing turns the stored switch off and empties the engine's items.
		assertEquals(List.of(), danmaku());
	}

	@Test
	public void chatPagesBecomeDanmakuSpreadOverTheServerInterval() throws Exception {
		start(true);
		idle(1500);
		Backend.idleUntil(() -> danmaku().size() == 20);
		List<String> items = danmaku();
		// 20 messages 1.5 s apart, squeezed into the 3 s interval the server asked for.
		assertTrue(items.get(0).startsWith("Here we go!@"));
		// 20 items spread over 3000 ms start 3000 / 19 = 157.9 ms apart, truncated to 157, and the
		// last one falls at 3000.
		assertEquals(157, after(items, 1, 0));
		assertEquals(3000, after(items, 19, 0));

		// At 2.9 s after the page no new poll has run, even after a real sleep for background
		// work; the next 100 ms reaches the 3 s interval and brings 4 more items.
		idle(2900);
		Thread.sleep(300);
		idle(0);
		assertEquals(20, danmaku().size());
		idle(100);
		Backend.idleUntil(() -> danmaku().size() == 24);
		items = danmaku();
		// The next page starts after the returned seq.
		assertTrue(items.get(20).startsWith("Two minutes left@"));
		// The next page's first and last items again span the whole 3000 ms interval.
		assertEquals(3000, after(items, 23, 20));
	}
}
