/*
 * Wraps a danmaku surface view in a FrameLayout inset by top and bottom margins, and turns
 * DanmakuItem objects into library danmaku entries. Each entry gets a colour, padding, text size
 * and a start time relative to a time base. The library calls back into this object: b() sets the
 * prepared flag and notifies the PreparedListener, and a(long) records the time base. addDanmaku,
 * seekToStart and reset have no effect until the flag is set. Items are refused while the time
 * base is zero, and reset sets it back to zero, so adding stays blocked after a reset until a new
 * base arrives. Image items get a marker prefix that the EmotionRenderer singleton, initialised in
 * the constructor, strips when it draws them.
 */
package com.sina.sinavideo.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.e;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public final class DanmakuView implements master.flame.danmaku.a.c.a {
    
    public interface BitmapProvider {
        // null if no bitmap is available
        Bitmap getBitmap();
    }
    
    public interface PreparedListener {
        void onDanmakuPrepared();
    }
    
    /**
     * Palette cycled by nextColor for special items; colorIndex is the next slot to hand out.
     */
    private static final int[] colors = new int[] {
        0xfff57528, 0xff1bfbf8, 0xfff832be
    };
    private int colorIndex = 0;
    
    private Context context;
    private PreparedListener listener;
    private BitmapProvider bitmapProvider;
    private boolean prepared;
    
    public static final class DisplayConfig {
        public int topMargin;
        public int bottomMargin;
        public float textSize;
        public int padding;
    }
    private DisplayConfig config;
    
    private f danmakuView;
    private master.flame.danmaku.danmaku.a.a danmakuContext;
    private FrameLayout container;
    private long timeBase; // 0 if not set
    /**
     * Remembers the palette colour first handed to each colorKey, so later items with that key
     * reuse it instead of advancing the cycle.
     */
    private Map<String, Integer> colorByKey;
    private Map<String, List<c>> danmakuByImageUrl;
    private long currentTime;
    
    public DanmakuView(Context context, PreparedListener listener, DisplayConfig config) {
        Log.d("SinaDanmaku", "contruct SinaDanmaku");
        this.context = context;
        this.listener = listener;
        this.bitmapProvider = null;
        this.prepared = false;
        
        // A null config selects defaults converted from dp to pixels with the device density, e.g.
        // at density 2.0 the 19.2 dp text size becomes (int)(38.4 + 0.5) = 38 px.
        if (config == null) {
            this.config = new DisplayConfig();
            this.config.topMargin = getStatusBarHeight(this.context) + dpToPx(this.context, 44.5f);
            this.config.bottomMargin = dpToPx(this.context, 43.0f);
            this.config.textSize = dpToPx(this.context, 19.2f);
            this.config.padding = dpToPx(this.context, 1);  
        } else {
            this.config = config;
        }
     
        
        this.danmakuView = new DanmakuSurfaceView(this.context);
        // set margin
        this.container = new FrameLayout(this.context);
        // The margins are applied through these layout params, so the surface is inset by
        // config.topMargin and config.bottomMargin inside the container that getView returns.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = this.config.topMargin;
        lp.bottomMargin = this.config.bottomMargin;
        this.container.addView((View)this.danmakuView, lp);
        
        DanmakuGlobalConfig.a_4.a();
        // Colour assignments and pending image groups start empty for each instance, and the
        // palette restarts at its first colour.
        this.colorByKey = new ConcurrentHashMap<String, Integer>();
        this.colorIndex = 0;
        this.danmakuByImageUrl = new ConcurrentHashMap<String, List<c>>();
        
        if (this.danmakuView != null) {
             danmakuContext = new master.flame.danmaku.danmaku.a.a() {
                 @Override
                 protected final master.flame.danmaku.danmaku.model.android.b a() {
                     return new master.flame.danmaku.danmaku.model.android.b();
                 }
             };
            danmakuView.a(this);
            danmakuView.a(danmakuContext);
            danmakuView.c();
            // EmotionRenderer is a shared singleton, so every new DanmakuView runs its init again
            // with this context and provider.
            EmotionRenderer.getInstance().init(this.context, this.bitmapProvider);
        }
    }
    
    /**
     * Reads the platform status_bar_height dimension by reflection; if any step throws, it falls
     * back to 25 dp computed from densityDpi, e.g. 320 dpi gives 0.5 + 2 × 25 = 50.5, truncated to
     * 50 px.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        try { 
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");    
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimen).toString());    
            result = context.getResources().getDimensionPixelSize(resId);  
        } catch(Exception e){    
            result = (int) (0.5 + context.getResources().getDisplayMetrics().densityDpi / 160f * 25.0f);
        }
        return result;
    }
    
    /**
     * 获取弹幕控件的View
     * 
     * @return View控件
     */
    public View getView() {
        return this.container;
    }
    
    /**
     * 添加一条弹幕，只有弹幕控件准备好并且时间轴已设置后才能添加
     * 
     * @param item 弹幕对象
     * 
     */
    public synchronized void addDanmaku(DanmakuItem item) {
        // Both guards must pass: prepared is set in b() and timeBase in a(long); an item added
        // before either is logged and dropped.
        if (this.prepared && this.timeBase != 0) {
            c danmaku = master.flame.danmaku.danmaku.a.b.a(danmakuView.getWidth());
            danmaku.b_3 = item.text;
            danmaku.k = config.padding;
            // Start time is the item's absolute time minus the time base, clamped at zero, e.g.
            // timeMs 9500 with timeBase 10000 gives -500 and becomes 0.
            danmaku.a = item.timeMs - this.timeBase;
            if (danmaku.a < 0) {
                danmaku.a = 0;
            }
            danmaku.i = config.textSize;
            // type: 0: normal  1: special color  2: white, no image
            switch (item.type) {
            case 2:  // white, no image
                danmaku.l = 0;
                danmaku.u = Color.WHITE;
                danmaku.d = Color.WHITE;
                break;
            case 0: // normal
                danmaku.l = 1;
                danmaku.u = 0xff2a9ef9;
                danmaku.d = 0xff2a9ef9;
                break;
            case 1: // special
                danmaku.l = 1;
                // A null or empty colorKey takes the next palette colour without recording it, so
                // such items do not share a colour with each other.
                if (TextUtils.isEmpty(item.colorKey)) {
                    danmaku.u = nextColor();
                    danmaku.d = danmaku.u;
                } else {
                    // Only the first item of a key advances the palette and stores its colour;
                    // with three palette colours, a fourth new key wraps round to the first
                    // colour.
                    if (colorByKey.containsKey(item.colorKey)) {
                        danmaku.u = colorByKey.get(item.colorKey);
                        danmaku.d = danmaku.u;
                    } else {
                        danmaku.u = nextColor();
                        danmaku.d = danmaku.u;
                        colorByKey.put(item.colorKey, danmaku.u);
                    }
                }
                break;
            }
            danmaku.g_2 = 0x99000000;
            // image
            if (item.type != 2 && item.imageUrl != null) {
                danmaku.b_3 = "<##>" + danmaku.b_3;
                danmaku.k += 2;
                danmaku.v = item.imageUrl;
                if (this.bitmapProvider == null || this.bitmapProvider.getBitmap() == null) {
                    // Items are grouped by image URL while there is no provider or it has no bitmap
                    // yet.
                    if (danmakuByImageUrl.containsKey(item.imageUrl)) {
                        danmakuByImageUrl.get(item.imageUrl).add(danmaku);    
                    } else {
                        List<c> items = new ArrayList<c>();
                        items.add(danmaku);
                        danmakuByImageUrl.put(item.imageUrl, items);
                    }
                }
            }
            this.danmakuView.a(danmaku);
            Log.d("SinaDanmaku", "addDanmaku " + danmaku.b_3 + " msecs " + item.timeMs + " dtime " + danmaku.a + " dnow " + this.currentTime);
        } else {
            Log.e("SinaDanmaku", "not prepared");
        }
    }
    
    /**
     * Returns the colour at colorIndex, then advances the index and wraps it after the last slot,
     * giving the index sequence 0, 1, 2, 0 and so on.
     */
    private int nextColor() {
        int currentColor = DanmakuView.colors[this.colorIndex ++];
        if (this.colorIndex >= DanmakuView.colors.length) {
            this.colorIndex = 0;
        }
        return currentColor;
    }
    
    /**
     * 弹幕控件准备好了
     */
    @Override
    public void b() {
        Log.d("SinaDanmaku", "IDanmakuView prepared");
        // Setting prepared here unlocks addDanmaku, seekToStart and reset; the listener is
        // notified only after the library call that follows.
        this.prepared = true;
        this.danmakuView.f();
        if (this.listener != null) {
            this.listener.onDanmakuPrepared();
        }
    }

    @Override
    public void a(e timer) {
        // Stores the timer's value only for the addDanmaku log line; scheduling does not read it.
        this.currentTime = timer.a;
    }
    
   /**
     * 弹幕时间轴的基准时间改变
     */
    @Override
    public void a(long timeBase) {
        Log.d("SinaDanmaku", "timebaseChanged " + timeBase);
        // A zero value here blocks addDanmaku just as an unset base does.
        this.timeBase = timeBase;
    }

    /**
     * Seek到弹幕时间轴的开始，只有弹幕控件准备好后才生效
     */
    public void seekToStart() {
        if (this.prepared) {
            this.danmakuView.a(0L);
        }
    }
    
    /**
     * reset the danmaku
     */
    public void reset() {
        if (this.prepared) {
            // Clearing timeBase makes addDanmaku refuse items until the library reports a new base
            // through a(long).
            this.timeBase = 0;
            this.danmakuView.h();
            this.danmakuView.e();
        }
    }
    
    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 43 dp at density 1.5
        // is 64.5 + 0.5 = 65.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + .5f);
    }
}
