package master.flame.danmaku.danmaku.a;

/**
 * Stand-in for the danmaku engine's context (an obfuscated danmaku library that no registry
 * serves): its subclass makes the item drawer, which the view fetches once through b().
 */
public abstract class a {

	private master.flame.danmaku.danmaku.model.android.b drawer;

	protected abstract master.flame.danmaku.danmaku.model.android.b a();

	public final master.flame.danmaku.danmaku.model.android.b b() {
		if (drawer == null) {
			drawer = a();
		}
		return drawer;
	}
}
