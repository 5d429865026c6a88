package com.sina.sinavideo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.widgets.VDVideoDescriptionTextView;
import com.sina.sinavideo.sdk.widgets.VDVideoErrorLayout;
import com.sina.sinavideo.sdk.widgets.VDVideoLoadingProgress;
import com.sina.sinavideo.sdk.widgets.VDVideoPlaySeekBar;
import com.sina.sinavideo.sdk.widgets.VDVideoProgressIndicaterView;
import com.sina.video.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/** Job 17: a VDVideoView plays a list, and the SDK widgets in its layer follow playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VDVideoViewTest {

	private static final String URL = "http://video.test/news.mp4";
	private Activity activity;
	private VDVideoView view;
	private VDVideoLoadingProgress loading;
	private VDVideoPlaySeekBar seekBar;
	private VDVideoDescriptionTextView description;
	private VDVideoErrorLayout error;
	private VDVideoProgressIndicaterView indicator;
	private PlayerEvent item = new PlayerEvent();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new VDVideoView(activity, null);
		VDVideoViewLayer layer = new VDVideoViewLayer(activity);
		loading = new VDVideoLoadingProgress(activity);
		seekBar = new VDVideoPlaySeekBar(activity);
		description = new VDVideoDescriptionTextView(activity);
		error = new VDVideoErrorLayout(activity, null);
		error.setVisibility(View.GONE);
		indicator = new VDVideoProgressIndicaterView(activity, null);
		layer.addView(indicator);
		layer.addView(loading);
		layer.addView(seekBar);
		layer.addView(description);
		layer.addView(error);
		view.addView(layer);
		activity.setContentView(view);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		item.playUrl = URL;
		item.description = "News at six";
		view.openList(activity, Collections.singletonList(item));
	}

	@After
	public void release() {
		view.reset(false);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void playsTheListAndTheWidgetsFollow() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
		view.play(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals("News at six", description.getText().toString());

		idle(2300);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(60000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 1500 && seekBar.getProgress() <= 2000);

		// The indicator registers twice (constructor and layer); heard twice, a step would read as backward.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(activity.getDrawable(R.drawable.play_ctrl_seek_forward).getConstantState(),
				indicator.getBackground().getConstantState());
		idle(500);
		assertTrue(seekBar.getProgress() >= 12000);

		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, PlayerController.getInstance().playerState.status);
		int paused = seekBar.getProgress();
		idle(2000);
		assertEquals(paused, seekBar.getProgress());
	}

	@Test
	public void anErrorShowsTheErrorLayoutAndReplayPlaysAgain() {
		view.play(0);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
		error.findViewById(R.id.btn_replay).performClick();
		idle(1000);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(60000, seekBar.getMax());
	}
}
