/*
 * Loads images into ImageViews from a two-level memory cache, a disk cache and HTTP downloads, and
 * uses each view's tag as the URL that view currently wants. On the main thread, display() checks
 * memory first, then files a LoadRequest on a stack (newest first) or a FIFO queue. dispatchNext()
 * hands one request at a time to a HandlerThread, and workerIdle holds back the next hand-off
 * until that request's completion message returns. The worker thread decodes from disk; when that
 * yields nothing and the network is up, it submits an ImageTask to a bounded thread pool, which
 * downloads, stores to disk, decodes and posts a DisplayRunnable back. Bitmaps evicted from the
 * LRU cache move into a soft-reference map, and getCachedBitmap promotes them back. clear() stops
 * the worker, empties the queues, recycles cached bitmaps and drops the context, so the next
 * getInstance call builds a new loader.
 */
package com.sina.sinavideo.core.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.sinavideo.interfaces.http.RequestExecutor;
import com.sina.sinavideo.util.FileUtils;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideo.util.NetworkUtils;
import com.sina.sinavideo.util.toast.ToastHelper;
import com.sina.sinavideotv.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageLoader {
    /**
     * Singleton created on the main thread by getInstance(Context, RequestExecutor); getInstance()
     * returns null until then.
     */
    private static ImageLoader instance;

    /**
     * Has no methods; when the listener field is non-null, an animated showBitmap call leaves the
     * view unchanged.
     */
    public interface ImageLoadListener {
    }

    /**
     * bitmap获取接口
     */
    public interface BitmapSource {
        /**
         * Its result replaces the bitmap passed to showBitmap, so a source decides which image is
         * actually shown.
         */
        Bitmap getBitmap();

        /**
         * 该方法用于确认要替换的bitmap是否需要渐显效果。
         * 
         * @return true:不需要渐显效果 false:需要渐显效果
         */
        boolean shouldSkipFade();
    }

    private static final String TAG = "ImageLoader";

    /**
     * Application context rather than the caller's context; the worker thread uses it for the
     * network check, and clear() sets it to null.
     */
    private Context appContext;

    /**
     * Screen density, handed to the disk cache through setScale.
     */
    private float density;

    /**
     * Last-resort target width in resolveSize, used when the layout, the measured size and the max
     * width give nothing.
     */
    private int screenWidth;

    /**
     * Last-resort target height, used the same way as screenWidth.
     */
    private int screenHeight;

    /**
     * Used only by openStream to fetch the download stream.
     */
    private RequestExecutor httpClient;

    /**
     * Set by clear() before evictAll, so that entryRemoved recycles evicted bitmaps instead of
     * moving them to the soft cache.
     */
    private boolean cleared;

    private ThreadPoolExecutor executor;

    /**
     * Work queue of the pool, bounded at 20; the worker thread inspects and trims it directly
     * before it submits a task.
     */
    private BlockingQueue<Runnable> taskQueue;

    /**
     * Created on first use by dispatchNext; it runs on its own HandlerThread and handles one
     * LoadRequest per message.
     */
    private Handler workerHandler;

    /**
     * Main-thread handler that receives MESSAGE_LOAD_COMPLETE and frees the worker for the next
     * request.
     */
    private Handler resultHandler;

    /**
     * Pool threads post DisplayRunnables here; clear() sets it to null, so tasks that finish later
     * display nothing.
     */
    private Handler mainHandler;

    /**
     * Null when opening fails; display() and the worker then skip disk lookups.
     */
    private ImageDiskCache diskCache;

    /**
     * First-level LRU cache with a byte budget; its keys are the URL plus the size suffix from
     * sizeSuffix.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private ImageLoadListener listener;

    /**
     * Read once; it selects the memory cap and the byte-count method in sizeOf.
     */
    private final int sdkVersion;

    /**
     * 二级软引用缓存. Pool threads move evicted bitmaps into it while the main thread reads it, so
     * it is synchronized.
     */
    private Map<String, SoftReference<Bitmap>> softCache;

    /**
     * 使用堆栈存放请求，后请求的优先加载
     */
    private Stack<LoadRequest> pendingStack = new Stack<ImageLoader.LoadRequest>();
    /**
     * 使用队列存放请求，先请求的优先加载
     */
    private Queue<LoadRequest> pendingQueue = new LinkedList<ImageLoader.LoadRequest>();
    /**
     * 正在加载的请求
     */
    private Queue<LoadRequest> loadingQueue = new LinkedList<ImageLoader.LoadRequest>();

    /**
     * 下载线程状态
     */
    private boolean workerIdle = true;

    /**
     * True selects pendingStack and false selects pendingQueue; enqueue and dispatchNext both
     * branch on it, and switchToQueue only ever sets it to false.
     */
    private boolean useStack = true;

    /**
     * When false, the worker does not submit downloads and ImageTask does not open a stream; in
     * both cases the view's tag is cleared instead.
     */
    private boolean downloadEnabled = true;

    /**
     * Must run on the main thread, because the two Handlers built here without a Looper bind to
     * the calling thread's looper.
     */
    private ImageLoader(Context context, RequestExecutor httpClient) {
        appContext = context.getApplicationContext();

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Only one request is out with the worker at a time, so completion messages arrive in
        // dispatch order, and removing the head of loadingQueue pairs each message with its
        // request.
        resultHandler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                    case WorkerHandler.MESSAGE_LOAD_COMPLETE:
                        LoadRequest request = null;
                        try {
                            // An empty queue throws NoSuchElementException; it is caught, so the
                            // worker is still freed below.
                            request = loadingQueue.remove();
                        } catch (NoSuchElementException e) {
                            e.printStackTrace();
                        }
                        if (request != null) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (request.imageView == null) {
                                break;
                            }
                            // Shows the bitmap only if the view still wants this URL: a reused
                            // view carries a newer URL in its tag, so a stale result is dropped.
                            // Bitmaps decoded from disk show without a fade.
                            if (request.imageView.getTag() != null && request.url != null && bitmap != null
                                    && bitmap instanceof Bitmap
                                    && request.url.equals((String) (request.imageView.getTag()))) {
                                showBitmap(request.imageView, bitmap, false, request.callback);
                            }
                        }
                        break;
                    }
                }

                // Every handled message frees the worker, and dispatchNext then sends the next
                // pending request, if there is one.
                workerIdle = true;
                if (workerHandler != null) {
                    dispatchNext();
                }
            }
        };

        mainHandler = new Handler();
        this.httpClient = httpClient;
        // Capacity 20; the worker compares against the same number before it submits a task.
        taskQueue = new LinkedBlockingQueue<Runnable>(20);

        /**
         * 注意线程构造参数 ThreadPoolExecutor(int corePoolSize, int
         * maxPoolSize,long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable>
         * workQueue ,ThreadFactory factory, RejectedExecutionHandler
         * rejectedHandler)
         */
        executor = new ThreadPoolExecutor(4, 5, 1, TimeUnit.SECONDS, taskQueue, new ThreadFactory() {
            // Numbers the pool threads 1, 2, 3 and so on in their names.
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable r) {
                return new Thread(r, "ImageLoader #" + threadCount.getAndIncrement());
            }
        }, new ThreadPoolExecutor.DiscardOldestPolicy());

        sdkVersion = Build.VERSION.SDK_INT;

        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        Logger.info(TAG, "ImageLoader  =========== memClass = " + memClass);
        // Caps the memory class at 64 MB on API 12 and later and at 32 MB before that. For
        // example, memClass 128 on API 19 gives 64, and memClass 24 on API 8 stays 24.
        int max = memClass > (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 ? 64 : 32) ? (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 ? 64
                : 32)
                : memClass;
        // One eighth of the cap, in bytes: a cap of 64 gives 1024 × 1024 × 64 / 8 = 8,388,608
        // bytes.
        int cacheSize = 1024 * 1024 * max / 8;
        Logger.info(TAG, "ImageLoader  =========== cacheSize = " + cacheSize);

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected final int sizeOf(String key, Bitmap value) {
                // Sizes entries in bytes, so the LRU limit works as a byte budget.
                return ImageLoader.this.sizeOf(value);
            }

            @Override
            protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // After clear(), every removed bitmap is recycled at once rather than kept.
                if (cleared) {
                    if (oldValue != null) {
                        oldValue.recycle();
                    }
                    return;
                }
                // Evicted or replaced bitmaps move into the soft cache. This runs on whichever
                // thread touched the LRU, main or pool, which is why softCache is synchronized.
                if (!TextUtils.isEmpty(key)) {
                    try {
                        if (oldValue != null) {
                            softCache.put(key, new SoftReference<Bitmap>(oldValue));
                        } else {
                            SoftReference<Bitmap> remove = softCache.remove(key);
                            Bitmap bitmap = remove == null ? null : remove.get();

                            // 释放内容
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    } catch (final Exception e) {
                        Logger.error(TAG, "key = " + key + " - oldValue = " + oldValue, e);
                        e.printStackTrace();
                    }

                }
            }
        };
        // Access-ordered map, so the eldest entry is the one read least recently; once the map
        // passes 30 entries, that entry is dropped and a garbage collection is requested.
        softCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(15, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(
                    @SuppressWarnings("rawtypes") java.util.Map.Entry eldest) {
                boolean full = false;
                if (size() > 30) {
                    System.gc();
                    full = true;
                }
                return full;
            }
        });
        diskCache = ImageDiskCache.open(appContext, FileUtils.useExternalCache());
        Logger.info(TAG, "mDensity = " + density + " -- mDiskCache == " + diskCache);
        // Without a disk cache, a toast tells the user that images cannot load; loading continues
        // from memory only.
        if (diskCache == null) {
            ToastHelper.getExistingInstance().show("sdcard已写保护,图片无法加载！");
        } else {
            diskCache.setScale(density);
        }
    }

    /**
     * Synchronized and restricted to the main thread because the constructor creates main-thread
     * Handlers. While a live instance exists, the arguments of later calls are ignored.
     */
    public synchronized static ImageLoader getInstance(Context context, RequestExecutor httpClient) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        // A cleared loader has dropped its context, so it is built anew.
        if (instance == null || instance.appContext == null) {
            instance = new ImageLoader(context, httpClient);
        }
        return instance;
    }

    /**
     * Returns the current instance without creating one. It returns null before the first
     * getInstance(Context, RequestExecutor) call and still returns the cleared loader after
     * clear().
     */
    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Main thread only. A view whose tag already equals url is skipped, so repeated calls with the
     * same view and URL do nothing. Otherwise the view gets the transparent placeholder, its tag
     * becomes url, and the bitmap comes from memory or from a queued LoadRequest.
     */
    public final void display(ImageView imageView, String url) {
        String localPath = null;
        if (imageView == null || (imageView.getTag() != null && imageView.getTag().toString().equals(url))) {
            return;
        }
        
        if (TextUtils.isEmpty(localPath)) {
        	// Loading the placeholder can throw OutOfMemoryError; it is caught, so the load itself
        	// still goes ahead.
        	try {
        		imageView.setImageResource(R.drawable.tv_main_transparent_bg);
        	}catch (OutOfMemoryError error){
        		error.printStackTrace();
        	}
        	
        } else {
            Bitmap bm;
            if ((bm = getCachedBitmap(localPath)) != null) {
                imageView.setImageBitmap(bm);
            } else {
            	try {
            		imageView.setImageResource(R.drawable.tv_main_transparent_bg);
            	}catch (OutOfMemoryError error){
            		error.printStackTrace();
            	}
            }
        }

        // The tag marks the view's wanted URL; the main thread, the worker and the pool all
        // compare against it to drop stale results.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)){
        	return;
        }
    	// Anything not starting with "http" is treated as a local file path, which is read from
    	// disk and never downloaded.
    	boolean localOnly = !url.startsWith("http");
    	int width = -1;
        int height = -1;
        // Only local images get a target size. Remote ones keep -1, which gives an empty suffix,
        // so their cache key is the bare URL.
        if (localOnly) {
            ViewGroup.LayoutParams parms = imageView.getLayoutParams();
            width = resolveSize(imageView, parms.width, true);
            height = resolveSize(imageView, parms.height, false);
        }
        
        // Key example: a local path shown in a 200×150 view looks up path + "_200_150"; a remote
        // URL looks up the URL itself.
        Bitmap bitmap = getCachedBitmap(url + sizeSuffix(width, height));

        if (bitmap != null) {
            showBitmap(imageView, bitmap, false, null);
        } else {
        	if (localOnly) {
        		localPath = url;
        	}else if (diskCache != null) {
                File file = diskCache.getFile(url);
                if (file != null) {
                    localPath = file.getAbsolutePath();
                }
            }
        	
            if (localPath != null) {
                enqueue(new LoadRequest(imageView, url, localPath, width, height, localOnly));
            }
        }
    }

    /**
     * 图片下载入口,将下载请求添加到下载请求队列中或者堆栈中，堆栈和队列各有优缺点 <br>
     * <b>堆栈:</b>后请求的优先完成，可以优先完成屏幕中最后刷新出来的图片<br>
     * <b>队列:</b>先请求的优先加入线程池，可以优先显示屏幕顶部的图片
     * 
     * @param request
     *            图片加载请求
     */
    private void enqueue(LoadRequest request) {
        Iterator<LoadRequest> iterator = null;
        if (useStack) {
            iterator = pendingStack.iterator();
        } else {
            iterator = pendingQueue.iterator();
        }

        // 判断是否是图片预加载请求
        boolean noView = request.imageView == null;
        // Drops pending requests that this one supersedes: for a request without a view, those
        // with the same URL; otherwise, those for the same view. For example, display(v, A) then
        // display(v, B) before dispatch leaves only B pending, though a request already with the
        // worker is not touched.
        while (iterator.hasNext()) {
            if (noView) {
                // 如果是预加载请求，则判断该url是否已被预加载过
                LoadRequest loadRequest = iterator.next();
                if (request.url.equals(loadRequest.url)) {
                    iterator.remove();
                }
            } else {
                // 不是预加载请求
                // 如果有这个imageView,视图复用情况下只需要保留最新的一个请求
                LoadRequest loadRequest = iterator.next();
                if (loadRequest.imageView == request.imageView) {
                    iterator.remove();
                }
            }
        }

        // 将request加入等待队列
        if (useStack) {
            pendingStack.push(request);
        } else {
            pendingQueue.add(request);
        }

        // 检查下载线程是否闲置？
        dispatchNext();
    }

    /**
     * 调用工作线程的分发请求方法对请求进行调度：<br>
     * 第一次会初始化工作线程的handler<br>
     * 检查线程状态，如果空闲则让其工作
     */
    private void dispatchNext() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("ImageLoader");
            thread.start();
            workerHandler = new WorkerHandler(thread.getLooper());
        }
        // workerIdle is set back to true only by resultHandler, so each dispatch waits for the
        // previous MESSAGE_LOAD_COMPLETE.
        if (workerIdle) {
            LoadRequest loadrequest = null;
            if (!useStack) {
                loadrequest = pendingQueue.poll();
            } else {
                if (pendingStack.size() > 0) {
                    loadrequest = pendingStack.pop();
                }
            }
            if (loadrequest != null) {
                Message message = workerHandler.obtainMessage(WorkerHandler.MESSAGE_LOAD_IMAGE, loadrequest);
                workerHandler.sendMessage(message);
                workerIdle = false;
                // Recorded in dispatch order so that resultHandler can pair the completion message
                // with this request.
                loadingQueue.add(loadrequest);
            }
        }
    }

    /**
     * 显示bitmap,具有bitmap替换动画
     */
    final void showBitmap(ImageView view, Bitmap bitmap, boolean animate, BitmapSource callback) {
        // 获取bitmap源
        boolean callbackskipFade = false;
        if (callback != null) {
            bitmap = callback.getBitmap();

            // 判断动画特效模式
            callbackskipFade = callback.shouldSkipFade();
        }
        if (!animate || callbackskipFade) {
            view.setImageBitmap(bitmap);
        } else if (listener != null) {
            // 设置了监听器时不在此显示
        } else {

            // Cross-fades from transparent to the bitmap over 300 ms; cross-fade mode also fades
            // the transparent layer out.
            @SuppressWarnings("deprecation")
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(bitmap) });
            transition.setCrossFadeEnabled(true);
            view.setImageDrawable(transition);
            transition.startTransition(300);
        }
    }

    /**
     * Rethrows every exception unchanged, so that the catch blocks in ImageTask.run can tell
     * unknown hosts and timeouts apart from other failures.
     */
    private InputStream openStream(String url) throws Exception {
        try {
            return httpClient.fetch(url).getEntity().getContent();
        } catch (UnknownHostException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Byte size of a bitmap. getByteCount exists only from API 12, so earlier versions use row
     * bytes × height; for example, 100 rows of 400 bytes give 40,000.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public final int sizeOf(Bitmap value) {
        return sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getByteCount() : value.getRowBytes()
                * value.getHeight();
    }

    /**
     * Queues a quit message for the worker looper and then removes the pending load messages, so
     * the quit is handled next. Setting cleared before evictAll makes every evicted bitmap get
     * recycled rather than moved to the soft cache. The soft-cache bitmaps are recycled while
     * holding the map's lock, because iterating a synchronized map requires manual locking.
     * Nulling appContext tells getInstance to build a new loader.
     */
    public final void clear() {
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(WorkerHandler.MESSAGE_QUIT);
            workerHandler.removeMessages(WorkerHandler.MESSAGE_LOAD_IMAGE);
            resultHandler.removeMessages(WorkerHandler.MESSAGE_LOAD_COMPLETE);
        }
        mainHandler = null;
        taskQueue.clear();
        loadingQueue.clear();
        pendingStack.clear();
        pendingQueue.clear();

        if (bitmapCache != null) {
            cleared = true;
            bitmapCache.evictAll();
        }
        if (softCache != null) {
            try {
                synchronized (softCache) {
                    for (Map.Entry<String, SoftReference<Bitmap>> entry : softCache.entrySet()) {
                        Bitmap bitmap = entry.getValue().get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            } catch (final Exception e) {
                Logger.error(TAG, "ImageLoader had exception!", e);
            }
            try {
                softCache.clear();
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
        appContext = null;
    }

    /**
     * Checks the LRU first and then the soft cache. A live soft entry is promoted back into the
     * LRU, which may push other entries out into the soft map, and is removed from the soft map; a
     * collected entry is simply removed. Returns null when neither cache has the key.
     */
    private Bitmap getCachedBitmap(String key) {
        // 从缓存中取出bitmap
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null && softCache.size() > 0) {
            SoftReference<Bitmap> refer = softCache.get(key);
            if (refer != null) {
                bitmap = refer.get();
                if (bitmap == null) {
                    softCache.remove(key);
                } else {
                    // 将cache放到一级缓存中
                    bitmapCache.put(key, bitmap);
                    softCache.remove(key);
                }
            }
        }
        return bitmap;
    }

    /**
     * 下载异步线程对象
     * 
     */
    public final class ImageTask implements Runnable {
        private LoadRequest request;

        public ImageTask(LoadRequest request) {
            this.request = request;
        }

        /**
         * Hash of the URL, so two tasks for the same URL get the same hash; taskQueue.contains
         * relies on this to find a task already queued.
         */
        @Override
        public final int hashCode() {
            int hashcode = 0;
            try {
                if (request != null && request.url != null) {
                    hashcode = request.url.hashCode();
                } else {
                    hashcode = super.hashCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(TAG, "hashCode === has exception!", e);
                hashcode = 0;
                try {
                    hashcode = super.hashCode();
                } catch (Exception ignored) {
                }
            }

            return hashcode;
        }

        @Override
        public final boolean equals(Object o) {
            boolean flag = false;
            if (o != null && hashCode() == o.hashCode()) {
                flag = true;
                return flag;
            }
            return flag;
        }

        @Override
        public final void run() {
            Bitmap bitmap = null;
            // Lowers the pool thread to background priority so decoding competes less with the UI.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String url = request.url;

            try {
                InputStream stream = null;

                if (downloadEnabled) {
                    stream = openStream(url);
                } else {
                    // 释放对该requst请求的持有,避免内存泄露
                    if (request.imageView != null) {
                        if (url.equals((String) (request.imageView.getTag()))) {
                            request.imageView.setTag(null);
                        }
                    }
                }

                // 直接读取流到缓冲区,压缩bitmap并返回
                if (stream != null) {
                    String key;
                    String file;

                    if (request.saveToDisk) {
                    	// 是否根据view的宽高进行压缩
                        if (request.targetWidth > 0 && request.targetHeight > 0) {
                            String sizeSuffix = sizeSuffix(request.targetWidth, request.targetHeight);

                            // 同样那个url压缩出的bitmap不同
                            key = url + sizeSuffix;
                            try {
                                // 重命名压缩后的文件,用于做文件缓存
                                file = diskCache.getFile(key).getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = request.filePath + sizeSuffix;
                            }
                        } else {
                            key = url;
                            file = request.filePath;
                        }

                        // 将图片抓入到磁盘缓存
                        diskCache.put(key, stream, file);

                        // 从磁盘缓存中读取压缩bitmap
                        if (request.targetWidth > 0 && request.targetHeight > 0) {

                            bitmap = diskCache.getBitmap(key, file, request.targetWidth, request.targetHeight);
                        } else {

                            // An unsized request is decoded at the view's resolved size when it
                            // has a view, and at full size otherwise.
                            ImageView view = request.imageView;
                            if (view != null) {
                                ViewGroup.LayoutParams parms = view.getLayoutParams();

                                bitmap = diskCache.getBitmap(key, file,
                                        resolveSize(view, parms.width, true),
                                        resolveSize(view, parms.height, false));
                            } else {
                                bitmap = diskCache.getBitmap(key, file);
                            }
                        }
                    }
                    // 不需要保存到磁盘
                    else {
                    	// 是否根据view的宽高进行压缩
                        if (request.targetWidth > 0 && request.targetHeight > 0) {
                            String sizeSuffix = sizeSuffix(request.targetWidth, request.targetHeight);
                            key = url + sizeSuffix;
                            bitmap = ImageDiskCache.decodeStream(stream, request.targetWidth, request.targetHeight);
                        } else {
                            ImageView view = request.imageView;

                            if (view != null) {
                                ViewGroup.LayoutParams parms = view.getLayoutParams();

                                bitmap = ImageDiskCache.decodeStream(stream,
                                        resolveSize(view, parms.width, true),
                                        resolveSize(view, parms.height, false));
                            } else {
                                bitmap = ImageDiskCache.decodeStream(stream, -1, -1);
                            }
                            key = url;
                        }
                    }
                    if (bitmap != null && key != null) {
                        // 分别设置缓存区
                    	bitmapCache.put(key, bitmap);

                    } 
                }
            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException 应该是断网了 = " + url);
                if (request.imageView != null) {
                    if (url.equals((String) (request.imageView.getTag()))) {
                        request.imageView.setTag(null);
                    }
                }
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                Logger.info(TAG, "SocketTimeoutException 读流超时 = " + url);
                if (request.imageView != null) {
                    if (url.equals((String) (request.imageView.getTag()))) {
                        request.imageView.setTag(null);
                    }
                }
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                if (request.imageView != null) {
                    if (url.equals((String) (request.imageView.getTag()))) {
                        request.imageView.setTag(null);
                    }
                }
                error.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception 其他异常 = " + url);
                if (request.imageView != null) {
                    if (url.equals((String) (request.imageView.getTag()))) {
                        request.imageView.setTag(null);
                    }
                }
                e.printStackTrace();
            }

            if (request.imageView != null) {
            	// 判断是否要显示图片
                if (bitmap != null && url.equals((String) request.imageView.getTag())) {
                    // This is the only display path for downloads: the worker's completion message
                    // for such a request carries a null bitmap, which resultHandler ignores.
                    if (mainHandler != null) {
                        mainHandler.post(new DisplayRunnable(ImageLoader.this, request.imageView, bitmap,
                                request.callback));
                    }

                }
            }

        }

        /**
         * 释放对LoadRequst的持有,防止view被内存泄露
         */
        public final void cancel() {
            if (request != null) {
                if (request.imageView != null) {
                    if (request.url.equals((String) (request.imageView.getTag()))) {
                        request.imageView.setTag(null);
                    }
                }
                request = null;
            }
        }
    }

    /**
     * 下载请求实体类,封装了图片相关的所有信息
     * 
     */
    final class LoadRequest {
        String url;
        ImageView imageView;
        String filePath;
        int targetWidth = 0;
        int targetHeight = 0;
        int placeholderId;
        long timestamp = -1;
        BitmapSource callback = null;
        boolean saveToDisk = true;
        /**
         * 是否只从本地加载图片
         */
        boolean localOnly = false;

        /**
         * This constructor always sets saveToDisk to true and callback to null.
         */
        LoadRequest(ImageView imageView, String url, String filePath, int width, int height, boolean localOnly) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.placeholderId = R.drawable.tv_main_transparent_bg;
            this.targetWidth = width;
            this.targetHeight = height;
            this.timestamp = -1;
            this.callback = null;
            this.saveToDisk = true;
            this.localOnly = localOnly;
        }
    }

    /**
     * Runs on the single HandlerThread. For each MESSAGE_LOAD_IMAGE it loads from disk or hands
     * the request to the pool, then replies with MESSAGE_LOAD_COMPLETE so that the main thread can
     * dispatch the next request.
     */
    final class WorkerHandler extends Handler {
        static final int MESSAGE_LOAD_IMAGE = 1;
        static final int MESSAGE_LOAD_COMPLETE = 2;
        static final int MESSAGE_QUIT = 3;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
            case MESSAGE_LOAD_IMAGE:
                Bitmap bitmap = null;

                if (msg.obj != null && msg.obj instanceof LoadRequest) {
                    LoadRequest request = (LoadRequest) msg.obj;
                    String url = request.url;
                    if (url == null) {
                        break;
                    }
                    int width = request.targetWidth;
                    int height = request.targetHeight;
                    String sizeSuffix = sizeSuffix(width, height);

                    // Tries the disk first: a sized request reads the url + suffix entry and any
                    // other request reads the bare URL, both from request.filePath.
                    if (diskCache != null) {
                        if (width > 0 && height > 0) {
                            bitmap = diskCache.getBitmap(url + sizeSuffix, request.filePath, width, height);
                        } else {
                        	bitmap = diskCache.getBitmap(url, request.filePath);
                        }
                    }

                    // A disk hit goes into the LRU unless the key is already there, and it is
                    // returned in the completion message, where resultHandler shows it without a
                    // fade.
                    if (bitmap != null) {
                        if (bitmapCache.get(url + sizeSuffix) == null) {
                            // 分别设置缓存区
                        	bitmapCache.put(url + sizeSuffix, bitmap);
                        }

                    } else if (request.localOnly
                            || !NetworkUtils.isNetworkAvailable(appContext)) {

                        if (request.imageView != null) {
                            if (url.equals((String) (request.imageView.getTag()))) {
                                request.imageView.setTag(null);
                            }
                        }
                    } else if (downloadEnabled) {
                        ImageTask task = new ImageTask(request);
                        // When the task queue is full and a task for the same URL is already
                        // waiting, this request only sends its completion; the break skips the
                        // reply at the end of the case, so only one reply goes out. Otherwise the
                        // oldest queued task is removed and cancelled to make room.
                        if (taskQueue.size() >= 20) {
                            if (taskQueue.contains(task)) {
                            	if (resultHandler != null) {
                            		Message message = resultHandler.obtainMessage(
                            				ImageLoader.WorkerHandler.MESSAGE_LOAD_COMPLETE, null);

                            		resultHandler.sendMessage(message);
                            	}
                                break;
                            } else {
                                ImageTask oldtask = (ImageTask) taskQueue.remove();
                                oldtask.cancel();
                            }
                        }
                        executor.execute(task);
                    } else {
                        if (request.imageView != null) {
                            if (url.equals((String) (request.imageView.getTag()))) {
                                request.imageView.setTag(null);
                            }
                        }
                    }
                }
                // A download request replies with a null bitmap here; its image arrives later
                // through DisplayRunnable.
                if (resultHandler != null) {
                    Message message = resultHandler.obtainMessage(ImageLoader.WorkerHandler.MESSAGE_LOAD_COMPLETE,
                            bitmap);

                    resultHandler.sendMessage(message);
                }
                break;
            case MESSAGE_QUIT:
                // Ends the HandlerThread's loop; messages still queued are not handled.
                Looper.myLooper().quit();
                break;
            default:
                break;
            }

        }
    }

    /**
     * 计算view的宽或高
     */
    private int resolveSize(ImageView view, int value, boolean widthWanted) {
        int size = value == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 :
                widthWanted ? view.getWidth() : view.getHeight();
        if (size <= 0) {
            size = value;
        }
        if (size <= 0) {
            String fieldName = widthWanted ? "mMaxWidth" : "mMaxHeight";
            size = readMaxDimension(view, fieldName);
        }
        if (size <= 0) {
            size = widthWanted ? screenWidth : screenHeight;
        }

        return size;
    }

    /**
     * Returns 0 when the field is missing or cannot be read, or when its value is not positive or
     * is Integer.MAX_VALUE, which is treated as no limit.
     */
    private static int readMaxDimension(Object imageView, String fieldName) {
        try {
            Field f = ImageView.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            int fieldValue = (Integer) f.get(imageView);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns an empty string unless both sides are positive; for example, 200 and 150 give
     * "_200_150".
     */
    private static String sizeSuffix(int width, int height) {
        return width > 0 && height > 0 ? "_" + width + "_" + height : "";
    }

    /**
     * Later enqueues and dispatches use the FIFO queue; requests already on the stack are not
     * moved into it.
     */
    public final void switchToQueue() {
        useStack = false;
    }

}
