package master.flame.danmaku.a.c;

import master.flame.danmaku.danmaku.model.e;

/**
 * Stand-in for the danmaku engine's callback (an obfuscated danmaku library that no registry
 * serves), implemented by DanmakuView.
 */
public interface a {

	/** The view is prepared. */
	void b();

	/** The time of the frame being drawn. */
	void a(e timer);

	/** The wall-clock time, in milliseconds, at which the time line stands at 0. */
	void a(long timeBase);
}
