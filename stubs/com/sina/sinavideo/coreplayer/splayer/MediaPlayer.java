// Stand-in for the native video player's Java class of this name, which no registry serves: the
// names only. Playback goes through android.media.MediaPlayer (PlayerController).
package com.sina.sinavideo.coreplayer.splayer;

public class MediaPlayer {

	public interface OnVideoOpenedListener {
		void onVideoOpened(MediaPlayer player);
	}
}
