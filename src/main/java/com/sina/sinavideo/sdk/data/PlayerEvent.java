/*
 * Carries one playable item from its source to the listeners and the controller: title, ids, the
 * URL and whether it is live, plus the play position and length that change while it plays.
 */
package com.sina.sinavideo.sdk.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One playable item. The controller keeps currentTime and totalTime (ms) up to date while it
 * plays.
 */
public class PlayerEvent {
	public String title;
	public String videoId;
	public String description;
	public String playUrl;
	public boolean isLive;
	public long currentTime;
	public long totalTime;
	/**
	 * Starts empty rather than null, so callers can add to or loop over it at once.
	 */
	public List<String> urlList = new ArrayList<String>();

	/** The one URL the item carries is its base resolution (0); it offers no other. */
	public String getVideoPath(int resolution) {
		// For example getVideoPath(0) gives playUrl, while 1, 2 or 3 give null, so a caller must
		// check for null before opening a higher resolution.
		return resolution == 0 ? playUrl : null;
	}
}
