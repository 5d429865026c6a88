package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.c;

/**
 * Stand-in for the danmaku engine's item factory (an obfuscated danmaku library that no registry
 * serves). Every item scrolls across the whole view, whatever its width.
 */
public final class b {

	public static c a(int viewWidth) {
		return new c();
	}
}
