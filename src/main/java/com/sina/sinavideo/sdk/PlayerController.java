/*
 * Drives one MediaPlayer at a time for the current PlayerEvent and fans each change out to
 * listeners by interface type. Every open or reopen releases the old player and builds a new one
 * with prepareAsync. onPrepared seeks to the start position, starts playback and begins a 500 ms
 * progress poll on the main handler, while onError releases the player so start must reopen from
 * the stored position. Key seeks are previewed through seekTarget until commitSeek, and the
 * control bar hides itself after hideDelay only while status is 0.
 */
package com.sina.sinavideo.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.sina.sinavideo.sdk.VDVideoViewListeners.CompleteListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.DescriptionListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.ErrorListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.LightingListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.LoadLocalListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.LoadingListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnControlBarListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnPlayStateListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnResolutionListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnSeekListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnShowHideControlListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnTipsListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.OnTouchScreenListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.PlayListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.ProgressListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.SeekListener;
import com.sina.sinavideo.sdk.VDVideoViewListeners.ShowCenterViewListener;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.log.LogWriter;
import com.sina.sinavideo.sdk.model.PlaybackState;
import com.sina.sinavideo.sdk.utils.ContextProvider;
import com.sina.sinavideo.sdk.utils.ResolutionUtils;
import com.sina.sinavideo.sdk.utils.SdkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the current item through android.media.MediaPlayer and tells each registered listener
 * what happens. A listener is any object implementing VDVideoViewListeners interfaces; it is
 * registered once however often it is added, and hears every interface it implements. Built and
 * used on the main thread.
 */
public final class PlayerController implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener {

	/** How long the control bar stays up after it is shown, in ms. */
	public static final long hideDelay = 5000;
	/**
	 * Progress poll interval while playing, in ms.
	 */
	private static final long TICK = 500;
	/**
	 * Each remote-key step moves the preview by 10000 ms.
	 */
	private static final long SEEK_STEP = 10000;
	/**
	 * Built lazily by getInstance and cleared by reset(true), so the next getInstance builds a
	 * fresh controller.
	 */
	private static PlayerController instance;

	/** Paused is 1, anything else 0; see PlaybackState. */
	public final PlaybackState playerState = new PlaybackState();
	/**
	 * A second name for the very same object as playerState.
	 */
	public final PlaybackState playInfo = playerState;
	public final LogDispatcher logDispatcher = new LogDispatcher();
	/** Read by the statistic reporter: the position (ms), the resolution and the timings. */
	public String currentTime, quality, lst, srt, bft;
	/**
	 * Wall-clock ms when buffering last began and when the last prepareAsync was issued.
	 */
	public long bufferStartTime, prepareStartTime;

	VDVideoView view;
	/**
	 * Package-visible so that VDVideoView's back key can read it.
	 */
	boolean controlsVisible;
	private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();
	private final EventDispatcher dispatcher = new EventDispatcher();
	/**
	 * Bound to the main looper, so tick and autoHide always run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private SurfaceHolder display;
	private PlayerEvent current;
	/**
	 * When set, played instead of the current item's URL for the chosen resolution; open clears
	 * it.
	 */
	private String pathOverride;
	private boolean prepared, liveMode, resumeOnStart;
	/**
	 * position is the last known playback position, startPosition is where the next prepare seeks
	 * to, switchPosition is where a resolution switch resumes, and seekTarget is the previewed key
	 * seek, or -1 when there is none.
	 */
	private long position, startPosition, switchPosition, seekTarget = -1;
	/**
	 * The type index from 0 to 3 that is passed to getVideoPath.
	 */
	private int resolution;
	/**
	 * Stays -1 until setLightingPercent stores a window brightness.
	 */
	private float lighting = -1;

	private final Runnable tick = new Runnable() {
		public void run() {
			// The loop stops rescheduling itself once the player is gone or not playing.
			if (player != null && player.isPlaying()) {
				// While a key seek is being previewed, the real position is not reported, so the
				// preview stays on screen.
				if (seekTarget < 0) {
					progress(player.getCurrentPosition());
				}
				handler.postDelayed(this, TICK);
			}
		}
	};

	private final Runnable autoHide = new Runnable() {
		public void run() {
			setControlsVisible(false);
		}
	};

	public static PlayerController getInstance() {
		// Not synchronized, so it depends on main-thread use.
		if (instance == null) {
			instance = new PlayerController();
		}
		return instance;
	}

