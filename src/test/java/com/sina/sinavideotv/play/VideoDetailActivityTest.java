/*
 * Robolectric tests for the on-demand video screen launch it with id, title, description and a
 * URL. The URL is registered with the shadow media player as a 60,000 ms video with a 300 ms
 * preparation delay. start() advances 2.3 s so playback has begun, and the @After destroys the
 * screen last started. The tests cover keys, the time label's placement, the exit dialog and a
 * second screen taking over the shared PlayerController. They also check the switch to soft
 * decoding after a decoder error.
 */
package com.sina.sinavideotv.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.sinavideotv.R;
import com.umeng.analytics.MobclickAgent;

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

import java.time.Duration;
import java.util.List;

/** VideoDetailActivity plays the URL of its extras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class VideoDetailActivityTest {

	private static final String URL = "http://video.test/detail.mp4";
	private ActivityController<VideoDetailActivity> screen;

	private VideoDetailActivity start() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
		Intent intent = new Intent().putExtra("extra_video_id", "v1").putExtra("extra_video_title", "News")
				.putExtra("extra_video_description", "At six").putExtra("extra_video_playurl", URL);
		screen = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		idle(2300);
		return screen.get();
	}

	@After
	public void close() {
		screen.pause().stop().destroy();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void press(View target, int keyCode) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The 100 ms idle lets the seek or pause posted by the key reach the player and the seek
		// bar.
		idle(100);
	}

	@Test
	public void playsPausesSeeksAndAsksBeforeLeaving() {
		VideoDetailActivity activity = start();
		View root = activity.getWindow().getDecorView();
		SeekBar bar = activity.findViewById(R.id.playerseek2);
		TextView label = activity.findViewById(R.id.time_indicater);
		// The bar's maximum equals the registered 60,000 ms duration.
		assertEquals(60000, bar.getMax());
		// After 2300 ms, less the 300 ms preparation delay, about 2000 ms have played, so at least
		// 1500 is expected.
		assertTrue(bar.getProgress() >= 1500);

		press(root, KeyEvent.KEYCODE_ENTER);
		// The pause indicator is found by position inside the player view, not by id; it is
		// visible only while paused.
		View state = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.vv1)).getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, state.getVisibility());
		int paused = bar.getProgress();
		// While paused, a further second of clock leaves the progress unchanged.
		idle(1000);
		assertEquals(paused, bar.getProgress());
		press(root, KeyEvent.KEYCODE_ENTER);
		assertEquals(View.GONE, state.getVisibility());

		// Each DPAD step seeks about 10 s: RIGHT lands at least 10,000 ms ahead, and LEFT brings
		// it back within 1000 ms of the paused point.
		press(root, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(bar.getProgress() >= paused + 10000);
		press(root, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(bar.getProgress() < paused + 1000);
		// Drawn, the label sits on the bar and tells its time.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		idle(10);
		int[] barAt = new int[2], labelAt = new int[2];
		bar.getLocationInWindow(barAt);
		label.getLocationInWindow(labelAt);
		// The label's bottom edge meets the bar's top edge.
		assertEquals(barAt[1], labelAt[1] + label.getHeight());
		// The label is minutes and seconds of the progress, for example 12,345 ms gives "00:12";
		// the fixed minutes hold because the video is under a minute.
		assertEquals(String.format("00:%02d", bar.getProgress() / 1000), label.getText().toString());

		press(root, KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The right button dismisses the dialog and keeps the screen; the left one finishes it.
		press(dialog.findViewById(R.id.tv_main_dialog_buttonright), KeyEvent.KEYCODE_ENTER);
		assertFalse(dialog.isShowing() || activity.isFinishing());
		press(root, KeyEvent.KEYCODE_BACK);
		press(dialog.findViewById(R.id.tv_main_dialog_buttonleft), KeyEvent.KEYCODE_ENTER);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aClosedScreenLeavesThePlayerToTheNextOne() {
		VideoDetailActivity closed = start();
		ActivityController<VideoDetailActivity> first = screen;
		// The next screen opens before the first one is destroyed.
		start();
		first.pause().stop().destroy();
		MobclickAgent.records.clear();
		PlayerController player = PlayerController.getInstance();
		// As the screen on top plays on.
		player.start();
		player.seekTo(30000);
		player.pause();
		// The events carry the top screen's title once each, so the destroyed screen's listeners
		// no longer log.
		assertEquals(List.of("onEvent NoLive_Seek_forward {video_title=News}",
				"onEvent NoLive_Video_Pause {video_title=News}"), MobclickAgent.records);
		player.start();
		// Playing through to the end finishes the top screen, while the destroyed one is not
		// finished by it.
		idle(60000);
		assertTrue(screen.get().isFinishing());
		assertFalse(closed.isFinishing());
	}

	@Test
	public void aDecoderErrorSwitchesToSoftDecodingAndPlaysOnOnce() {
		VideoDetailActivity activity = start();
		PlayerController player = PlayerController.getInstance();
		// As the player reports it.
		player.onError(null, -2000, 0);
		long at = player.getCurrentPosition();
		assertFalse(DecodingSettings.isHardwareDecoding(activity));
		idle(2000);
		assertTrue(player.getCurrentPosition() >= at + 1500);

		// A second error leaves the position unchanged; only an explicit start plays on, to the
		// end, which finishes the screen.
		player.onError(null, -2000, 0);
		at = player.getCurrentPosition();
		idle(2000);
		assertEquals(at, player.getCurrentPosition());
		player.start();
		idle(60000);
		assertTrue(activity.isFinishing());
	}
}
