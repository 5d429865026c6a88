/*
 * Robolectric tests of DanmakuView. Each test adds timed items to a view built in setUp, then lays
 * the view out and draws it at 1280x720 onto a recording canvas, and checks which texts and images
 * were drawn and in what order. setUp counts the prepared callbacks and seeks to the start from
 * inside that callback, so items added afterwards are accepted. After reset, items are refused
 * until seekToStart is called again.
 */
package com.sina.sinavideo.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanmakuViewTest {

	/** Records what is drawn on it: texts, and "image" for each bitmap. */
	static class RecordingCanvas extends Canvas {
		/**
		 * Entries keep draw-call order, so tests compare the exact sequence of texts and "image"
		 * markers.
		 */
		final List<String> drawn = new ArrayList<String>();

		RecordingCanvas() {
			// The canvas is backed by a bitmap the same size as the layout in draw(), so the view
			// draws against real dimensions.
			super(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Only the text is recorded; nothing is painted into the bitmap.
			drawn.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			drawn.add("image");
		}
	}

	/**
	 * Counts onDanmakuPrepared calls; after setUp the first test expects exactly 1.
	 */
	private int ready;
	private DanmakuView danmaku;

	/** As LiveVideoActivity sets it up; prepared calls back onDanmakuPrepared, which seeks to the start. */
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DanmakuView.DisplayConfig config = new DanmakuView.DisplayConfig();
		config.textSize = 24;
		config.padding = 3;
		danmaku = new DanmakuView(activity, new DanmakuView.PreparedListener() {
			@Override
			public void onDanmakuPrepared() {
				ready++;
				danmaku.seekToStart();
			}
		}, config);
		// Runs the posted main-looper work, so the prepared callback and its seek have happened
		// before any test body.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Measures and lays the view out at exactly 1280x720 before drawing; a view that was never
	 * laid out has zero size.
	 */
	private List<String> draw() {
		View view = danmaku.getView();
		view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1280, 720);
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);
		return canvas.drawn;
	}

	@Test
	public void dueItemsAreDrawnAndResetClearsThemUntilTheNextSeek() {
		long now = System.currentTimeMillis();
		// "now" is due at once and "later" is 60000 ms ahead, so only "now" reaches the canvas.
		danmaku.addDanmaku(new DanmakuItem("now", now, null, "user1"));
		danmaku.addDanmaku(new DanmakuItem("later", now + 60000, null, "user2"));

		assertEquals(1, ready);
		assertEquals(List.of("now"), draw());

		// After reset, even an item that is already due ("refused") draws nothing.
		danmaku.reset();
		danmaku.addDanmaku(new DanmakuItem("refused", now, null, "user1"));
		assertEquals(List.of(), draw());

		// seekToStart makes items acceptable again, and a fresh timestamp makes "again" due.
		danmaku.seekToStart();
		danmaku.addDanmaku(new DanmakuItem("again", System.currentTimeMillis(), null, "user1"));
		assertEquals(List.of("again"), draw());
	}

	@Test
	public void knownEmotionTagsBecomeImagesAndUnknownOnesStayText() {
		danmaku.addDanmaku(new DanmakuItem("hi[smile]you[wink]!", System.currentTimeMillis(), null, "user1"));

		// "[smile]" becomes one image between "hi" and the rest, while "[wink]" stays as text
		// attached to "you", which gives "hi", "image", "you[wink]", "!".
		assertEquals(List.of("hi", "image", "you[wink]", "!"), draw());
	}

	@Test
	public void anItemWithAnImageUrlIsAddedWhileNoBitmapIsProvided() {
		DanmakuItem item = new DanmakuItem("with picture", System.currentTimeMillis(), "http://img.test/u.png", "user1");
		// With type 0, an image URL and no bitmap supplied, only the item's text is drawn.
		item.type = 0;
		danmaku.addDanmaku(item);

		assertEquals(List.of("with picture"), draw());
	}
}
