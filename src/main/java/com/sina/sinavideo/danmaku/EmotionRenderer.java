/*
 * Draws a danmaku's text onto a canvas. Bracketed tags found in an emotion table are replaced with
 * scaled drawable bitmaps, and text carrying the <##> marker first gets a circular avatar from the
 * bitmap provider. A single shared instance is set up by init, which reads "tag,drawableName"
 * lines from a raw resource, resolves each name to a drawable id and compiles the tag pattern;
 * drawEmotionText relies on that state. Decoded emotion bitmaps sit in a soft-reference cache
 * keyed by resource id, so the garbage collector may drop them and they are decoded again on the
 * next use.
 */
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

public final class EmotionRenderer {

	private static EmotionRenderer instance;
	
	private Context appContext;
	private DanmakuView.BitmapProvider bitmapProvider;
	private Pattern emotionPattern;
	/**
	 * Keys are compared with the whole matched tag, brackets included, so table entries need the
	 * brackets to match; getIdentifier yields 0 for a name with no drawable.
	 */
	private Map<String, Integer> emotionIds = new ConcurrentHashMap<String, Integer>();
	private Map<Integer, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	
	public static EmotionRenderer getInstance() {
		if (instance == null) {
			instance = new EmotionRenderer();
		}
		return instance;
	}
	
	public void init(Context context, DanmakuView.BitmapProvider bitmapProvider) {
		this.appContext = context.getApplicationContext();
		this.bitmapProvider = bitmapProvider;
		List<String> emotionList = loadEmotionList(context);
		if (emotionList == null || emotionList.size() == 0) {
			return;
		}
		for (int index = 0; index < emotionList.size(); index++) {
			// Each line is split on commas: token 0 is the tag and token 1 the drawable name.
			// Later tokens are ignored, and a repeated tag keeps the id from its last line.
			String[] tokens = emotionList.get(index).split(",");
			int resId = context.getResources().getIdentifier(tokens[1], "drawable", context.getPackageName());
			emotionIds.put(tokens[0], resId);
		}
		// Matches a '[', then at least one character other than ']', then ']', so "[]" is never a
		// tag and "[a][b]" yields two tags.
		emotionPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
	}
	