	public void addListener(Object listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	public void addErrorListener(ErrorListener listener) {
		addListener(listener);
	}

	public void removeErrorListener(ErrorListener listener) {
		removeListener(listener);
	}

	public void addSeekListener(SeekListener listener) {
		addListener(listener);
	}

	public void addCompleteListener(CompleteListener listener) {
		addListener(listener);
	}

	public void addLoadLocalListener(LoadLocalListener listener) {
		addListener(listener);
	}

	public void addPlayListener(PlayListener listener) {
		addListener(listener);
	}

	public void addShowCenterViewListener(ShowCenterViewListener listener) {
		addListener(listener);
	}

	/**
	 * Collects, in registration order, the listeners that implement type. It walks a copy-on-write
	 * snapshot, so a listener added during a callback is heard only from the next dispatch.
	 */
	private <T> List<T> each(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Object listener : listeners) {
			if (type.isInstance(listener)) {
				found.add(type.cast(listener));
			}
		}
		return found;
	}

	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

	public PlayerEvent getCurrentEvent() {
		return current;
	}

	public PlayerEvent getPlayerEvent() {
		return current;
	}

	public PlayerEvent getMediaInfo() {
		return current;
	}

	public PlaybackState getPlaybackState() {
		return playerState;
	}

	/** The player core in use. */
	public String getPlc() {
		return MediaPlayer.class.getName();
	}

	/** Opens item and plays it from startMs. */
	void open(PlayerEvent item, long startMs) {
		// Every open replaces the current item before the widgets are told, then startAt builds a
		// new player.
		current = item;
		SdkLogger.getInstance().reportPlayStart();
		pathOverride = null;
		for (DescriptionListener l : each(DescriptionListener.class)) l.onVideoInfo(item);
		for (OnShowHideControlListener l : each(OnShowHideControlListener.class))
			l.onControlsRefresh();
		// The resolutions offered are those the item has a URL for.
		List<ResolutionUtils.Resolution> offered = new ArrayList<ResolutionUtils.Resolution>();
		// For example, an item with URLs only for types 1 and 3 offers two Resolution entries.
		for (int type = 0; type <= 3; type++) {
			if (item.getVideoPath(type) != null) {
				offered.add(new ResolutionUtils.Resolution(type));
			}
		}
		for (OnResolutionListener l : each(OnResolutionListener.class)) {
			l.setResolutionList(offered);
			if (offered.isEmpty()) {
				l.onResolutionHide();
			} else {
				// The resolution field carries over from earlier items, so the previous choice is
				// shown as selected.
				l.onResolutionSelect(resolution);
			}
		}
		startAt(startMs);
	}

	/** Replays item: through the screen's dispatcher listener when it has one. */
	public void play(PlayerEvent item) {
		// When the EventDispatcher has a listener, the item goes to it at position 0; otherwise it
		// opens here at 0.
		if (dispatcher.listener != null) {
			dispatcher.dispatchEvent(item, 0);
		} else {
			open(item, 0);
		}
	}

	/** Opens the current item again at ms, e.g. after the decoding changed. */
	public void reopen(long ms) {
		// With no current item there is nothing to open, so the call does nothing.
		if (current != null) {
			startAt(ms);
		}
	}

