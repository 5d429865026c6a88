package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for the danmaku engine's global settings (an obfuscated danmaku library that no
 * registry serves): how long an item takes to cross the view.
 */
public final class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig a_4 = new DanmakuGlobalConfig();

	private static final long DEFAULT_DURATION = 5000;

	public long duration = DEFAULT_DURATION;

	/** Restores the defaults. */
	public void a() {
		duration = DEFAULT_DURATION;
	}
}