	private static List<String> loadEmotionList(Context context) {
		List<String> emotionList = new ArrayList<String>();
		try {
			// Reads the whole resource line by line; an IOException is printed, and whatever lines
			// were read up to then are returned.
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
	
	public void drawEmotionText(c danmaku, Canvas canvas, String text, float x, float y, Paint paint) {
		
		// Sizes come from danmaku.n and the padding in k, e.g. n 40 and k 4 give avatarSize 40 and
		// emotionSize 32; a non-zero j takes 8 more off each, giving 32 and 24.
		int avatarSize = (int)danmaku.n;
		int emotionSize = (int)danmaku.n - danmaku.k * 2;
		if (danmaku.j != 0) {
			avatarSize -= 8;
			emotionSize -= 8;
		}
		
		if (text.startsWith("<##>")) {
			text = text.substring(4);

			// Without a provider bitmap the marker is still stripped, and the text starts at the
			// original x with no gap for an avatar.
			Bitmap avatar = bitmapProvider != null ? bitmapProvider.getBitmap() : null;
			if (avatar != null) {
				int left = (int) (x - danmaku.k + 1);
				int top = (int) (y - danmaku.k + 1);
				// With avatarSize 32 the radius is 16. The stroke circle and the avatar share the
				// centre (left+16, top+16).
				int radius = avatarSize / 2;
				
				// 画圆圈边框
				try {
					 Paint borderPaint = new Paint();
					 borderPaint.setAntiAlias(true);
					 borderPaint.setFilterBitmap(true);
					 borderPaint.setDither(true);
					 borderPaint.setColor(danmaku.u);
					 borderPaint.setStyle(Paint.Style.STROKE);
					 borderPaint.setStrokeWidth(2);
					 canvas.drawCircle(left + radius, top + radius, radius, borderPaint);
				} catch (OutOfMemoryError e) {
				     e.printStackTrace();
				     System.gc();
				}
				
				// 画图片
				Bitmap dstBmp = avatar.copy(Bitmap.Config.ARGB_8888, true);
	            // 4px less than the ring's diameter: radius 16 gives 28. Drawing at left+2 then
	            // centres the avatar inside the stroke.
	            int avatarDiameter = (radius - 2) * 2;
	            // 裁剪图片为正方形
	            int width = dstBmp.getWidth();
				int height = dstBmp.getHeight();
				// Crops the centred square from the longer side, e.g. a 100×60 bitmap gives
				// cropLeft 20 and a 60×60 result.
				if (height > width) {
					int cropTop = (height - width) / 2;
					dstBmp = Bitmap.createBitmap(dstBmp, 0, cropTop, width, width);
				} else if (height < width) {
					int cropLeft = (width - height) / 2;
					dstBmp = Bitmap.createBitmap(dstBmp, cropLeft, 0, height, height);
				} 
	            if (dstBmp.getWidth() != avatarDiameter || dstBmp.getHeight() != avatarDiameter) {
	                dstBmp = Bitmap.createScaledBitmap(dstBmp, avatarDiameter, avatarDiameter, true);
	            }

	            // 将正方形图片转换为圆形图片
	            Bitmap output = Bitmap.createBitmap(dstBmp.getWidth(), dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas maskCanvas = new Canvas(output);
	            
	            final Paint maskPaint = new Paint();
	            final Rect rect = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());
	            
	            maskPaint.setAntiAlias(true);
	            maskPaint.setFilterBitmap(true);
	            maskPaint.setDither(true);
	            maskCanvas.drawARGB(0, 0, 0, 0);

	            // Paints an opaque disc on a transparent bitmap; SRC_IN then keeps the avatar's
	            // pixels only where the disc is, leaving the corners transparent.
	            maskCanvas.drawCircle(dstBmp.getWidth() / 2, dstBmp.getHeight() / 2, dstBmp.getWidth() / 2, maskPaint);
	            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            maskCanvas.drawBitmap(dstBmp, rect, rect, maskPaint);
	            
	            // 画图到弹幕
	            canvas.drawBitmap(output, left + 2, top + 2, null);
	            // Advances the pen past the avatar plus 6 px, e.g. 46 px for avatarSize 40.
	            x += 6 + avatarSize;	
			}
		}
		
		int lastMatchEndPosition = 0;
		Matcher matcher = emotionPattern.matcher(text);
		// find(int) resets the matcher and searches from the given index, so each pass continues
		// right after the previous tag.
		while (matcher.find(lastMatchEndPosition)) {
			String key = matcher.group();
			Integer resId = emotionIds.get(key);
			Bitmap bmp = null;
			
			// A tag missing from the table is drawn as plain text, together with any text before
			// it.
			if (resId == null) {
				final String textWithTag = text.substring(lastMatchEndPosition, matcher.end());
				// Subtracting ascent, which Paint reports as a negative value, moves from the top
				// y to the text baseline.
				canvas.drawText(textWithTag, x, y - paint.ascent(), paint);
				x += paint.measureText(textWithTag);
				lastMatchEndPosition = matcher.end();
				continue;
			}
			
			// 图片已经被缓存
			if (bitmapCache.containsKey(resId)) {
				// A cleared soft reference is removed, so the bitmap is decoded again below. The
				// cache is keyed by resource id alone, so a hit returns the size scaled at its
				// first decode, whatever emotionSize is now.
				SoftReference<Bitmap> cached = bitmapCache.get(resId);
				if (cached.get() != null) {
					bmp = cached.get();
				} else {
					bitmapCache.remove(resId); //对象已经被gc回收
				}
			}
			
			// 图片还没有被缓存则从资源读取
			if (bmp == null) {
				// A failed decode is not cached, so it is tried again for every later occurrence
				// of the tag.
				Bitmap decoded = BitmapFactory.decodeResource(appContext.getResources(), resId);
				// 图片读取失败
				if (decoded == null) {
					bmp = null;
				} else {
					// 图片进行缩放
					bmp = Bitmap.createScaledBitmap(decoded, emotionSize, emotionSize, true);
					// 放入缓存
					bitmapCache.put(resId, new SoftReference<Bitmap>(bmp));
				}
			}
			
			// 图片读取失败
			if (bmp == null) {
				// If decoding failed, the tag is drawn as text, just like an unknown tag.
				final String textWithTag = text.substring(lastMatchEndPosition, matcher.end());
				canvas.drawText(textWithTag, x, y - paint.ascent(), paint);
				x += paint.measureText(textWithTag);
			} else {				
				if (lastMatchEndPosition < matcher.start()) {
					final String leadingText = text.substring(lastMatchEndPosition, matcher.start());
					canvas.drawText(leadingText, x, y - paint.ascent(), paint);
					x += paint.measureText(leadingText);
				}
				// The bitmap is offset by 3 px and the pen advances by its width plus 6, leaving 3
				// px of space on each side.
				canvas.drawBitmap(bmp, x + 3, y + 1, null);
				x += bmp.getWidth() + 6;
			}
			
			lastMatchEndPosition = matcher.end();
		}
		
		// Draws whatever follows the last tag; if the text has no tags at all, this draws all of
		// it.
		if (lastMatchEndPosition < text.length()) {	
			final String trailingText = text.substring(lastMatchEndPosition);
			canvas.drawText(trailingText, x, y - paint.ascent(), paint);
		}
	}
}
