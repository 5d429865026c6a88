/*
 * Robolectric tests drive the TV main activity in a landscape TV-density configuration against the
 * sample backend. They check the live list, the sidebar tabs, remote-key moves, opening a live
 * item and the update dialog. Each test calls launch(), which builds the activity from the
 * package's launch intent and waits until the live list has both adapter items and laid-out rows.
 * The helpers live() and press() then reach the live fragment and send key down/up pairs.
 * MobclickAgent.records is emptied before each test so analytics assertions see only that test's
 * events. The update version property is cleared after each test so a later test does not inherit
 * it.
 */
package com.sina.sinavideotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideotv.live.LiveMainData;
import com.sina.sinavideotv.live.LiveMainDateData;
import com.sina.sinavideotv.live.LiveMainFragment;
import com.sina.sinavideotv.live.LiveMainItemData;
import com.sina.sinavideotv.play.LiveVideoActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The qualifiers give a 960x540 dp landscape screen at tvdpi, so list rows and sidebar buttons are
 * laid out as on a TV and getChildAt can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class TVMainActivityTest {

	/**
	 * Replaced by every launch(), so a test that launches more than once always inspects the
	 * newest activity.
	 */
	private TVMainActivity activity;
	private ListView list;

	@Before
	public void startApp() throws Exception {
		// Restarts the sample backend so each test starts from its data; the first test calls it
		// again only to read the pings list it returns.
		Backend.start();
		MobclickAgent.records.clear();
	}

	@After
	public void noUpdateNamed() {
		// The dialog test leaves three update properties set, but only the version is cleared;
		// with no version set, a launch shows no dialog, as the dialog test's first assertNull
		// shows.
		System.clearProperty("umeng.update.version");
	}

	private void launch() throws Exception {
		// Using the package's launch intent starts the activity the way the launcher would, with
		// the same action and category.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sina.sinavideotv");
		activity = Robolectric.buildActivity(TVMainActivity.class, launch).setup().get();
		list = (ListView) activity.findViewById(R.id.live_main_listview);
		// Both counts are needed: the adapter is filled from the backend asynchronously, and rows
		// exist only after layout, while the tests index rows with getChildAt(0).
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
			}
		});
	}

	private LiveMainFragment live() {
		// Returns null once the fragment has been removed, which the tab and back tests rely on.
		return (LiveMainFragment) activity.getFragmentManager().findFragmentByTag("LiveMainFragment");
	}

	private void press(View view, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Running the main looper lets handlers posted by the key, such as selection and sidebar
		// updates, finish before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheLiveListByDateAndPingsTheDailyUserCount() throws Exception {
		launch();
		// The sample data gives seven live items spread over three dates, one sidebar child per
		// date.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) activity.findViewById(R.id.live_main_sidebar_layout)).getChildCount());
		assertEquals("Basketball: Beijing vs Guangdong", ((TextView) list.getChildAt(0)
				.findViewById(R.id.live_main_listview_item_text_title)).getText().toString());
		// Begun items show the live mark, the later ones their time.
		assertTrue(list.getChildAt(0).findViewById(R.id.live_main_listview_item_live_bg).isEnabled());
		// The third row belongs to an item that has not begun, so its live mark is disabled.
		assertFalse(list.getChildAt(2).findViewById(R.id.live_main_listview_item_live_bg).isEnabled());
		List<String> pings = Backend.start().pings;
		// The newest ping must carry the device id as uid, so the daily-user request is sent at
		// start.
		assertTrue(pings.get(pings.size() - 1).contains("uid=" + TVApplication.deviceId));
		assertTrue(MobclickAgent.records.contains("onPageStart LiveMainFragment"));
	}

	@Test
	public void startsOnADeviceWithoutAWifiAddress() throws Exception {
		WifiInfo noWifi = ShadowWifiInfo.newInstance();
		// A null MAC address imitates a device without a wifi address; the application's onCreate
		// is run again so it reads this connection info before the activity launches.
		shadowOf(noWifi).setMacAddress(null);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(noWifi);
		RuntimeEnvironment.getApplication().onCreate();
		launch();
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void focusingATabSwitchesTheFragmentAndBackLeaves() throws Exception {
		launch();
		// Focus alone switches tabs, with no click; the idle runs the fragment transaction.
		activity.findViewById(R.id.tv_main_sidebar_picked_imgbtn).requestFocus();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("PickedMainFragment").isAdded());
		// The live fragment is removed, not merely hidden, since lookup by tag returns null.
		assertNull(live());
		activity.findViewById(R.id.tv_main_sidebar_live_imgbtn).requestFocus();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(live().isAdded());
		// Back on the main screen finishes the activity and also removes the live fragment.
		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(live());
	}

	@Test
	public void remoteKeysMoveThroughTheListAndTheDateSidebarFollows() throws Exception {
		launch();
		list.requestFocus();
		// Three DOWN presses from the first row give selectedIndex 1 and one UP gives 0, so, as
		// these assertions imply, the fourth row opens the second date and the third row still
		// belongs to the first.
		for (int i = 0; i < 3; i++) {
			press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(1, live().selectedIndex);
		assertTrue(MobclickAgent.records.contains("onEvent Live_List_Move"));
		press(list, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, live().selectedIndex);

		// The update timer's broadcast reloads the list, which hands focus back to the tab.
		activity.sendBroadcast(new Intent("com.sina.sinavideotv.LIVEUPDATE"));
		// The broadcast's reload finishes asynchronously, so the test waits until the live tab
		// button holds focus.
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.tv_main_sidebar_live_imgbtn).isFocused();
			}
		});
	}

	@Test
	public void enterOpensAStartedLiveItemOnly() throws Exception {
		launch();
		// A reload without items leaves the shown list, with its keys and sidebar, as it was.
		LiveMainData none = new LiveMainData();
		none.mLiveDateDatas = new ArrayList<LiveMainDateData>();
		none.mLiveItemDatas = new ArrayList<LiveMainItemData>();
		VDRequestStruct reload = new VDRequestStruct();
		reload.model = none;
		live().onDataReceived(reload);
		list.requestFocus();
		// CENTER on the first row opens the started basketball item.
		press(list, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1691202", ((LiveMainItemData) started.getParcelableExtra("extra_video_info")).mVid);
		// The seek position passed must exceed 40 minutes, that is 40*60*1000 = 2,400,000 ms.
		assertTrue(started.getLongExtra("extra_video_seekpos", 0) > 40 * 60 * 1000);
		assertTrue(MobclickAgent.records.contains(
				"onEvent Live_Video_Click {video_title=Basketball: Beijing vs Guangdong}"));

		// Two DOWN presses reach the third row, whose item has not begun, so CENTER starts no
		// activity.
		press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		press(list, KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(0x7FF00001).requestFocus();
		assertEquals(1, live().selectedIndex);
	}

	@Test
	public void updateDialogDownloadsThenInstallsOrIsDismissed() throws Exception {
		launch();
		// Without update properties the first launch shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		File apk = File.createTempFile("update", ".apk");
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		// Version, change log and a file URL of a three-byte temporary apk make the next launch
		// offer an update that can be downloaded from local disk.
		System.setProperty("umeng.update.version", "9.0");
		System.setProperty("umeng.update.log", "Faster start");
		System.setProperty("umeng.update.url", apk.toURI().toString());
		launch();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Faster start", ((TextView) dialog.findViewById(R.id.tv_main_dialog_content)).getText().toString());
		// The left button closes the dialog and starts the download; the install intent is started
		// from the application context, not the activity.
		dialog.findViewById(R.id.tv_main_dialog_buttonleft).performClick();
		assertFalse(dialog.isShowing());
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the getNext call below can take it once the
				// condition holds.
				Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return install != null && Intent.ACTION_VIEW.equals(install.getAction());
			}
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The properties are still set, so a third launch offers the update again, and the right
		// button only dismisses it.
		launch();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotNull(second);
		second.findViewById(R.id.tv_main_dialog_buttonright).performClick();
		assertFalse(second.isShowing());
	}
}
