package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.a.a;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.e;

/**
 * Stand-in for the danmaku engine's view (an obfuscated danmaku library that no registry serves):
 * a plain View that keeps its items and scrolls the text of those that are due from right to left,
 * one row each, over DanmakuGlobalConfig's duration. Times are wall-clock milliseconds.
 */
public class DanmakuSurfaceView extends View implements f {

	private final List<c> items = new ArrayList<c>();
	private final e timer = new e();
	private master.flame.danmaku.a.c.a callback;
	private a context;
	private boolean running;
	private long timeBase;

	public DanmakuSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void a(master.flame.danmaku.a.c.a callback) {
		this.callback = callback;
	}

	@Override
	public void a(a context) {
		this.context = context;
	}

	@Override
	public void c() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.b();
				}
			}
		});
	}

	@Override
	public void f() {
		a(Long.valueOf(0));
	}

	@Override
	public void a(Long position) {
		timeBase = System.currentTimeMillis() - position;
		running = true;
		if (callback != null) {
			callback.a(timeBase);
		}
		postInvalidate();
	}

	@Override
	public synchronized void a(c d) {
		items.add(d);
		postInvalidate();
	}

	@Override
	public synchronized void h() {
		items.clear();
		postInvalidate();
	}

	@Override
	public void e() {
		running = false;
		postInvalidate();
	}

	/**
	 * Frames are drawn in onDraw on the UI thread, unlike the library's DanmakuSurfaceView, a
	 * SurfaceView that draws from a thread of its own.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		timer.a = System.currentTimeMillis() - timeBase;
		if (callback != null) {
			callback.a(timer);
		}
		long duration = DanmakuGlobalConfig.a_4.duration;
		int row = 0;
		for (Iterator<c> it = items.iterator(); it.hasNext();) {
			c d = it.next();
			long shown = timer.a - d.a;
			if (shown >= duration) {
				it.remove();
			} else if (shown >= 0) {
				float width = context.b().a(d);
				int rows = Math.max(1, (int) (getHeight() / d.n));
				float x = getWidth() - (getWidth() + width) * shown / duration;
				context.b().a(d, canvas, x, (row++ % rows) * d.n);
			}
		}
		if (!items.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
