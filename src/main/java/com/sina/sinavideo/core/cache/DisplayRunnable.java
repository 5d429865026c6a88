/*
 * Packs a decoded bitmap, its target view and an optional source so that a pool thread can post it
 * to the main handler. When run, it shows the bitmap through the loader with fading enabled.
 */
package com.sina.sinavideo.core.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class DisplayRunnable implements Runnable {
	
	final ImageLoader loader;
    final ImageView view;
    final Bitmap bitmap;
    final ImageLoader.BitmapSource source;

    DisplayRunnable(ImageLoader loader, ImageView view, Bitmap bitmap,
    		ImageLoader.BitmapSource source) {
        this.loader = loader;
        this.view = view;
        this.bitmap = bitmap;
        this.source = source;
    }

    @Override
    public final void run() {
        loader.showBitmap(view, bitmap, true, source);
    }
}
