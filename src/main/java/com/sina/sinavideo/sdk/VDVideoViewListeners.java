/*
 * Collects the callback interfaces through which the player's controller reports to widgets and
 * screens: play progress, pause state, the opened item, loading, errors, resolution, control-bar
 * visibility, remote-key seeks, lighting and completion. Each interface is independent, so one
 * view can implement several and receive each kind of event from one registration. Only
 * DescriptionListener.onReset has a body, so it is the only method an implementer may leave out.
 */
package com.sina.sinavideo.sdk;

import java.util.List;

import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.utils.ResolutionUtils;

/**
 * The listeners that PlayerController fires. Widgets and screens register through addListener;
 * one object may implement several of them.
 */
public final class VDVideoViewListeners {

	/** Position ticks while playing (onPlayInfoChanged) and seek previews (onPositionChanged), in ms. */
	public interface ProgressListener {
		void onPlayInfoChanged(long position, long duration);

		/**
		 * Both calls carry the same pair of values, so one handler can draw either; they differ
		 * only in whether playback or a seek preview produced them.
		 */
		void onPositionChanged(long position, long duration);
	}

	/** Playback paused, resumed or stopped; see PlayerController.playInfo. */
	public interface OnPlayStateListener {
		void onPlayStateChanged();

		void onPlayStateRefresh();
	}

	/** The item that was opened, and the view being reset. */
	public interface DescriptionListener {
		void onVideoInfo(PlayerEvent event);

		/**
		 * Empty by default, so a description view that keeps nothing per item needs no override.
		 */
		default void onReset() {
		}
	}

	/** Shown while the player prepares or buffers. */
	public interface LoadingListener {
		void show();

		void hide();
	}

	public interface ErrorListener {
		boolean onError(int what, int extra);
	}

	/** Resolution codes: 0 base, 1 high, 2 super, 3 3d. */
	public interface OnResolutionListener {
		/**
		 * The codes are the same as ResolutionUtils.Resolution.type and the argument of
		 * PlayerEvent.getVideoPath, which returns a path only for 0.
		 */
		void onResolutionSelect(int resolution);

		void setResolutionList(List<ResolutionUtils.Resolution> list);

		void onResolutionHide();
	}

	public interface OnControlBarListener {
		void onControlBarShown();

		void onControlBarHidden();

		void onControlBarReset();

		void onControlBarToggle(boolean show);

		/**
		 * The delay is in the same unit as ShowCenterViewListener.onDelayHide, which reports the
		 * same moment.
		 */
		void onControlBarHideDelay(long delay);
	}

	/** The control bar's moments, under the names the live screen uses. */
	public interface ShowCenterViewListener {
		void onShow();

		void onHide();

		void onReset();

		void onDelayHide(long delay);

		void onVisibilityChanged(boolean visible);
	}

	public interface OnShowHideControlListener {
		void onToggleControls();

		void onToggleControlsNoDelay();

		void onControlsRefresh();

		void onStateChanged(boolean playing);
	}

	/** A remote-key seek: started, each step, and committed at seekTo. */
	public interface OnTouchScreenListener {
		void onTouchStart();

		void onTouchEnd(long seekTo);

		void onHorizontalScroll();

		void onFloatTipsToggle();
	}

	public interface OnTipsListener {
		void onTipsVisibilityChanged(boolean visible);
	}

	/** Each seek step of the remote keys. */
	public interface OnSeekListener {
		void onSeek(boolean isBackward);
	}

	/** A seek that was carried out; seekBySystem is true when playback reopened at a position. */
	public interface SeekListener {
		/**
		 * Differs from OnSeekListener: that one fires for each remote-key step, this one once a
		 * seek has been carried out.
		 */
		void onSeek(boolean seekBySystem);
	}

	public interface LightingListener {
		void onLightingChanged(float percent);
	}

	public interface DecodingListener {
	}

	public interface CompleteListener {
		void onComplete();
	}

	/** The first frame of an opened item is ready. */
	public interface LoadLocalListener {
		void onLoad();
	}

	public interface PlayListener {
		void onPlay(PlayerEvent event);

		void onPause();
	}
}
