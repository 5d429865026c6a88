/*
 * Robolectric tests that drive VDVideoView through SdkExample.show and check how the layout's
 * widgets react: the progress bars, loading and error views, tips, decoding controls, lighting
 * bar, full screen and auto-hiding controls. Every test builds a fresh activity. playable() must
 * run before any play that should succeed; otherwise the player fails and the error views show.
 * Time moves only through idle(), so progress assertions use ranges derived from the milliseconds
 * idled, and release resets the video view that every test assigns.
 */
package com.sina.sinavideo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.video.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Through the SDK example, a VDVideoView plays a clip, and each widget in its layer reacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VDVideoViewTest {

	private Activity activity;
	private VDVideoView video;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void release() {
		video.reset(false);
	}

	private void playable() {
		// Registers CLIP as 60000 ms of media prepared after 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SdkExample.CLIP), new ShadowMediaPlayer.MediaInfo(60000, 300));
	}

	private void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A down followed by an up makes one complete key press on target.
	 */
	private void press(View target, int keyCode) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * The seek bar's progress is in milliseconds; its max is the 60000 ms duration.
	 */
	private int progress() {
		return activity.<ProgressBar>findViewById(R.id.sdk_seek).getProgress();
	}

	@Test
	public void playsTheClipAndTheProgressWidgetsFollowAndSeek() {
		playable();
		video = SdkExample.show(activity);
		View loading = activity.findViewById(R.id.sdk_loading);
		// The spinner shows from the open until preparation completes.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals("Film festival opens", activity.<TextView>findViewById(R.id.sdk_description).getText().toString());

		// After 2300 ms the 300 ms preparation is over and about 2000 ms have played; the
		// 1500..2300 range leaves slack on both sides.
		idle(2300);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(60000, activity.<ProgressBar>findViewById(R.id.sdk_seek).getMax());
		assertTrue(progress() >= 1500 && progress() <= 2300);
		// The color bar mirrors the seek bar's progress.
		assertEquals(progress(), activity.<ProgressBar>findViewById(R.id.sdk_color_bar).getProgress());

		// The indicator registers twice (constructor and layer); heard twice, a step would read as backward.
		press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_RIGHT);
		// The forward drawable proves the step was read as forward.
		assertEquals(activity.getDrawable(R.drawable.play_ctrl_seek_forward).getConstantState(),
				activity.findViewById(R.id.sdk_indicator).getBackground().getConstantState());
		idle(500);
		// Normal play would reach only about 2800 ms by now, so at least 12000 shows that the
		// forward step seeked.
		assertTrue(progress() >= 12000);

		// Moving the seek bar (a key on it, as a remote does) seeks the player.
		int before = progress();
		// The key goes to the seek bar itself.
		press(activity.findViewById(R.id.sdk_seek), KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(100);
		// The player's own position, not only the bar's, must be at least 3000 ms past before.
		assertTrue(PlayerController.getInstance().getCurrentPosition() >= before + 3000);
	}

	@Test
	public void anErrorShowsTheErrorLayoutAndTipsThatBothPlayAgain() {
		// CLIP is not registered yet, so opening fails at once: error and tips show, and loading
		// is hidden.
		video = SdkExample.show(activity);
		View error = activity.findViewById(R.id.sdk_error);
		View tips = activity.findViewById(R.id.sdk_tips);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sdk_loading).getVisibility());

		// Registering now lets the retry from tips succeed.
		playable();
		tips.performClick();
		idle(1000);
		assertEquals(View.GONE, tips.getVisibility());
		// 1000 ms idled minus the 300 ms preparation leaves at least 500 ms played.
		assertTrue(progress() >= 500);

		video.stop();
		error.findViewById(R.id.btn_replay).performClick();
		idle(1000);
		assertEquals(View.GONE, error.getVisibility());
		// The upper bound of 1000 shows that replay starts from 0 rather than continuing from the
		// earlier position.
		assertTrue(progress() >= 500 && progress() <= 1000);
	}

	@Test
	public void theErrorLayoutAndSpinnerListenOnlyWhileInTheWindow() {
		video = SdkExample.show(activity);
		View error = activity.findViewById(R.id.sdk_error);
		View loading = activity.findViewById(R.id.sdk_loading);
		ViewGroup container = (ViewGroup) video.getParent();
		// The video view leaves the window, as when its screen is destroyed.
		container.removeView(video);
		// Hidden by hand; while the view is detached, the failing play below must not show it
		// again.
		error.setVisibility(View.GONE);
		// Not yet playable, so this play fails.
		video.play(0);
		assertEquals(View.GONE, error.getVisibility());
		playable();
		// Now playable, yet the detached spinner stays gone.
		video.play(0);
		assertEquals(View.GONE, loading.getVisibility());

		container.addView(video);
		// Once reattached, the spinner reacts to play again.
		video.play(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
	}

	@Test
	public void theDecodingViewAndButtonSwitchDecodingAndReopenAtThePosition() {
		playable();
		video = SdkExample.show(activity);
		idle(5000);
		// Hardware decoding is the setting at the start.
		assertTrue(DecodingSettings.isHardwareDecoding(activity));
		int at = progress();

		// The view is bound to software decoding (decodingType 2): a remote's center key on it.
		press(activity.findViewById(R.id.sdk_decoding_view), KeyEvent.KEYCODE_DPAD_CENTER);
		// Switching reopens the clip: loading shows, and after the 300 ms preparation the position
		// is back at least at the earlier point.
		assertFalse(DecodingSettings.isHardwareDecoding(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sdk_loading).getVisibility());
		idle(300);
		assertTrue(progress() >= at);

		// The decoding button opens a list dialog; row 1 selects hardware decoding and closes the
		// dialog.
		activity.findViewById(R.id.sdk_decoding).performClick();
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks the row view that the adapter builds for index 1.
		rows.getAdapter().getView(1, null, rows).performClick();
		assertTrue(DecodingSettings.isHardwareDecoding(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sdk_loading).getVisibility());
		idle(300);
		assertTrue(progress() >= at);
	}

	@Test
	public void movingTheLightingBarSetsTheLightingThatThePercentViewShows() {
		playable();
		video = SdkExample.show(activity);
		idle(500);
		View bar = activity.findViewById(R.id.sdk_lighting);
		long now = SystemClock.uptimeMillis();
		// A touch 60% down the vertical bar: 40% lighting.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 0.6f, 0));
		assertEquals("40%", activity.<TextView>findViewById(R.id.sdk_lighting_percent).getText().toString());
		// The window's screenBrightness follows as 0.4, within 0.01.
		assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	@Test
	public void theFullScreenAndBackButtonsMoveTheVideoOverTheWindowAndBack() {
		playable();
		video = SdkExample.show(activity);
		ViewGroup container = (ViewGroup) video.getParent();
		// Full screen moves the view into the window's content view and sets FLAG_FULLSCREEN.
		activity.findViewById(R.id.sdk_full_screen).performClick();
		assertSame(activity.findViewById(android.R.id.content), video.getParent());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Back returns the view to its original container and clears the flag.
		activity.findViewById(R.id.sdk_back).performClick();
		assertSame(container, video.getParent());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void theControlContainerHidesAfterTheDelayAndShowsAgainOnAKey() {
		playable();
		video = SdkExample.show(activity);
		idle(1000);
		View controls = activity.findViewById(R.id.sdk_controls);
		View window = activity.getWindow().getDecorView();
		// A key shows the controls.
		press(window, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Just past hideDelay, the controls are gone without any input.
		idle(PlayerController.hideDelay + 100);
		assertEquals(View.GONE, controls.getVisibility());
		// Another key shows them again.
		press(window, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(View.VISIBLE, controls.getVisibility());
	}
}
