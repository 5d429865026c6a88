package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the danmaku engine's timer (an obfuscated danmaku library that no registry serves).
 */
public class e {

	/** The time line's position in milliseconds. */
	public long a;
}
