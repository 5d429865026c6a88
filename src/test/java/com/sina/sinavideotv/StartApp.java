/*
 * A test-hosted launcher. It starts the backend, turns off touch mode, makes every media URL an
 * hour long, launches the package's launcher activity and replays the keys from the keys property.
 * Each key goes to the showing dialog if there is one, otherwise to the top activity; an arrow
 * nobody handled moves the focus, and any activity the key started becomes the new top after
 * settling. At the end it writes a screenshot and prints the visible texts, the backend's pings
 * and the recorded analytics. SdkExample reuses writePng.
 */
package com.sina.sinavideotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): the host's part only. Starts the backend stand-in, launches the
 * manifest's launcher activity on a TV-sized screen, replays the remote keys of -Dkeys (e.g.
 * DOWN,DOWN,ENTER), following any activity a key starts, then writes target/start/screen.png and
 * prints the visible texts and the stand-ins' records. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer backend = Backend.start();
		// A TV has no touch screen, so its windows are never in touch mode.
		((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
		// The host's player plays any URL as an hour of media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent for this package.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity top = start(launch);
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.trim().isEmpty()) {
				continue;
			}
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase());
			// A bare direction such as DOWN has no key code of its own, so DPAD_ is tried next:
			// DOWN becomes KEYCODE_DPAD_DOWN.
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key.trim().toUpperCase());
			}
			// The latest dialog is used only while it is showing.
			Dialog open = ShadowDialog.getLatestDialog();
			View target = (open != null && open.isShowing() ? open.getWindow() : top.getWindow()).getDecorView();
			// Only the down event's result decides whether the focus moves.
			boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			// As the window's root does: an arrow that no view took moves the focus.
			int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
					: code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
					: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
					: code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
			View focused = target.findFocus();
			// Moves the focus only when a focused view exists and a view lies in that direction;
			// otherwise the focus stays where it was.
			if (!handled && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
				focused.focusSearch(direction).requestFocus(direction);
			}
			// Settles first, so that an activity started by the key is recorded before the check
			// below.
			settle(top);
			// Reading the started intent consumes it; only intents that name a component are
			// followed.
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				top = start(next);
			}
			System.out.println("key " + key + " -> " + top.getClass().getSimpleName() + ", focus on "
					+ top.getWindow().getDecorView().findFocus());
		}
		View root = top.getWindow().getDecorView();
		writePng(root, "target/start/screen.png");
		System.out.println("  of " + top.getClass().getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		System.out.println("daily-user pings: " + backend.pings);
		System.out.println("analytics: " + MobclickAgent.records);
	}

	/** Draws root as the screen shows it into a PNG file at path. */
	public static void writePng(View root, String path) throws Exception {
		// Requires a laid-out root, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(path);
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws Exception {
		// The activity class named by the intent's component goes through the full setup lifecycle
		// with that intent.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle(activity);
		return activity;
	}

	/** Lets requests, pictures and timers of the moment come in, drawing frames as a screen does. */
	private static void settle(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap valid even for a root that has not been laid out
		// yet.
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		// 25 rounds of 40 ms looper time plus 40 ms real sleep give about one second of each.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
			// Each frame is drawn the way a screen would draw it, so work that depends on drawing
			// gets to run.
			root.draw(new Canvas(frame));
			// The real sleep gives work on other threads time to deliver its results to the
			// looper.
			Thread.sleep(40);
		}
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
