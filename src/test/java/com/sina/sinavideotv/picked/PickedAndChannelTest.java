/*
 * Robolectric tests cover the picked tab's card flipper and the channel grid it opens. Each test
 * first restarts the sample backend. press() focuses a view, sends a key down/up pair and advances
 * the main looper one second so delayed work posted by the key runs. The first test fills the
 * cards through the main activity, flips them with keys and the sidebar, and opens a video and a
 * channel. The other tests open ChannelActivity directly through openChannel(), which waits until
 * the grid has items and laid-out cells. A second backend acting as proxy serves an unknown
 * channel.
 */
package com.sina.sinavideotv.picked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import backend.BackendServer;

import com.sina.sinavideotv.Backend;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.TVMainActivity;
import com.sina.sinavideotv.channel.ChannelActivity;
import com.sina.sinavideotv.play.VideoDetailActivity;
import com.sina.sinavideotv.widget.FocusedGridView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class PickedAndChannelTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
	}

	private static void press(View view, int keyCode) {
		view.requestFocus();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Advancing a full second, rather than only running due tasks, also runs handlers posted
		// with a delay.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	private static String text(View page, int containerId) {
		// Looks up the container first because every card container holds its own view with the
		// same text id.
		return ((TextView) page.findViewById(containerId).findViewById(R.id.picked_main_textview)).getText().toString();
	}

	@Test
	public void cardsFillFlipAndOpenVideos() throws Exception {
		// Built without the launch intent, since only the picked tab is exercised here.
		TVMainActivity main = Robolectric.buildActivity(TVMainActivity.class).setup().get();
		main.findViewById(R.id.tv_main_sidebar_picked_imgbtn).requestFocus();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.picked_main_flipper);
		// The card title reading "News" shows the backend's data has reached the first card.
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "News".equals(((TextView) flipper.getChildAt(0).findViewById(R.id.picked_main_title)).getText().toString());
			}
		});
		assertEquals("City marathon draws record crowd", text(flipper.getChildAt(0), R.id.picked_main_container_big));
		assertEquals("Entertainment", ((TextView) flipper.getChildAt(1).findViewById(R.id.picked_main_title)).getText().toString());

		// DOWN from container 1 flips to the next card, UP from big back.
		press(flipper.getChildAt(0).findViewById(R.id.picked_main_container_1), KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, flipper.getDisplayedChild());
		press(flipper.getChildAt(1).findViewById(R.id.picked_main_container_big), KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, flipper.getDisplayedChild());
		// Focusing the sports sidebar button shows card 2 at once, before any idle.
		main.findViewById(R.id.picked_main_sidebar_sports_imgbtn).requestFocus();
		assertEquals(2, flipper.getDisplayedChild());
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// ENTER on a card item opens the detail screen with that item's title; the play URL's path
		// carries 21, the same id the card's more-container passes as channel at the end.
		press(flipper.getChildAt(2).findViewById(R.id.picked_main_container_2), KeyEvent.KEYCODE_ENTER);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(text(flipper.getChildAt(2), R.id.picked_main_container_2), video.getStringExtra("extra_video_title"));
		assertTrue(video.getStringExtra("extra_video_playurl").startsWith("http://video.vendor.example/v/21"));
		assertTrue(video.hasExtra("extra_video_id") && video.hasExtra("extra_video_description"));

		// The fifth container of a card opens the channel list for that card.
		press(flipper.getChildAt(2).findViewById(R.id.picked_main_container_5), KeyEvent.KEYCODE_ENTER);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(21, more.getIntExtra("extra_channel_id", 0));
	}

	private static FocusedGridView openChannel(int channelId) throws Exception {
		Activity channel = Robolectric.buildActivity(ChannelActivity.class,
				new Intent().putExtra("extra_channel_id", channelId)).setup().get();
		final FocusedGridView grid = (FocusedGridView) channel.findViewById(R.id.channel_gridview);
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both checks are needed because the grid's adapter is filled asynchronously and
				// cells exist only after layout.
				return grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0;
			}
		});
		return grid;
	}

	@Test
	public void channelGridListsTheCardsItemsAndOpensTheFocusedOne() throws Exception {
		FocusedGridView grid = openChannel(19);
		Activity channel = (Activity) grid.getContext();
		// Channel 19 shows the entertainment header and the eight items served for it.
		assertHeader(channel, R.drawable.channel_header_ent);
		assertEquals(8, grid.getAdapter().getCount());
		// From the first cell, RIGHT then DOWN reaches position 1 + columns; ids are numbered from
		// 1, so with 4 columns position 5 has id "19" + "006" = "19006".
		press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent video = shadowOf(channel).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		int columns = grid.getNumColumns();
		assertEquals("19" + String.format("%03d", columns + 2), video.getStringExtra("extra_video_id"));
	}

	private static void assertHeader(Activity channel, int drawable) {
		ImageView header = (ImageView) channel.findViewById(R.id.channel_title_imageview);
		// Compares the resource the shown drawable was created from, since drawable objects cannot
		// be compared directly.
		assertEquals(drawable, shadowOf(header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anUnknownChannelHasNoHeaderButListsWhatIsServed() throws Exception {
		// Channel 7 is given data copied from channel 22 in a temporary directory, served by a
		// second backend used as proxy.
		File data = Files.createTempDirectory("backend").toFile();
		new File(data, "content").mkdirs();
		Files.copy(new File("stubs/data/backend/content/22.json").toPath(), new File(data, "content/7.json").toPath());
		BackendServer other = BackendServer.start(data).useAsProxy();
		try {
			FocusedGridView grid = openChannel(7);
			// No header drawable is known for channel 7, yet its eight served items are listed.
			assertNull(((ImageView) ((Activity) grid.getContext()).findViewById(R.id.channel_title_imageview)).getDrawable());
			assertEquals(8, grid.getAdapter().getCount());
		} finally {
			other.stop();
			// The finally block stops the extra server and restarts the sample backend so later
			// tests use it again.
			Backend.start();
		}
	}
}
