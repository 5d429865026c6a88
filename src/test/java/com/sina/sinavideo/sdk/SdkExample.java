/*
 * An example program hosted by Robolectric. show() sets the example layout on an activity, uses
 * the video view's layout parent as its container, focuses it, and opens and plays one clip. run()
 * then advances the main looper, replays the keys named in the keys property, prints the tree of
 * the SDK's own views and writes a screenshot through StartApp.writePng. VDVideoViewTest reuses
 * show() and registers media for CLIP first; without that registration, opening the clip ends in
 * the error views.
 */
package com.sina.sinavideo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideotv.StartApp;
import com.sina.video.res.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The SDK widgets' example (README): an activity shows res/layout/sdk_example.xml, a VDVideoView
 * whose layer holds the SDK's widgets, and plays one clip. Run with -Dtest=SdkExample (and
 * -Dkeys=UP,DPAD_RIGHT,...), Robolectric is the host: it plays the clip, replays the keys, prints
 * each widget and writes target/example/screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkExample {

	/**
	 * The single URL played by show(); tests register media info for exactly this source.
	 */
	static final String CLIP = "http://video.vendor.example/v/19001.mp4";

	/** What a program writes: show the layout, and play the clip in the video view. */
	static VDVideoView show(Activity activity) {
		activity.setContentView(R.layout.sdk_example);
		VDVideoView video = (VDVideoView) activity.findViewById(R.id.sdk_video);
		// The layout parent becomes the container that the back button later returns the view to
		// after full screen.
		video.setContainer((ViewGroup) video.getParent());
		// Key events dispatched through the window go to the focused view, so the video view gets
		// them first.
		video.requestFocus();
		PlayerEvent clip = new PlayerEvent();
		clip.playUrl = CLIP;
		clip.description = "Film festival opens";
		video.openVideo(activity, clip);
		// Starts playback at position 0 ms.
		video.play(0);
		return video;
	}

	@Test
	public void run() throws Exception {
		// The host's player plays any URL as ten minutes of media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 300));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		show(activity);
		// Two seconds of looper time let preparation finish and playback begin before any key is
		// replayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Keys are comma separated; blank entries, including the default empty property, are
		// skipped.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				// The name is trimmed, upper-cased and prefixed, so "dpad_right" becomes
				// KEYCODE_DPAD_RIGHT.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase());
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				// Each key gets one second of looper time, so its timers and updates run before
				// the next key.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		StartApp.writePng(root, "target/example/screen.png");
	}

	private static void print(View view, String indent) {
		// Only views whose classes are in com.sina packages are printed and indented, but every
		// ViewGroup is still descended into, so SDK views nested inside platform layouts appear.
		if (view.getClass().getName().startsWith("com.sina")) {
			// A line holds the simple class name, shown or hidden, the text for TextViews, and
			// progress/max for ProgressBars.
			System.out.println(indent + view.getClass().getSimpleName()
					+ (view.isShown() ? " shown" : " hidden") + (view instanceof android.widget.TextView
							? " \"" + ((android.widget.TextView) view).getText() + "\"" : "")
					+ (view instanceof android.widget.ProgressBar
							? " " + ((android.widget.ProgressBar) view).getProgress() + "/"
									+ ((android.widget.ProgressBar) view).getMax() : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
