package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.a.a;
import master.flame.danmaku.danmaku.model.c;

/**
 * Stand-in for the danmaku engine's view interface (an obfuscated danmaku library that no registry
 * serves): the calls DanmakuView makes on its DanmakuSurfaceView.
 */
public interface f {

	/** Sets the callback that hears prepared, the time base and each frame's time. */
	void a(master.flame.danmaku.a.c.a callback);

	/** Sets the context that hands out the item drawer. */
	void a(a context);

	/** Prepares the view; the callback hears b() afterwards on the main thread. */
	void c();

	/** Starts the time line at 0 now and reports the time base. */
	void f();

	/** Adds an item, shown once the time line reaches its time d.a. */
	void a(c d);

	/** Moves the time line to the position in milliseconds, starts it and reports the time base. */
	void a(Long position);

	/** Drops all items. */
	void h();

	/** Stops the time line; nothing is drawn until the next seek. */
	void e();

	int getWidth();
}
