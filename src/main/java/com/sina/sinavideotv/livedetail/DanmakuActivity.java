/*
 * Plays a video while polling a chat channel and showing the returned messages as danmaku over it.
 * pollTask sends a request with the last sequence token. onDataReceived places each message at a
 * time offset from the response, saves the new token and the server's interval, and reschedules
 * pollTask. onDataFailed reschedules it with the current interval. One Handler runs all
 * scheduling, and each reschedule first removes pollTask so at most one poll stays queued.
 */
package com.sina.sinavideotv.livedetail;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sina.sinavideo.danmaku.DanmakuItem;
import com.sina.sinavideo.danmaku.DanmakuView;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideo.util.ProcessUtils;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.request.BaseRequestActivity;
import com.sina.sinavideotv.request.RequestCenter;

import java.util.List;

public class DanmakuActivity extends BaseRequestActivity {
    private DanmakuView danmakuView;
    private Handler handler;
    /**
     * Delay before the next poll; stays at 1500 ms until a response supplies its own interval.
     */
    private int refreshIntervalMs = 1500;
    private long lastRequestTime;
    private long lastResponseTime;
    /**
     * Token sent with each request; replaced by the seq of every successful response.
     */
    private String seqNumber = "0";

    /**
     * Polls only while the app is in the foreground. The next poll is scheduled from
     * onDataReceived or onDataFailed, so a request in flight leaves nothing pending here.
     */
    private Runnable pollTask = new Runnable() {
        
        @Override
        public void run() {
            if (ProcessUtils.isForeground(DanmakuActivity.this)) {
                lastRequestTime = System.currentTimeMillis();
                RequestCenter.getInstance().requestChatList("live_c_1691202", seqNumber, DanmakuActivity.this);   
                // The request reports its cache miss as a failure at once and the network result
                // follows, so the retry that onDataFailed queued for it is dropped.
                handler.removeCallbacks(pollTask);
            } else {
                // not in the foreground yet, try again later
                handler.postDelayed(pollTask, 1500);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.danmaku_activity);
        ViewGroup danmakuRoot = (ViewGroup) findViewById(R.id.tv_danmaku);
        VideoView videoView = (VideoView) findViewById(R.id.tv_videoview);
        String url = "http://203.0.113.18/edge.video.example/136674512.mp4?KID=demo,demo&Expires=1419004800&ssig=SSIG_PLACEHOLDER&wshc_tag=1&wsts_tag=549284e5&wsid_tag=3d8798da&wsiphost=ipdbm";
        videoView.setVideoPath(url);
        videoView.start();
        handler = new Handler();
        DanmakuView.DisplayConfig config = new DanmakuView.DisplayConfig();
        config.topMargin = 0;
        config.textSize = getResources().getDimension(R.dimen.tv_danmaku_textsize);
        Log.d("DanmakuActivity", "config.mTextSize " + config.textSize);
        danmakuView = new DanmakuView(this, null, config);
        danmakuRoot.addView(danmakuView.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any poll still queued from before the pause, so resuming starts a single loop
        // rather than a second one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(pollTask, 1500);
    }
    
    @Override
    public final void onDataReceived(VDRequestStruct struct) {
        if (struct.model instanceof ChatListData) {
            ChatListData chatListData = (ChatListData) struct.model;
            // Clamped to 1..30 seconds: an interval of 0 gives 1000 ms, 45 gives 30000 ms, and 5
            // gives 5000 ms.
            int sec = Math.min(Math.max(1, chatListData.mInterval), 30);
            refreshIntervalMs  = sec * 1000;
            lastResponseTime = System.currentTimeMillis();
            List<ChatItemData> list = chatListData.mChatList;
            final int size = list.size();
            Logger.log("DanmakuActivity", "chat size " + size);
            if (size != 0) {
                ChatItemData beginItem = list.get(0);
                ChatItemData endItem = list.get(size - 1);
                // Span of the batch, taken from the first and last items only, so the offsets
                // below count from the first item's time.
                long listTimeLength = endItem.mTime - beginItem.mTime;
                double ratio = 1;
                // A batch longer than the interval is squeezed to fit it. With a 10000 ms span and
                // a 5000 ms interval the ratio is 0.5, so a message 8000 ms after the first is
                // shown 4000 ms after the response.
                if (listTimeLength > refreshIntervalMs) {
                    ratio = (double)refreshIntervalMs / listTimeLength;
                    Log.d("DanmakuActivity", "danmaku time ratio " + ratio);
                }
                for (ChatItemData item : list) {
                    int offset = (int) ((item.mTime - beginItem.mTime) * ratio);
                    // Show times are anchored to when the response arrived, not to the messages'
                    // own clock, so the first message of each batch is scheduled for the response
                    // time.
                    long showTime = lastResponseTime + offset;
                    DanmakuItem danmakuItem = new DanmakuItem(item.mMsg, showTime, item.mPic, item.mUserId);
                    danmakuView.addDanmaku(danmakuItem);
                }
            }
            seqNumber = chatListData.mSeqNumber;
            // Removing first keeps a single pending poll even if an earlier one is still queued.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, refreshIntervalMs);
        }
    }

    @Override
    public final void onDataFailed() {
        // A failed poll is tried again after the interval.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, refreshIntervalMs);
    }

    @Override
    protected void onDestroy() {
        // Polling stops with the screen; BaseRequestActivity cancels a request still in flight.
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }
}
