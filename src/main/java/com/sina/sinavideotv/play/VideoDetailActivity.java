/*
 * Plays one on-demand video on the shared PlayerController, taking its title, id, description and
 * URL from intent extras. onCreate hands the root layout and time anchor view to the progress bar.
 * It registers the inherited error listener plus seek, completion, first-frame and pause listeners
 * that feed analytics. It then opens and plays the one-item list and makes this activity the
 * dispatcher's listener. Completion finishes the activity, Back goes through the video view and
 * then the exit dialog, and onDestroy removes each listener and reports the time spent.
 */
package com.sina.sinavideotv.play;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sina.sinavideo.sdk.EventDispatcher;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.VDVideoConfig;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.widget.TimeAnchorView;
import com.sina.sinavideotv.widget.TimeProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends BasePlayActivity implements
		EventDispatcher.ReadyListener, EventDispatcher.ProgressListener {

	private VDVideoView videoView = null;
	/**
	 * Title from the intent, kept for the analytics calls made by the listeners.
	 */
	String videoTitle;
	private TimeProgressBar progressBar;
	private ViewGroup rootLayout;
	private VDVideoViewListeners.SeekListener seekListener;
	private VDVideoViewListeners.CompleteListener completeListener;
	private VDVideoViewListeners.LoadLocalListener loadListener;
	private VDVideoViewListeners.PlayListener playListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		VDVideoConfig.decodingType = VDVideoConfig.eVDDecodingType.eVDDecodingTypeSoft;
		setContentView(R.layout.video_detail_activity);

		rootLayout = (ViewGroup) findViewById(R.id.video_layout_root);
		progressBar = (TimeProgressBar) findViewById(R.id.playerseek2);
		TimeAnchorView anchorView = (TimeAnchorView) findViewById(R.id.time_indicater);
		// The progress bar gets the root layout as the parent for its time anchor view.
		progressBar.setAnchorParent(rootLayout);
		progressBar.setAnchorView(anchorView);
		videoView = (VDVideoView) findViewById(R.id.vv1);
		videoView.setContainer((ViewGroup) videoView.getParent());
		// Focus goes to videoView right away, and onResume and every key press request it again.
		videoView.setFocusable(true);
		videoView.setFocusableInTouchMode(true);
		videoView.requestFocus();
		PlayerController controller = PlayerController.getInstance();
		// The controller is shared, so these listeners are removed again in onDestroy.
		controller.addErrorListener(playerListener);
		
		controller.addSeekListener(seekListener = new VDVideoViewListeners.SeekListener() {
			
			@Override
			public void onSeek(boolean seekBySystem) {
				
				// seekBySystem is inverted, so the analytics flag is true for seeks not made by
				// the system.
				AnalyticsEvents.trackSeek(getApplicationContext(), !seekBySystem, videoTitle);
			}
		});

		controller.addCompleteListener(completeListener = new VDVideoViewListeners.CompleteListener() {
			
			@Override
			public void onComplete() {
				// Reaching the end of the video closes the screen.
				finish();
			}
		});
		
		controller.addLoadLocalListener(loadListener = new VDVideoViewListeners.LoadLocalListener() {
			
			@Override
			public void onLoad() {
				 AnalyticsEvents.trackFirstFrame(getApplicationContext(), false, videoTitle);
				
			}
		});
		
		controller.addPlayListener(playListener = new VDVideoViewListeners.PlayListener() {
			
			@Override
			public void onPause() {
				// As on the live screen, a pause is tracked only when playerState.status is not 0,
				// with false where LiveVideoActivity passes true.
				if (PlayerController.getInstance().playerState.status != 0)
					 AnalyticsEvents.trackLivePause(getApplicationContext(), false, videoTitle);
			}
			
			@Override
			public void onPlay(PlayerEvent info) {

				
			}
		});
		
		List<PlayerEvent> eventList = new ArrayList<PlayerEvent>();
		Intent intent = getIntent();
		PlayerEvent info = new PlayerEvent();
		info.title = intent.getStringExtra("extra_video_title");
		info.videoId = intent.getStringExtra("extra_video_id");
		videoTitle = info.title;
		info.description = intent.getStringExtra("extra_video_description");
		// Missing extras leave these fields null; nothing here checks them before openList.
		info.playUrl = intent.getStringExtra("extra_video_playurl");

		eventList.add(info);
		videoView.openList(this, eventList);
		videoView.play(0);
		// Only listener is set on the dispatcher here; unlike the live screen, setCallback is not
		// called.
		PlayerController.getInstance().getDispatcher().listener = this;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Every key press first puts focus back on videoView. Back is offered to videoView and shows
	 * the exit dialog only if it is not consumed, and it always returns true; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Test1Activity", "onKeyDown keyCode = " + keyCode
				+ " , focusable = " + (videoView.isFocusable())
				+ " , isFocused = " + (videoView.isFocused()));
		Log.i("Test1Activity", "onKeyDown getFocusedChild = "
				+ videoView.getFocusedChild());

		boolean result = true;
		videoView.setFocusable(true);
		videoView.requestFocus();
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!videoView.onKeyDown(keyCode, event)) {

				showExitDialog();
			}
		} else {

			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		PlayerController.getInstance().onActivityResume();

		// Focus is requested again one second after resume; unlike the live screen, there is no
		// polling to restart.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				videoView.setFocusable(true);
				videoView.setFocusableInTouchMode(true);
				videoView.requestFocus();
			}
		}, 1000);

	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerController.getInstance().onActivityStop();
	}

	@Override
	protected void onDestroy() {
		PlayerController controller = PlayerController.getInstance();
		controller.removeErrorListener(playerListener);
		controller.removeListener(seekListener);
		controller.removeListener(completeListener);
		controller.removeListener(loadListener);
		controller.removeListener(playListener);
		// A newer screen may hold the dispatcher by now; only this screen's own entry is cleared.
		if (controller.getDispatcher().listener == this) {
			controller.getDispatcher().listener = null;
		}
		// Reports the time since startTime, which is set at the end of onCreate, with false where
		// LiveVideoActivity passes true.
		AnalyticsEvents.trackLiveExit(this, System.currentTimeMillis() - startTime, false, videoTitle);
		videoView.reset(false);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait switch the video view; other orientation values leave it
		// unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setLandscape(true);
			Logger.d("VDVideoFullModeData", "onConfigurationChanged---横屏");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoView.setLandscape(false);
			Logger.d("VDVideoFullModeData", "onConfigurationChanged---竖屏");
		}
	}

	@Override
	public final void onEvent(PlayerEvent info, int pos) {

		if (info == null) {
			Logger.d("VideoDetailActivity", "info is null");
		}
		// Replaces the current video with info and starts it at pos.
		videoView.stop();
		videoView.reset(true);
		videoView.openVideo(this, info);
		videoView.play(pos);
	}

	@Override
	public final void onReady() {
		Toast.makeText(this, "在这儿换图", Toast.LENGTH_LONG).show();
	}

}
