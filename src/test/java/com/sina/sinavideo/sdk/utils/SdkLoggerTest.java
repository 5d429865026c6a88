/*
 * Tests of the SDK's playback statistics. Each event is written as one line to sdk_statistic.log
 * in the app's files directory, carrying an lid number and event fields. freshLogger points the
 * shared context at this test's application and replaces the logger singleton before every test,
 * so no state from earlier tests carries over. The tests drive a real detail screen or call the
 * logger directly, then read the file back and check the line order, the lid values and the
 * trailing fields.
 */
package com.sina.sinavideo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.log.StatisticReporter;
import com.sina.sinavideo.sdk.widgets.VDVideoPlaySeekBar;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.play.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** Playback statistics, a line for each event in the SDK's log file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SdkLoggerTest {

	/**
	 * Registered as playable media in the first test; in the others it is set on items but not
	 * registered.
	 */
	private static final String URL = "http://video.test/stat.mp4";
	private File log;

	@Before
	public void freshLogger() {
		// The process makes its logger at the first event; this test's app gets its own.
		Context app = RuntimeEnvironment.getApplication();
		ContextProvider.Holder.instance.setContext(app);
		SdkLogger.Holder.instance = new SdkLogger();
		// The file the tests read back; it does not exist until something is written.
		log = new File(app.getFilesDir(), "sdk_statistic.log");
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * On the detail screen, ENTER toggles between pause and resume.
	 */
	private void press(View root) {
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private void touch(View bar, int action) {
		// Touches the middle of the bar; a down followed by an up drags playback to about half the
		// duration.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
	}

	@Test
	public void playPauseResumeDragAndStopEachWriteTheirLines() throws Exception {
		// 60000 ms of media, prepared after 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
		// Extras the detail screen reads for the video id, title, description and play URL.
		Intent intent = new Intent().putExtra("extra_video_id", "vid42").putExtra("extra_video_title", "News")
				.putExtra("extra_video_description", "At six").putExtra("extra_video_playurl", URL);
		ActivityController<VideoDetailActivity> screen = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		View root = screen.get().getWindow().getDecorView();
		SeekBar bar = screen.get().findViewById(R.id.playerseek2);
		// 3300 ms leaves about 3000 ms played after preparation.
		idle(3300);
		press(root);
		int pausedAt = bar.getProgress();
		// Real time passes here rather than looper time, and the resume line expects pt=1 for this
		// second.
		Thread.sleep(1000);
		press(root);
		touch(bar, MotionEvent.ACTION_DOWN);
		touch(bar, MotionEvent.ACTION_UP);
		int draggedTo = bar.getProgress();
		idle(1000);
		// Read before leaving the screen; the final stop line must end with this value.
		String stoppedAt = PlayerController.getInstance().currentTime;
		screen.pause().stop().destroy();

		// Play start writes base info, module start and play; leaving the screen pauses, then stops.
		List<String> lines = Files.readAllLines(log.toPath());
		// 1, 2, 3 at play start, then 5 pause, 6 resume, 7 drag, 5 the pause on leaving, and 4 the
		// stop.
		String[] lids = { "1", "2", "3", "5", "6", "7", "5", "4" };
		assertEquals(lids.length, lines.size());
		for (int i = 0; i < lids.length; i++) {
			assertTrue(lines.get(i), lines.get(i).contains("<=>lid=" + lids[i] + "&"));
			// Every line except the second carries the video id between encoded colons (%3A).
			assertTrue(lines.get(i), i == 1 || lines.get(i).contains("%3Avid42%3A"));
		}
		// A pause ends with its position as two-digit seconds, e.g. pausedAt 3000 gives
		// "%3A03&evt=pause".
		assertTrue(lines.get(3).endsWith(String.format("%%3A%02d&evt=pause", pausedAt / 1000)));
		// bt is the pause position in ms, and pt counts the paused seconds.
		assertTrue(lines.get(4).endsWith("&bt=" + pausedAt + "&pt=1&evt=resume"));
		// The drag's from and to are whole seconds, e.g. 3000 becomes 3 and 30000 becomes 30.
		assertTrue(lines.get(5).endsWith("&drf=" + pausedAt / 1000 + "&drt=" + draggedTo / 1000));
		assertTrue(lines.get(7).endsWith("&ct=" + stoppedAt));
	}

	@Test
	public void anEventBeforeAnyItemOpenedWritesNothing() {
		// Without an opened item, a stop, the end of a seek-bar touch and a background report must
		// not even create the file.
		PlayerController.getInstance().stop();
		new VDVideoPlaySeekBar(RuntimeEnvironment.getApplication()).onStopTrackingTouch(null);
		SdkLogger.getInstance().reportBackground();
		assertFalse(log.exists());
	}

	/** A video view of an activity that opens item (its URL does not play). */
	private VDVideoView open(PlayerEvent item) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VDVideoView video = new VDVideoView(activity, null);
		video.openVideo(activity, item);
		video.play(0);
		return video;
	}

	private long lines(int lid) throws Exception {
		// Counts the lines in the log whose lid equals the argument.
		return Files.readAllLines(log.toPath()).stream().filter(l -> l.contains("<=>lid=" + lid + "&")).count();
	}

	@Test
	public void aPauseWritesThePositionAndOnlyTheResumeAfterItWritesItsLength() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is set before the logger is created. The pause time 83000 ms still prints as
		// 00:01:23, not shifted by +08:00.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		SdkLogger.Holder.instance = new SdkLogger();
		PlayerEvent item = new PlayerEvent();
		item.videoId = "vid42";
		item.playUrl = URL;
		item.currentTime = 83000;
		VDVideoView video = open(item);
		try {
			// A pause in another time zone, its resume, and a resume with no pause before it (as
			// when a finished clip starts again).
			SdkLogger.getInstance().reportPause();
			SdkLogger.getInstance().reportResume();
			SdkLogger.getInstance().reportResume();
			List<String> lines = Files.readAllLines(log.toPath());
			assertTrue(lines.get(3).endsWith("&ct=00%3A01%3A23&evt=pause"));
			assertTrue(lines.get(4).endsWith("&bt=83000&pt=0&evt=resume"));
			// The second resume has no pause before it and writes nothing: 3 start lines, then
			// pause and resume, make 5.
			assertEquals(5, lines.size());
		} finally {
			// Restores the default zone whatever the assertions did.
			TimeZone.setDefault(zone);
			video.reset(false);
		}
	}

	@Test
	public void liveHeartbeatsEndWithThePlaybackAndWithTheirReporter() throws Exception {
		PlayerEvent item = new PlayerEvent();
		item.videoId = "live7";
		item.playUrl = URL;
		item.isLive = true;
		VDVideoView video = open(item);
		StatisticReporter reporter = new StatisticReporter();
		reporter.start(RuntimeEnvironment.getApplication());
		// A live first frame beats at once and every five minutes, until the stop.
		reporter.reportPerformance(6);
		// Beats fall at 0, 300000 and 600000 ms: three lid 14 lines.
		idle(600000);
		// Event 2 ends the beats, so the next ten minutes add none.
		reporter.reportEvent(2);
		idle(600000);
		assertEquals(3, lines(14));

		// A beat still queued when its reporter is collected writes nothing and ends.
		reporter.reportPerformance(6);
		// The weak reference shows when the reporter has been collected while its beat is still
		// queued.
		WeakReference<StatisticReporter> collected = new WeakReference<StatisticReporter>(reporter);
		reporter = null;
		// Up to 50 collection attempts, stopping once the reporter is gone.
		for (int i = 0; i < 50 && collected.get() != null; i++) {
			System.gc();
		}
		assertNull(collected.get());
		// The queued beat comes due and the count stays 3.
		idle(600000);
		assertEquals(3, lines(14));
		video.reset(false);
	}
}
