package com.sina.sinavideo.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.c;

/**
 * Draws danmaku text with bracketed emotion tags swapped for drawables, plus an optional round
 * image when the text starts with "<##>".
 */
public final class EmotionRenderer {

	private static EmotionRenderer instance;
	
	private Context appContext;
	private DanmakuView.BitmapProvider bitmapProvider;
	private Pattern emotionPattern;
	/**
	 * Keys are whole tags including brackets, since lookups use the full match of emotionPattern.
	 */
	private Map<String, Integer> emotionIds = new ConcurrentHashMap<String, Integer>();
	/**
	 * Soft references let the GC reclaim scaled bitmaps under memory pressure; a cleared entry is
	 * decoded again on the next draw.
	 */
	private Map<Integer, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	
	public static EmotionRenderer getInstance() {
		if (instance == null) {
			instance = new EmotionRenderer();
		}
		return instance;
	}
	
	/**
	 * Each line of the emotion list must be "key,drawableName"; a line without a comma throws on
	 * tokens[1]. An unknown drawable name maps to resource id 0.
	 */
	public void init(Context context, DanmakuView.BitmapProvider bp) {
		this.appContext = context.getApplicationContext();
		bitmapProvider = bp;
		List<String> emotionList = loadEmotionList(context);
		if (emotionList == null || emotionList.size() == 0) {
			return;
		}
		for (int index = 0; index < emotionList.size(); index++) {
			String[] tokens = emotionList.get(index).split(",");
			int resId = context.getResources().getIdentifier(tokens[1], "drawable", context.getPackageName());
			emotionIds.put(tokens[0], resId);
		}
		// Matches "[" followed by one or more non-"]" characters and then "]", so "[]" is never a
		// tag.
		emotionPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * A read error is logged and the lines read so far are returned, so the list may be partial or
	 * empty but never null.
	 */
	private static List<String> loadEmotionList(Context context) {
		List<String> emotionList = new ArrayList<String>();
		try {
			InputStream inputStream = context.getResources().openRawResource(ResourceIds.Raw.emotion);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					emotionList.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return emotionList;
	}
	
	/**
	 * x and y are the top-left of the text. x advances across avatar, text runs and emotions in
	 * drawing order.
	 */
	public void drawEmotionText(c d, Canvas canvas, String text, float x, float y, Paint paint) {
		
		// k is set from config.padding in addDanmaku, plus 2 for image items. Example: n=40, k=3
		// gives 40 and 34; a non-zero j takes 8 off each, giving 32 and 26.
		int imgWidth = (int)d.n;
		int imgWidth2 = (int)d.n - d.k * 2;
		if (d.j != 0) {
			imgWidth -= 8;
			imgWidth2 -= 8;
		}
		
		// addDanmaku adds this 4-character prefix for image items; it is stripped so it is not
		// drawn as text.
		if (text.startsWith("<##>")) {
			text = text.substring(4);

			String imageUrl = d.v;
			Bitmap bmp = bitmapProvider != null ? bitmapProvider.getBitmap() : null;
			if (bmp != null) {
				int color = d.u;
				float left = x - d.k + 1;
				float top = y - d.k + 1;
				int left2 = (int)left;
				int top2 = (int)top;
				// With imgWidth 32 the radius is 16. The stroke circle and the avatar share the
				// centre (left2+16, top2+16).
				int radius = imgWidth / 2;
				
				// 画圆圈边框
				try {
					 Paint borderPaint = new Paint();
					 borderPaint.setAntiAlias(true);
					 borderPaint.setFilterBitmap(true);
					 borderPaint.setDither(true);
					 borderPaint.setColor(color);
					 borderPaint.setStyle(Paint.Style.STROKE);
					 borderPaint.setStrokeWidth(2);
					 canvas.drawCircle(left2 + radius, top2 + radius, radius, borderPaint);
				} catch (OutOfMemoryError e) {
				     e.printStackTrace();
				     System.gc();
				}
				
				// 画图片
				Bitmap dstBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
	            // This is a diameter, 4px less than the ring's: radius 16 gives 28. Drawing at
	            // left2+2 then centres the avatar inside the stroke.
	            int redRadius = (radius - 2) * 2;
	            // 裁剪图片为正方形
	            int width = dstBmp.getWidth();
				int height = dstBmp.getHeight();
				if (height > width) {
					// Keeps the middle square. Example: 200x300 gives cropTop 50 and a 200x200
					// crop.
					int cropTop = (height - width) / 2;
					dstBmp = Bitmap.createBitmap(dstBmp, 0, cropTop, width, width);
				} else if (height < width) {
					int left1 = (width - height) / 2;
					dstBmp = Bitmap.createBitmap(dstBmp, left1, 0, height, height);
				} 
	            if (dstBmp.getWidth() != redRadius || dstBmp.getHeight() != redRadius) {
	                dstBmp = Bitmap.createScaledBitmap(dstBmp, redRadius, redRadius, true);
	            }

	            // 将正方形图片转换为圆形图片
	            Bitmap output = Bitmap.createBitmap(dstBmp.getWidth(), dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas canvas1 = new Canvas(output);
	            
	            final Paint paint1 = new Paint();
	            final Rect rect = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());
	            
	            paint1.setAntiAlias(true);
	            paint1.setFilterBitmap(true);
	            paint1.setDither(true);
	            canvas1.drawARGB(0, 0, 0, 0);

	            // The opaque disc becomes the mask; SRC_IN then keeps only the bitmap pixels
	            // inside it, which makes the corners transparent.
	            canvas1.drawCircle(dstBmp.getWidth() / 2, dstBmp.getHeight() / 2, dstBmp.getWidth() / 2, paint1);
	            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            canvas1.drawBitmap(dstBmp, rect, rect, paint1);
	            
	            // 画图到弹幕
	            canvas.drawBitmap(output, left2 + 2, top2 + 2, null);
	            // Advances past the avatar plus a 6px gap before the text begins.
	            x += 6 + imgWidth;	
			}
		}
		
		int lastMatchEndPosition = 0;
		Matcher m = emotionPattern.matcher(text);
		// find(int) resets the matcher and searches from that index. Every match is at least 3
		// characters, so each pass moves forward.
		while (m.find(lastMatchEndPosition)) {
			String key = m.group();
			Integer resId = emotionIds.get(key);
			Bitmap bmp = null;
			
			// An unknown tag is drawn as plain text together with everything before it.
			if (resId == null) {
				final String leadingText = text.substring(lastMatchEndPosition, m.end());
				canvas.drawText(leadingText, x, y - paint.ascent(), paint);
				x += paint.measureText(leadingText);
				lastMatchEndPosition = m.end();
				continue;
			}
			
			// 图片已经被缓存
			if (bitmapCache.containsKey(resId)) {
				SoftReference<Bitmap> sr = bitmapCache.get(resId);
				if (sr.get() != null) {
					bmp = sr.get();
				} else {
					bitmapCache.remove(resId); //对象已经被gc回收
				}
			}
			
			// 图片还没有被缓存则从资源读取
			if (bmp == null) {
				Bitmap tempbmp = BitmapFactory.decodeResource(appContext.getResources(), resId);
				// 图片读取失败
				if (tempbmp == null) {
					bmp = null;
				} else {
					// 图片进行缩放
					bmp = Bitmap.createScaledBitmap(tempbmp, imgWidth2, imgWidth2, true);
					// 放入缓存
					bitmapCache.put(resId, new SoftReference<Bitmap>(bmp));
				}
			}
			
			// 图片读取失败
			if (bmp == null) {
				final String leadingText = text.substring(lastMatchEndPosition, m.end());
				canvas.drawText(leadingText, x, y - paint.ascent(), paint);
				x += paint.measureText(leadingText);
			} else {				
				// Text before the tag is drawn only on this path; the failure paths above already
				// draw it along with the tag.
				if (lastMatchEndPosition < m.start()) {
					final String leadingText = text.substring(lastMatchEndPosition, m.start());
					canvas.drawText(leadingText, x, y - paint.ascent(), paint);
					x += paint.measureText(leadingText);
				}
				// 3px margin on each side, so the advance is the bitmap width plus 6.
				canvas.drawBitmap(bmp, x + 3, y + 1, null);
				x += bmp.getWidth() + 6;
			}
			
			lastMatchEndPosition = m.end();
		}
		
		// Text after the last tag is the final piece, so x is not advanced.
		if (lastMatchEndPosition < text.length()) {	
			final String trailingText = text.substring(lastMatchEndPosition);
			canvas.drawText(trailingText, x, y - paint.ascent(), paint);
		}
	}
}