	private void startAt(long ms) {
		// Releasing first removes the old tick and leaves prepared false until the new player
		// reports onPrepared.
		releasePlayer();
		startPosition = ms;
		position = ms;
		// This controller is each listener, so all of the player's events arrive in the methods
		// below.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnSeekCompleteListener(this);
		for (LoadingListener l : each(LoadingListener.class)) l.show();
		prepareStartTime = System.currentTimeMillis();
		try {
			player.setDataSource(pathOverride != null ? pathOverride : current.getVideoPath(resolution));
			// Without a surface yet, setDisplay attaches it later when surfaceCreated arrives.
			if (display != null) {
				player.setDisplay(display);
			}
			// Asynchronous: onPrepared or onError arrives later on the main thread's looper.
			player.prepareAsync();
		} catch (Exception e) {
			// A missing or unreadable URL fails as the player would.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void releasePlayer() {
		handler.removeCallbacks(tick);
		// prepared guards every call that needs a prepared player, such as getCurrentPosition,
		// getDuration, seekTo and resume.
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// For example, reopen(30000) seeks to 30 s before starting, while a start at 0 skips the
		// seek.
		if (startPosition > 0) {
			mp.seekTo((int) startPosition);
			// Passes true for this automatic seek, whereas a user seekTo passes false.
			for (SeekListener l : each(SeekListener.class)) l.onSeek(true);
		}
		mp.start();
		setState(0);
		for (LoadingListener l : each(LoadingListener.class)) l.hide();
		setTipsEnabled(false);
		for (LoadLocalListener l : each(LoadLocalListener.class)) l.onLoad();
		for (PlayListener l : each(PlayListener.class)) l.onPlay(current);
		// Reports startPosition as the first progress while the seek may still be running, and
		// onSeekComplete reports the real position later.
		progress(startPosition);
		handler.postDelayed(tick, TICK);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(tick);
		progress(mp.getCurrentPosition());
		setState(0);
		for (CompleteListener l : each(CompleteListener.class)) l.onComplete();
		// The dispatcher is told last, after every CompleteListener has run.
		dispatcher.notifyFinished();
	}

	/**
	 * The failed player is let go (start opens the item again), and the error is handled here, so
	 * it reports no completion after it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releasePlayer();
		setState(0);
		for (LoadingListener l : each(LoadingListener.class)) l.hide();
		setTipsEnabled(true);
		for (ErrorListener l : each(ErrorListener.class)) l.onError(what, extra);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			bufferStartTime = System.currentTimeMillis();
			for (LoadingListener l : each(LoadingListener.class)) l.show();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			for (LoadingListener l : each(LoadingListener.class)) l.hide();
		}
		// Returning false marks the info as unhandled, since buffering is only shown and hidden
		// here.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		progress(mp.getCurrentPosition());
	}

	/**
	 * Updates position, the string read by the statistic reporter and the item's own times, then
	 * tells ProgressListeners.
	 */
	private void progress(long ms) {
		position = ms;
		currentTime = String.valueOf(ms);
		long duration = getDuration();
		if (current != null) {
			current.currentTime = ms;
			current.totalTime = duration;
		}
		for (ProgressListener l : each(ProgressListener.class)) l.onPlayInfoChanged(ms, duration);
	}

	private void setState(int state) {
		// status and playState always get the same value: 1 after pause and 0 otherwise.
		playerState.status = state;
		playerState.playState = state;
		for (OnPlayStateListener l : each(OnPlayStateListener.class)) {
			l.onPlayStateChanged();
			l.onPlayStateRefresh();
		}
		// Read from the player itself, so after onError or stop, with no player left, this is
		// false.
		boolean playing = player != null && player.isPlaying();
		for (OnShowHideControlListener l : each(OnShowHideControlListener.class))
			l.onStateChanged(playing);
	}

	public long getCurrentPosition() {
		// Before prepare or after release, the last stored position is returned, so start can
		// reopen where playback stopped.
		return prepared ? player.getCurrentPosition() : position;
	}

	private long getDuration() {
		// Otherwise falls back to the item's totalTime, which progress keeps up to date, or to 0
		// when there is no item.
		return prepared ? player.getDuration() : current != null ? current.totalTime : 0;
	}

	/** Pauses; the control bar comes up and stays while paused. */
	public void pause() {
		// A second call, or a call before prepare, returns early and fires no callbacks.
		if (player == null || !player.isPlaying()) {
			return;
		}
		player.pause();
		handler.removeCallbacks(tick);
		// State 1 is set before the listeners run, so a bar shown from here gets no autoHide in
		// setControlsVisible.
		setState(1);
		SdkLogger.getInstance().reportPause();
		for (PlayListener l : each(PlayListener.class)) l.onPause();
		if (!controlsVisible) {
			for (OnShowHideControlListener l : each(OnShowHideControlListener.class))
				l.onToggleControlsNoDelay();
		}
	}

	/** Resumes after a pause; a control bar left up hides again after hideDelay. */
	public void resume() {
		// After an error or stop, player is null and prepared is false, so this returns and start
		// must reopen instead.
		if (!prepared || player.isPlaying()) {
			return;
		}
		player.start();
		setState(0);
		SdkLogger.getInstance().reportResume();
		for (PlayListener l : each(PlayListener.class)) l.onPlay(current);
		handler.postDelayed(tick, TICK);
		// With the bar already up, setControlsVisible(true) only rearms the autoHide timer, now
		// that status is 0.
		if (controlsVisible) {
			setControlsVisible(true);
		}
	}

	/** Resumes, or opens the current item again where it stopped. */
	public void start() {
		// A null player means the item stopped, failed or never opened, and reopen does nothing
		// when there is no current item.
		if (player == null) {
			reopen(position);
		} else {
			resume();
		}
	}

	void togglePlay() {
		if (player != null && player.isPlaying()) {
			pause();
		} else {
			start();
		}
	}

	public void stop() {
		SdkLogger.getInstance().reportStop();
		// position is kept, so a later start reopens at the same place.
		releasePlayer();
		setState(0);
	}

	public void seekTo(long ms) {
		position = ms;
		currentTime = String.valueOf(ms);
		if (prepared) {
			player.seekTo((int) ms);
		} else {
			// Before prepare, the target becomes startPosition, so onPrepared seeks there.
			startPosition = ms;
		}
		for (SeekListener l : each(SeekListener.class)) l.onSeek(false);
	}

	public void seekToFraction(float fraction) {
		// For example, 0.25 of a 200000 ms item seeks to 50000 ms, and with no duration known it
		// seeks to 0.
		seekTo((long) (fraction * getDuration()));
	}

	/** One remote-key seek step: previewed until commitSeek. Live streams do not seek. */
	void seekStep(boolean backward) {
		if (liveMode || !prepared) {
			return;
		}
		// The first step starts the preview from the real position.
		if (seekTarget < 0) {
			seekTarget = getCurrentPosition();
			for (OnTouchScreenListener l : each(OnTouchScreenListener.class)) l.onTouchStart();
		}
		long duration = getDuration();
		// Clamped to the range 0 to duration: at 5000 ms one backward step gives 0, not -5000.
		seekTarget = Math.max(0, Math.min(duration, seekTarget + (backward ? -SEEK_STEP : SEEK_STEP)));
		for (OnSeekListener l : each(OnSeekListener.class)) l.onSeek(backward);
		for (OnTouchScreenListener l : each(OnTouchScreenListener.class)) l.onHorizontalScroll();
		for (ProgressListener l : each(ProgressListener.class))
			l.onPositionChanged(seekTarget, duration);
	}

	void commitSeek() {
		// With no preview pending, such as a key release after steps that were refused, the call
		// does nothing.
		if (seekTarget < 0) {
			return;
		}
		long target = seekTarget;
		// Cleared before seekTo, so the tick reports real positions again.
		seekTarget = -1;
		for (OnTouchScreenListener l : each(OnTouchScreenListener.class)) l.onTouchEnd(target);
		seekTo(target);
	}

	public void setLiveMode(boolean live) {
		liveMode = live;
	}

	void setDisplay(SurfaceHolder holder) {
		// The holder is kept, so a player that startAt builds later gets it too, and null detaches
		// the surface.
		display = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void prepareResolutionSwitch() {
		// Live streams restart at 0 after a switch.
		switchPosition = liveMode ? 0 : getCurrentPosition();
	}

	public void setCurrentResolution(int resolution) {
		// Only stored: it takes effect on the next startAt, unless pathOverride is set.
		this.resolution = resolution;
		quality = String.valueOf(resolution);
		for (OnResolutionListener l : each(OnResolutionListener.class))
			l.onResolutionSelect(resolution);
	}

	/** Plays path from where prepareResolutionSwitch left the current item. */
	public void setVideoPath(String path) {
		// pathOverride stays until the next open, so reopen and start also play this path.
		pathOverride = path;
		startAt(switchPosition);
	}

	/** Shows or hides the control bar; while playing, a shown bar hides after hideDelay. */
	public void setControlsVisible(boolean show) {
		// Any pending autoHide is cancelled first, so each call restarts the 5000 ms timer.
		handler.removeCallbacks(autoHide);
		// Listeners hear only real changes, and a repeated show just rearms the timer.
		if (show != controlsVisible) {
			controlsVisible = show;
			for (OnControlBarListener l : each(OnControlBarListener.class)) {
				if (show) {
					l.onControlBarShown();
				} else {
					l.onControlBarHidden();
				}
				l.onControlBarToggle(show);
			}
			for (ShowCenterViewListener l : each(ShowCenterViewListener.class)) {
				if (show) {
					l.onShow();
				} else {
					l.onHide();
				}
				l.onVisibilityChanged(show);
			}
		}
		if (show && playerState.status == 0) {
			handler.postDelayed(autoHide, hideDelay);
			for (OnControlBarListener l : each(OnControlBarListener.class))
				l.onControlBarHideDelay(hideDelay);
			for (ShowCenterViewListener l : each(ShowCenterViewListener.class))
				l.onDelayHide(hideDelay);
		}
	}

	public void setControlsHidden(boolean hidden) {
		setControlsVisible(!hidden);
	}

	void toggleControls() {
		// Computed before the listeners run, so a listener that changes controlsVisible does not
		// change which way this call toggles.
		boolean show = !controlsVisible;
		for (OnShowHideControlListener l : each(OnShowHideControlListener.class)) l.onToggleControls();
		setControlsVisible(show);
	}

	/** After a choice in a menu the control bar stays up for hideDelay more. */
	public void onItemConfirmed() {
		setControlsVisible(true);
	}

	public void onDanmuSwitchChanged() {
		setControlsVisible(true);
	}

	/** The control bar stays up while the decoding menu is open. */
	public void onDecodingMenuOpen() {
		// Only cancels the pending hide, and onDecodingMenuClose rearms it.
		handler.removeCallbacks(autoHide);
	}

	/** A cancel is always followed by onDecodingMenuClose. */
	public void onDecodingMenuCancel() {
	}

	public void onDecodingMenuClose() {
		setControlsVisible(true);
	}

	/** The tips show after an error. */
	public void setTipsEnabled(boolean enabled) {
		for (OnTipsListener l : each(OnTipsListener.class)) l.onTipsVisibilityChanged(enabled);
		for (OnTouchScreenListener l : each(OnTouchScreenListener.class)) l.onFloatTipsToggle();
	}

	/** Clicking the tips tries the current item again from where it stopped. */
	public void onTipsClick(Context context) {
		// Uses the stored position, because onError has already released the player.
		reopen(getCurrentPosition());
	}

	public void setFullScreen(boolean full) {
		if (view != null) {
			// view is the most recently constructed VDVideoView.
			view.setFullScreen(full);
		}
	}

	/** The screen brightness, 0 to 1: the player window's once set, else the system's. */
	public float getLightingPercent() {
		if (lighting >= 0) {
			return lighting;
		}
		Context context = ContextProvider.Holder.instance.getContext();
		// System brightness runs from 0 to 255 and defaults to 255 when the setting is missing, so
		// 128 gives about 0.5.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
	}

	/** Sets the brightness of the player's window, 0 to 1, and tells the lighting widgets. */
	public void setLightingPercent(float percent) {
		lighting = percent;
		// Only an Activity's window can be changed, and the lighting widgets are told either way.
		if (view != null && view.getContext() instanceof Activity) {
			Window window = ((Activity) view.getContext()).getWindow();
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.screenBrightness = percent;
			window.setAttributes(attrs);
		}
		for (LightingListener l : each(LightingListener.class)) l.onLightingChanged(percent);
	}

	/** Pauses while the screen is away, and resumes when it is back. */
	public void onActivityStop() {
		// Remembered before the pause, so only playback that was actually running resumes.
		resumeOnStart = player != null && player.isPlaying();
		pause();
	}

	public void onActivityResume() {
		if (resumeOnStart) {
			// Cleared, so a second onActivityResume does nothing.
			resumeOnStart = false;
			resume();
		}
	}

	/** Stops, and tells the widgets; release also forgets every listener and this controller. */
	void reset(boolean release) {
		// stop reports to SdkLogger and sets state 0 before the widgets reset.
		stop();
		for (DescriptionListener l : each(DescriptionListener.class)) l.onReset();
		for (OnControlBarListener l : each(OnControlBarListener.class)) l.onControlBarReset();
		for (ShowCenterViewListener l : each(ShowCenterViewListener.class)) l.onReset();
		if (release) {
			// Removes everything posted through this handler, tick and autoHide included.
			handler.removeCallbacksAndMessages(null);
			dispatcher.release();
			listeners.clear();
			// The next getInstance builds a new controller, and this one's view, position and
			// settings go with it.
			instance = null;
		}
	}

	/** The statistic reporter's log writers. */
	public static final class LogDispatcher {
		/**
		 * Package-visible list that addLogWriter appends to, and duplicates are kept.
		 */
		final List<LogWriter> writers = new CopyOnWriteArrayList<LogWriter>();

		public void addLogWriter(LogWriter writer) {
			writers.add(writer);
		}
	}
}
