/*
 * Runs RequestCenter's channel requests and the image caches under Robolectric, with HTTP answered
 * by the backend that Backend.start() sets up before each test. The shared delegate turns every
 * callback into one line of answers. Each check that needs a network answer first passes
 * answered(n) to Backend.idleUntil, then reads answers by index in arrival order. Tests that
 * repoint HTTP call Backend.start() again in finally, so later tests see the usual backend.
 */
package com.sina.sinavideotv.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import backend.BackendServer;

import com.sina.sinavideo.core.cache.ImageDiskCache;
import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideotv.Backend;
import com.sina.sinavideotv.channel.ChannelData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

	/** Each answer as "success <first title>" or "error <message>", with its cache flag. */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * A success needs request.model to be a ChannelData with at least one item, because the first
	 * item's title is read without a check; anything else throws inside the callback instead of
	 * adding a line.
	 */
	private final VDBaseRequest.VDBaseRequestDelegate delegate = new VDBaseRequest.VDBaseRequestDelegate() {
		public void onSuccess(VDRequestStruct request) {
			answers.add("success " + ((ChannelData) request.model).mChannelItemDatas.get(0).mTitle
					+ (request.useCache ? "" : " (cached)"));
		}

		public void onError(VDRequestStruct request) {
			answers.add("error " + request.errorMessage);
		}
	};

	/**
	 * Counts every answer since the test began, not since the last request, so each wait names the
	 * running total; JUnit makes a new instance per test, so the total starts at 0.
	 */
	private Callable<Boolean> answered(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return answers.size() >= count;
			}
		};
	}

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void channelRequestDeliversTheServedModelThenServesItFromCache() throws Exception {
		// Each requestChannel call answers twice; on this first call the first answer is an error
		// and only the second carries the served model.
		RequestCenter.getInstance().requestChannel(19, delegate);
		Backend.idleUntil(answered(2));
		assertTrue(answers.get(0).startsWith("error "));
		assertEquals("success Film festival opens", answers.get(1));

		// A second request gets the cached model at once, then the network's.
		RequestCenter.getInstance().requestChannel(19, delegate);
		// Read without idling, so this answer must be delivered during requestChannel itself,
		// ahead of the network's.
		assertEquals("success Film festival opens (cached)", answers.get(2));
		Backend.idleUntil(answered(4));
		assertEquals("success Film festival opens", answers.get(3));
	}

	@Test
	public void failuresReachOnError() throws Exception {
		// The test expects no content/99.json in the backend's data, so BackendServer answers 404;
		// the second answer's text doubles as the failure message.
		RequestCenter.getInstance().requestChannel(99, delegate);
		Backend.idleUntil(answered(2));
		assertTrue(answers.get(1), answers.get(1).contains("404"));

		// A body that is no JSON, and JSON that the channel parser cannot read.
		File data = Files.createTempDirectory("backend").toFile();
		new File(data, "content").mkdirs();
		Files.write(new File(data, "content/23.json").toPath(), "<html>busy</html>".getBytes());
		Files.write(new File(data, "content/24.json").toPath(), "{\"data\":5}".getBytes());
		// useAsProxy sends all of this JVM's HTTP to a server whose data folder holds only these
		// two files; finally stops it and lets Backend.start() point HTTP back.
		BackendServer other = BackendServer.start(data).useAsProxy();
		try {
			RequestCenter.getInstance().requestChannel(23, delegate);
			Backend.idleUntil(answered(4));
			assertEquals("error 无数据!", answers.get(3));
			RequestCenter.getInstance().requestChannel(24, delegate);
			Backend.idleUntil(answered(6));
			assertEquals("error 数据解析出错!", answers.get(5));
		} finally {
			other.stop();
			Backend.start();
		}
	}

	@Test
	public void imagesAreShownAndKeptInTheCaches() throws Exception {
		// The host is not one of BackendServer's API hosts, so it serves pictures/tv/sports.png
		// from its data folder.
		final String url = "http://img.vendor.example/tv/sports.png";
		final ImageView first = sizedView();
		ImageLoader.getInstance().display(first, url);
		// The wait ends once the view holds a TransitionDrawable, whose layer 1 the next line
		// reads as the shown bitmap.
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() instanceof TransitionDrawable;
			}
		});
		Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) first.getDrawable()).getDrawable(1)).getBitmap();
		// Decoded down toward the view's size from the 320 px picture.
		assertTrue(shown.getWidth() < 320);
		File[] disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbnails").listFiles();
		assertTrue(disk != null && disk.length > 0);

		// With the backend out of reach, the same picture still comes from the cache.
		System.setProperty("http.proxyPort", "1");
		try {
			ImageView second = sizedView();
			ImageLoader.getInstance().display(second, url);
			// Checked at once, and expecting a plain BitmapDrawable rather than the fade, so this
			// display must come from a cache synchronously.
			assertTrue(second.getDrawable() instanceof BitmapDrawable);
		} finally {
			Backend.start();
		}
	}

	@Test
	public void diskCacheStoresAgainWhatFailedToDecodeOrDownload() throws Exception {
		// As on a device, data that is no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImageDiskCache cache = ImageDiskCache.open(RuntimeEnvironment.getApplication(), false);
		// The path is relative to the working directory, so the test must run from the folder that
		// contains stubs.
		byte[] png = Files.readAllBytes(new File("stubs/data/backend/pictures/tv/sports.png").toPath());
		// A stored file that fails to decode makes way for the next download of the picture.
		String url = "http://img.vendor.example/tv/corrupt.png";
		String path = cache.getFile(url).getAbsolutePath();
		cache.put(url, new ByteArrayInputStream("no picture".getBytes()), path);
		assertNull(cache.getBitmap(url, path));
		cache.put(url, new ByteArrayInputStream(png), path);
		assertNotNull(cache.getBitmap(url, path));

		// A download cut off halfway leaves no file to decode later.
		String cut = "http://img.vendor.example/tv/cut.png";
		String cutPath = cache.getFile(cut).getAbsolutePath();
		// Half the picture arrives, then the stream throws as a reset connection would; put must
		// absorb that IOException, or the test fails, and must leave cutPath absent.
		cache.put(cut, new SequenceInputStream(new ByteArrayInputStream(png, 0, png.length / 2), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		}), cutPath);
		assertFalse(new File(cutPath).exists());
	}

	/**
	 * The 100 by 60 layout params give the loader a target size below the 320 px picture; the view
	 * is never attached to a window.
	 */
	private static ImageView sizedView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 60));
		return view;
	}
}
