/*
 * Two public int fields, with no logic, that hold the pause state for its two readers.
 */
package com.sina.sinavideo.sdk.model;

/**
 * The player's pause state, read by the screens as status and by the play-state view as
 * playState: both are 1 while paused and 0 otherwise.
 */
public final class PlaybackState {
	public int status;
	public int playState;
}
