/*
 * Plays a single live stream passed in the intent and overlays it with danmaku built from a polled
 * chat list. onCreate opens the stream, registers analytics listeners on the shared
 * PlayerController, makes this activity the dispatcher's callback and mounts the DanmakuView.
 * onResume starts refreshTask, which requests chat, and each response or failure reschedules it.
 * onDataReceived spreads each batch of chats over the next polling interval, while the danmu
 * buttons and the saved setting decide whether danmaku is shown. onDestroy stops the polling and
 * removes what was registered on the controller.
 */
package com.sina.sinavideotv.play;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sina.sinavideo.danmaku.DanmakuItem;
import com.sina.sinavideo.danmaku.DanmakuView;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.sdk.EventDispatcher;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.VDVideoConfig;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideo.util.ProcessUtils;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.danmu.DanmuSettings;
import com.sina.sinavideotv.live.LiveMainItemData;
import com.sina.sinavideotv.livedetail.ChatItemData;
import com.sina.sinavideotv.livedetail.ChatListData;
import com.sina.sinavideotv.request.RequestCenter;
import com.sina.sinavideotv.widget.VDVideoDanmuItemButton;
import com.sina.sinavideotv.widget.VDVideoResolutionList;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoActivity extends BasePlayActivity implements
		DanmakuView.PreparedListener, EventDispatcher.ReadyListener,
		EventDispatcher.ProgressListener,
		VDVideoDanmuItemButton.SwitchListener {
	private static final String TAG = "LiveVideoActivity";
	private VDVideoView videoView = null;
	LiveMainItemData liveInfo;
	private long seekPosition;
	private DanmakuView danmakuManager;
	private ViewGroup danmakuParent;
	private Handler handler;
	/**
	 * Delay between chat polls in ms; it is replaced from each response and clamped to 1 to 30
	 * seconds.
	 */
	private int danmuIntervalMs = 1500;
	private long lastRequestTime;
	private long chatSyncTime;
	/**
	 * Sequence number sent with the next chat request, taken from the last response; the first
	 * request of this screen sends "0".
	 */
	private String lastSeqNum = "0";
	private VDVideoResolutionList resolutionList;

	private VDVideoDanmuItemButton danmuCloseButton;
	private VDVideoDanmuItemButton danmuOpenButton;
	private VDVideoViewListeners.ShowCenterViewListener centerViewListener;
	private VDVideoViewListeners.LoadLocalListener loadListener;
	private VDVideoViewListeners.PlayListener playListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		VDVideoConfig.decodingType = VDVideoConfig.eVDDecodingType.eVDDecodingTypeSoft;
		DecodingSettings.setDecodingMode(this, 1);
		setContentView(R.layout.live_video_activity);

		videoView = (VDVideoView) findViewById(R.id.vv1);
		videoView.setContainer((ViewGroup) videoView.getParent());

		danmuOpenButton = (VDVideoDanmuItemButton) findViewById(R.id.btn_danmu_open);
		danmuCloseButton = (VDVideoDanmuItemButton) findViewById(R.id.btn_danmu_close);

		resolutionList = (VDVideoResolutionList) findViewById(R.id.sdkResolutionMenu);

		resolutionList
				.setResolutionSelectListener(new VDVideoResolutionList.ResolutionSelectListener() {

					@Override
					public void onResolutionSelected(int resolution) {
						if (liveInfo != null)
							AnalyticsEvents.trackResolutionSwitch(
									getApplicationContext(), resolution,
									liveInfo.mTitle);
					}
				});
		danmuOpenButton.setSwitchListener(this);
		danmuCloseButton.setSwitchListener(this);
		Intent intent = getIntent();
		// extra_video_info must carry a LiveMainItemData, since liveInfo is dereferenced right
		// below without a null check.
		liveInfo = (LiveMainItemData) intent
				.getParcelableExtra("extra_video_info");
		seekPosition = intent.getLongExtra("extra_video_seekpos", 0);
		// The resolution list shows its toast only when the source type is SOURCE_TYPE_NOTLIVE.
		resolutionList.setShowToast(liveInfo.mSourceType == LiveMainItemData.SOURCE_TYPE_NOTLIVE);
		List<PlayerEvent> eventList = new ArrayList<PlayerEvent>();
		PlayerEvent info = new PlayerEvent();
		info.title = liveInfo.mTitle;
		info.videoId = liveInfo.mVid;
		info.description = liveInfo.mLiveInfoDesc;
		info.isLive = true;
		info.playUrl = liveInfo.mOvxUrl;
		eventList.add(info);
		Logger.i(TAG, "url "+info.playUrl+ " seekpos " + seekPosition);
		// The stream is a one-item list; it starts at 0 and then seeks to the position handed in,
		// which is 0 when the extra is absent.
		videoView.openList(this, eventList);
		videoView.play(0);
		PlayerController.getInstance().seekTo(seekPosition);
		// Registers this activity with the shared dispatcher, so onEvent and onReady are
		// delivered here.
		PlayerController.getInstance().getDispatcher().setCallback(this);
		PlayerController.getInstance().getDispatcher().listener = this;

		PlayerController controller = PlayerController.getInstance();
		controller.addShowCenterViewListener(centerViewListener = new VDVideoViewListeners.ShowCenterViewListener() {

			@Override
			public void onVisibilityChanged(boolean visible) {
				
				// Every visibility change of the center view is tracked, whether it is shown or
				// hidden.
				AnalyticsEvents.trackLiveControllerBarShow(getApplicationContext());
			}
			
			@Override
			public void onHide() {

			}
			
			@Override
			public void onShow() {
			}
			
			@Override
			public void onReset() {
			}
			
			@Override
			public void onDelayHide(long delay) {

			}
		});

		 controller.addLoadLocalListener(loadListener = new VDVideoViewListeners.LoadLocalListener() {
		
		 @Override
		 public void onLoad() {
			 
			 if(liveInfo.mTitle != null)
				 AnalyticsEvents.trackFirstFrame(getApplicationContext(), true, liveInfo.mTitle);
		 }
		 });
		
		controller.addPlayListener(playListener = new VDVideoViewListeners.PlayListener() {
			
			@Override
			public void onPause() {
				// A pause is tracked only when playerState.status is not 0 and the title is
				// present.
				if (PlayerController.getInstance().playerState.status != 0)
						if (liveInfo.mTitle != null)
							AnalyticsEvents.trackLivePause(
									getApplicationContext(), true,
									liveInfo.mTitle);
				
			}
			
			@Override
			public void onPlay(PlayerEvent event) {

				
			}
		});
		// The controller is a singleton that outlives the activity, so this listener and those above
		// are removed again in onDestroy.
		controller.addErrorListener(playerListener);
		controller.setLiveMode(true);

		handler = new Handler();

		DanmakuView.DisplayConfig config = new DanmakuView.DisplayConfig();
		config.topMargin = 0;
		config.bottomMargin = 0;
		config.textSize = getResources().getDimension(
				R.dimen.tv_danmaku_textsize);
		config.padding = 3;
		lastSeqNum = "0";

		Log.d(TAG, "config.mTextSize " + config.textSize);
		// This activity is the PreparedListener, so onDanmakuPrepared applies the saved danmu
		// setting once the view is ready.
		danmakuManager = new DanmakuView(this, this, config);

		// The danmaku view is mounted in danmaku_parent, which is looked up inside videoView
		// rather than in the activity layout.
		danmakuParent = (ViewGroup) videoView.findViewById(R.id.danmaku_parent);
		danmakuParent.addView(danmakuManager.getView());
		startTime = System.currentTimeMillis();
	}

	/**
	 * Back is first offered to videoView, and the exit dialog appears only when videoView does not
	 * consume it. Back always returns true, so the activity's default back handling never runs
	 * here; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Test1Activity", "onKeyDown keyCode = " + keyCode + " , focusable = "
				+ (videoView.isFocusable()) + " , isFocused = "
				+ (videoView.isFocused()));
		Log.i("Test1Activity", "onKeyDown getFocusedChild = "
				+ videoView.getFocusedChild());
		View curView = videoView.getFocusedChild();
		logFocusChain(curView);
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!videoView.onKeyDown(keyCode, event)) {

				showExitDialog();
			}
		} else {

			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Walks down the focused-child chain from curView, logging each step, and stops at null or at
	 * the first view that is not a ViewGroup.
	 */
	private static void logFocusChain(View curView) {
		while (curView != null && curView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) curView;
			Log.e("Test1Activity",
					"onKeyDown getFocusedChild while = "
							+ vg.getFocusedChild());
			curView = vg.getFocusedChild();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		PlayerController.getInstance().onActivityResume();

		// Focus is requested on videoView at once below and again one second later through this
		// separate Handler.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				videoView.setFocusable(true);
				videoView.setFocusableInTouchMode(true);
				videoView.requestFocus();
			}
		}, 1000);
		// Clearing every pending callback first keeps a repeated resume from starting a second
		// polling loop; the first poll then runs 1.5 s after resume.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(refreshTask, 1500);

		videoView.setFocusable(true);
		videoView.requestFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerController.getInstance().onActivityStop();
	}

	@Override
	protected void onDestroy() {
		PlayerController controller = PlayerController.getInstance();
		// Stops the polling so refreshTask does not fire after the screen is gone.
		handler.removeCallbacks(refreshTask);
		controller.removeErrorListener(playerListener);
		controller.removeListener(centerViewListener);
		controller.removeListener(loadListener);
		controller.removeListener(playListener);
		// The menus register themselves when inflated and leave with the screen.
		controller.removeListener(findViewById(R.id.danmu_switch_layout));
		controller.removeListener(resolutionList);
		// A newer screen may hold the dispatcher by now; only this screen's own entry is cleared.
		if (controller.getDispatcher().listener == this) {
			controller.getDispatcher().listener = null;
			controller.getDispatcher().setCallback(null);
		}
		// Reports the time since startTime, which is set at the end of onCreate.
		AnalyticsEvents.trackLiveExit(this, System.currentTimeMillis() - startTime, true, liveInfo.mTitle);
		videoView.reset(false);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the video view; any other orientation value leaves it
		// as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setLandscape(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoView.setLandscape(false);
		}

	}

	@Override
	public final void onEvent(PlayerEvent info, int pos) {

		if (info == null) {
			Logger.d(TAG, "info is null");
		}
		// Replaces whatever is playing: stop and reset, open info, then play from pos.
		videoView.stop();
		videoView.reset(true);
		videoView.openVideo(this, info);
		videoView.play(pos);
	}

	@Override
	public final void onReady() {
		Toast.makeText(this, "在这儿换图", Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onDataReceived(VDRequestStruct request) {
		if (request.model instanceof ChatListData) {
			ChatListData response = (ChatListData) request.model;
			// The server interval in seconds is clamped to 1..30 and turned into ms: 0 gives 1000,
			// 5 gives 5000, 60 gives 30000.
			danmuIntervalMs = Math.min(Math.max(1, response.mInterval), 30) * 1000;
			chatSyncTime = System.currentTimeMillis();

			final List<ChatItemData> chatList = response.mChatList;
			final int size = chatList.size();
			Logger.i(TAG, "chat size " + size);
			// An empty list adds no danmaku but still updates the sequence number and schedules
			// the next poll below.
			if (size != 0) {
				// The times of the first and last items bound the span that gets compressed.
				final long firstChatTime = chatList.get(0).mTime;
				final long lastChatTime = chatList.get(size - 1).mTime;
				// Compress the chat time span into one polling interval
				double timeRatio = 1.0;
				// Example: an interval of 5000 ms with chats at 0 and 10000 gives a ratio of 0.5,
				// so a chat at 4000 is shown 2000 ms after chatSyncTime; a span of 5000 or less
				// keeps the ratio at 1.
				if (lastChatTime - firstChatTime > danmuIntervalMs) {
					timeRatio = (double) (danmuIntervalMs)
							/ (lastChatTime - firstChatTime);
					Log.d(TAG, "danmaku time ratio " + timeRatio);
				}
				for (ChatItemData chatItem : chatList) {
					// Each item is placed relative to chatSyncTime, the moment this response
					// arrived, plus its scaled offset from the first chat.
					final long actualTime = chatSyncTime
							+ (int) ((chatItem.mTime - firstChatTime) * timeRatio);
					final DanmakuItem item = new DanmakuItem(chatItem.mMsg,
							actualTime, chatItem.mPic, chatItem.mUserId);
					danmakuManager.addDanmaku(item);
				}
			}
			// The next poll is scheduled after a response arrives (or a failure, in onDataFailed),
			// and it uses the updated interval.
			lastSeqNum = response.mSeqNumber;
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, danmuIntervalMs);
		}
	}

	@Override
	public final void onDataFailed() {
		// A failed poll is tried again after the interval.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, danmuIntervalMs);
	}

	private Runnable refreshTask = new Runnable() {
		public void run() {
			// When the app is not in the foreground no request is made and the check repeats every
			// 1.5 s, which keeps the loop alive without polling.
			if (ProcessUtils.isForeground(LiveVideoActivity.this)) {
				lastRequestTime = System.currentTimeMillis();
				// The chat channel key is "live_c_" followed by the stream's vid.
				RequestCenter.getInstance().requestChatList(
						String.format("live_c_%s", liveInfo.mVid),
						lastSeqNum, LiveVideoActivity.this);
				// The request reports its cache miss as a failure at once and the network result
				// follows, so the retry that onDataFailed queued for it is dropped.
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, 1500);
			}
		}
	};
	
	@Override
	public final void onDanmakuPrepared() {
		// Applies the saved danmu setting once the danmaku view is ready, through the same path
		// the buttons use.
		onSwitchChanged(DanmuSettings.isDanmuEnabled(getApplicationContext()));
	}

	@Override
	public void onSwitchChanged(boolean open) {
		Log.i("danmu", "onDanmuSwitch open = " + open);
		// Both danmu buttons report here: opening seeks the danmaku view to its start, and closing
		// resets it.
		if (open)
			danmakuManager.seekToStart();
		else
			danmakuManager.reset();
	}

	@Override
	protected void resetBeforeFallback() {
		// Called by the base error listener before it switches to software decoding, so the
		// resolution list's top buttons are hidden first.
		resolutionList.hideTopButtons();
		super.resetBeforeFallback();
	}
}
