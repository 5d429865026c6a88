package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sina.sinavideo.danmaku.EmotionRenderer;

import master.flame.danmaku.danmaku.model.c;

/**
 * Stand-in for the danmaku engine's item drawer (an obfuscated danmaku library that no registry
 * serves). The text goes through EmotionRenderer, which swaps emotion tags for images.
 */
public class b {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Sets the paint for d and d.n; returns the width of d's box. */
	public float a(c d) {
		paint.setTextSize(d.i);
		paint.setColor(d.u);
		paint.setShadowLayer(2, 1, 1, d.g_2);
		d.n = d.i + 2 * d.k;
		return paint.measureText(d.b_3) + 2 * d.k;
	}

	/** Draws d with the top left of its box at x, y. */
	public void a(c d, Canvas canvas, float x, float y) {
		float width = a(d);
		if (d.l != 0) {
			border.setStyle(Paint.Style.STROKE);
			border.setColor(d.d);
			canvas.drawRect(x, y, x + width, y + d.n, border);
		}
		EmotionRenderer.getInstance().drawEmotionText(d, canvas, d.b_3, x + d.k, y + d.k, paint);
	}
}
