/*
 * Turns player callbacks into statistics log lines. reportEvent, reportPerformance and reportError
 * each read media info and timing fields from the PlayerController singleton, pick a StatisticUtil
 * builder by the integer code they receive, and write the built line through a LogWriter. start
 * must run first, because it creates the writer and the heartbeat handler and initializes
 * StatisticUtil; until then logger is null and every report writes nothing. A pause stores its
 * wall-clock time and position so that the next resume can report how long it lasted. For live
 * items, a first frame starts a self-rescheduling heartbeat, which a stop or the next item's play
 * start cancels.
 */
package com.sina.sinavideo.sdk.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sina.sinavideo.coreplayer.helper.CorePlayerHelper;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.model.PlaybackState;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.utils.SdkLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class StatisticReporter implements SdkLogger.LogDelegate {

    /**
     * Null until start runs; every write below checks it, so reports made before start are
     * dropped.
     */
    private LogWriter logger = null;
    /**
     * Wall-clock ms of the last pause, or 0 when no pause is waiting. Case 4 of reportEvent reads
     * 0 as a resume with no pause before it.
     */
    private long pauseTime = 0;
    /**
     * Playback position in ms at that pause, reported as bt on the next resume.
     */
    private long pausePosition = 0;

    /**
     * Created in start and used only behind a logger null check, which also means start has
     * already run.
     */
    private HeartBeatHandler heartBeatHandler = null;

    private final String DateTimeFormatString = "yyyy-MM-dd HH:mm:ss.SSS";
    private final String TimeFormatString = "HH:mm:ss";
    /**
     * Shared by formatTime, which resets its pattern on each call. It formats in the device's
     * default time zone, and two threads must not use it at once.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeFormatString, Locale.CHINA);
    /** Formats a playback position in UTC, so 83000 ms reads 00:01:23 in any time zone. */
    private SimpleDateFormat positionFormat = new SimpleDateFormat(TimeFormatString, Locale.CHINA);

    {
        // Without this, 83000 ms on a device at UTC+8 would read 08:01:23 instead of 00:01:23.
        positionFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds the
     * heartbeat handler to the calling thread's Looper. Calling it again replaces the writer and
     * handler fields.
     */
    public final void start(Context context) {
        logger = new LogWriter(context);
        PlayerController.getInstance().logDispatcher.addLogWriter(logger); //监听
        heartBeatHandler = new HeartBeatHandler(this);
        // LogConfig.deviceId becomes the device part of every line's sid; init turns an empty one
        // into -1.
        StatisticUtil.init(context, LogConfig.deviceId);
    }

    /**
     * Dispatches on the event code; codes 5, 9, 10 and 11, and any code without a case, write
     * nothing. In cases 1, 2, 3, 4 and 6, reading a field of a null media info throws inside the
     * try, which only prints the exception, so no line is written.
     */
    @Override
    public final void reportEvent(int eventType) {
        PlayerEvent mediaInfo = PlayerController.getInstance().getMediaInfo();

        switch (eventType) {
            case 1: {
                try {
                    if (logger != null) {
                        logger.write(
                                StatisticUtil.buildPlayLog(mediaInfo.videoId, mediaInfo.title, mediaInfo.playUrl)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                try {
                    if (logger != null) {
                        // Playback ends here, and so do the live heartbeats.
                        heartBeatHandler.removeMessages(5);
                        logger.write(
                                StatisticUtil.buildStopLog(mediaInfo.videoId,
                                        PlayerController.getInstance().currentTime)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3: {
                try {
                    if (logger != null) {
                        // For live items ct is the wall-clock time of day from formatTime.
                        // Otherwise it is the position as HH:mm:ss, e.g. 83000 ms gives 00:01:23.
                        String ct = mediaInfo.isLive ? formatTime(System.currentTimeMillis(), false) : positionFormat.format(new Date(mediaInfo.currentTime));//当前时间
                        // Kept for the next resume: together they give the pause length and the
                        // position playback resumed from.
                        pauseTime = System.currentTimeMillis();
                        pausePosition = mediaInfo.currentTime;
                        logger.write(
                                StatisticUtil.buildPauseLog(mediaInfo.videoId, ct)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 4: {//主要对应的暂停性能
                try {
                    // Zero means no pause has been recorded since the last resume, so there is no
                    // length to report and the core player helper is told instead.
                    if (pauseTime == 0) {     //需要测试
                        CorePlayerHelper.onResumeWithoutPause();
                    } else {
                        // Whole seconds paused, rounded down: a pause at 10000 ms and a resume at
                        // 14500 ms give 4500 ms, so pt is 4.
                        String pt = String
                                .valueOf((System.currentTimeMillis() - pauseTime) / 1000);
                        if (logger != null) {
                            logger.write(
                                    StatisticUtil.buildResumeLog(mediaInfo.videoId,
                                            pausePosition + "", pt)
                            );
                        }
                        // The pause is used up, so a resume without a new pause takes the path above.
                        pauseTime = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 6: {
                try {
                    // Runs before any write, and even without a writer. The base info, module
                    // start and play lines below, and every later line, then carry the new sid
                    // until the next item.
                    StatisticUtil.refreshSessionTime();
                    if (logger != null) {
                        // A new item ends the last one's live heartbeats; a live first frame
                        // starts them again.
                        heartBeatHandler.removeMessages(5);
                        String nst = mediaInfo.isLive ? "live" : "nolive";
                        // Three lines go out in this order: base info with nst, module start with
                        // the controller's plc, then play.
                        logger.write(
                                StatisticUtil.buildBaseInfoLog(mediaInfo.videoId,
                                        nst)
                        );
                        logger.write(StatisticUtil
                                .buildModuleStartLog(PlayerController.getInstance().getPlc()));
                        logger.write(
                                StatisticUtil.buildPlayLog(mediaInfo.videoId,
                                        PlayerController.getInstance().getMediaInfo().title, PlayerController.getInstance().getMediaInfo().playUrl)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 8: {
                if (logger != null && mediaInfo != null) {
                    // drf：拖动前位置 drt：拖动后位置
                    long currentTime = PlayerController.getInstance().getMediaInfo().currentTime;
                    // Both positions become whole seconds, e.g. 83500 ms gives drf 83.
                    String drf = currentTime / 1000 + "";//拖动前位置
                    // The controller's currentTime must be a string of milliseconds here. This
                    // case has no try, so a value Long.parseLong cannot read throws
                    // NumberFormatException out of reportEvent.
                    String drt = Long.parseLong(PlayerController.getInstance().currentTime) / 1000 + "";
                    logger.write(StatisticUtil.buildDragLog(mediaInfo.videoId, drf, drt));

                }
            }
            break;
            // Accepted codes that write nothing.
            case 5:
            case 9:
            case 10:
            case 11:
                break;

            // Codes 12 and 13 differ only in entb, 0 and 1; both send the wall-clock ms as entid.
            case 12:
                if (logger != null && mediaInfo != null) {
                    String currentTime = String.valueOf(System.currentTimeMillis());
                    logger.write(StatisticUtil.buildBackgroundLog(mediaInfo.videoId, 0, currentTime));
                }
                break;
            case 13:
                if (logger != null && mediaInfo != null) {
                    String currentTime = String.valueOf(System.currentTimeMillis());
                    logger.write(StatisticUtil.buildBackgroundLog(mediaInfo.videoId, 1, currentTime));
                }
                break;
        }
    }

    /**
     * Handles performance codes 1, 2, 3 and 6; any other code writes nothing. The whole switch
     * shares one try, so an exception in any builder is printed and that line is lost.
     */
    @Override
    public final void reportPerformance(int eventType) {
        // Performance events need both media info and playback state. If either is missing, the
        // event is dropped without a log line.
        PlayerEvent mediaInfo = PlayerController.getInstance().getMediaInfo();
        PlaybackState playbackState = PlayerController.getInstance().getPlaybackState();
        if (mediaInfo == null || playbackState == null) {
            return;
        }
        try {
            switch (eventType) {
                case 1: {
                    if (logger != null) {
                        // Live items report the time of day and tt 0. On-demand items report the
                        // position in ms as ct and in whole seconds as tt, e.g. 83500 gives ct
                        // 83500 and tt 83.
                        String ct = mediaInfo.isLive ? formatTime(System.currentTimeMillis(), false) : mediaInfo.currentTime + "";
                        String tt = mediaInfo.isLive ? "0" : mediaInfo.currentTime / 1000 + "";//做直播的时候确认
                        String qual = PlayerController.getInstance().quality;
                        // eid is the wall-clock time with date and milliseconds, from the same
                        // shared formatter.
                        String eid = formatTime(System.currentTimeMillis(), true);
                        logger.write(
                                StatisticUtil.buildBufferEmptyStartLog(mediaInfo.videoId,
                                        ct, tt, qual, eid)
                        );
                    }
                }
                break;
                case 2: {
                    if (logger != null) {
                        String ct = mediaInfo.isLive ? formatTime(System.currentTimeMillis(), false) : mediaInfo.currentTime + "";
                        String tt = mediaInfo.isLive ? "0" : mediaInfo.currentTime / 1000 + "";//做直播的时候确认
                        String qual = PlayerController.getInstance().quality;
                        String eid = formatTime(System.currentTimeMillis(), true);
                        // Stall length in ms since the controller's bufferStartTime; 1200 ms after
                        // it, tdiff is 1200.
                        String tdiff = System.currentTimeMillis() - PlayerController.getInstance().bufferStartTime + "";
                        logger.write(
                                StatisticUtil.buildBufferEmptyEndLog(mediaInfo.videoId,
                                        ct, tt, qual, eid, tdiff)
                        );
                    }
                }
                break;
                case 6: {
                    if (logger != null) {
                        String tt = mediaInfo.isLive ? "0" : mediaInfo.currentTime / 1000 + "";//做直播的时候确认
                        logger.write(StatisticUtil.buildFirstFrameLog(mediaInfo.videoId, tt,
                                PlayerController.getInstance().lst, PlayerController.getInstance().srt,
                                PlayerController.getInstance().bft));
                        if (mediaInfo.isLive) {//直播
                            // Removing first keeps a single heartbeat chain even if a first frame
                            // arrives twice. The immediate send posts the first heartbeat at once,
                            // and handleMessage schedules the rest.
                            heartBeatHandler.removeMessages(5);
                            heartBeatHandler.sendEmptyMessage(5);
                        }
                    }
                }
                break;
                case 3: {
                    if (logger != null) {
                        // Prepare time in fractional seconds: 1500 ms after prepareStartTime gives
                        // 1.5.
                        String prt = String.valueOf(((double) System.currentTimeMillis() - PlayerController.getInstance().prepareStartTime) / 1000.0);
                        logger.write(StatisticUtil.buildPreTimeLog(mediaInfo.videoId, prt));
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 1 to 4 each map to one failure builder; any other code writes nothing. Code 3 also
     * sends the media info's urlList.
     */
    @Override
    public final void reportError(int errorCode) {
        // Like reportPerformance, a missing media info or playback state drops the error report.
        PlayerEvent mediaInfo = PlayerController.getInstance().getMediaInfo();
        PlaybackState playbackState = PlayerController.getInstance().getPlaybackState();
        if (mediaInfo == null || playbackState == null) {
            return;
        }
        try {
            if (errorCode == 1) {
                if (logger != null) {
                    logger.write(StatisticUtil.buildFailLog(mediaInfo.videoId));
                }
            } else if (errorCode == 2) {
                if (logger != null) {
                    logger.write(StatisticUtil.buildM3u8ParseFailLog(mediaInfo.videoId));
                }
            } else if (errorCode == 4) {
                if (logger != null) {
                    logger.write(StatisticUtil.buildNoContentFailLog(mediaInfo.videoId));
                }
            } else if (errorCode == 3) {
                //拼接真实mp4地址失败
                if (logger != null) {
                    // Joins urlList with || and trims the trailing separator: a and b give a||b||
                    // and then a||b. An empty list stays empty, which urlEncode turns into null,
                    // so extend reads null.
                    StringBuilder trackUrlList = new StringBuilder();
                    for (String url : PlayerController.getInstance().getMediaInfo().urlList) {
                        trackUrlList.append(url).append("||");
                    }
                    if (trackUrlList.length() > 2) {
                        trackUrlList.setLength(trackUrlList.length() - 2);
                    }
                    logger.write(StatisticUtil.buildRealMp4FailLog(mediaInfo.videoId, trackUrlList.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and holding the reporter only through a WeakReference, so heartbeat messages waiting
     * in the queue do not keep the reporter reachable.
     */
    private static final class HeartBeatHandler extends Handler {
        WeakReference<StatisticReporter> owner = null;

        public HeartBeatHandler(StatisticReporter owner) {
            this.owner = new WeakReference<StatisticReporter>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only what 5, the heartbeat, is handled; reportEvent and reportPerformance remove and
            // post that same code.
            switch (msg.what) {
                case 5: {
                    StatisticReporter reporter = owner.get();
                    // A collected reporter has no writer left: its heartbeats end.
                    if (reporter == null) {
                        break;
                    }
                    if (reporter.logger != null &&
                            PlayerController.getInstance().getMediaInfo() != null) {
                        reporter.logger.write(
                                StatisticUtil.buildHeartBeatLog(PlayerController.getInstance().getMediaInfo().videoId)
                        );
                    }
                    // Reschedules itself every 300000 ms (five minutes), whether or not a line was
                    // written, until a stop or the next item's play start removes it.
                    reporter.heartBeatHandler
                            .sendEmptyMessageDelayed(
                                    5,
                                    300000);
                }
                break;
            }
        }
    }

    /**
     * 按指定格式格式化时间：tFormat 为 true 时带日期和毫秒，否则只有时分秒。
     * 格式化失败时改为格式化当前时间，仍失败则返回空串。
     *
     * @param time    要转换的时间
     * @param tFormat 是否使用完整日期时间格式
     * @return 格式化完成的时间
     */
    private String formatTime(long time, boolean tFormat) {
        Date tempDate = new Date(time);
        String tStr = null;
        // The pattern is set on every call because the formatter is shared: true gives the date
        // with ms, false gives only HH:mm:ss.
        simpleDateFormat.applyPattern(tFormat ? DateTimeFormatString : TimeFormatString);
        try {
            tStr = simpleDateFormat.format(tempDate);
        } catch (Exception e) {
            try {
                SimpleDateFormat tempSimpleDateFormat = new SimpleDateFormat(tFormat ? DateTimeFormatString : TimeFormatString, Locale.CHINA);
                tStr = tempSimpleDateFormat.format(new Date());
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                tStr = "";
            }
        }
        return tStr;
    }
}
