/*
 * Plays one audio track at a time through an IjkMediaPlayer inside a bound service and reports
 * playback state to a single MediaPlayListener. Callers bind, get the service from MyBinder, set
 * the listener, then drive playback with startPlay, which resumes, seeks, rewinds, or switches
 * tracks through switchMusic and init. init turns filePath into a request URL through
 * NettyP2PService and prepares it asynchronously; the prepared callback starts playback only when
 * a listener is set. A polling thread, paused through isWait and woken by checkThread, sends a
 * progress message to mHandler about every 100 ms. mHandler then passes the current position to
 * the listener. The flags isStart, canPlay, isSwitch and isFirst are shared by these paths and the
 * player callbacks.
 */
package com.cm.sjy.ui.ikj;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.SeekBar;

import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioServiceNew extends Service {

    /**
     * The polling thread sends this message code and mHandler matches on it.
     */
    private static final int CALL_PROGRESS = 1;
    private IjkMediaPlayer mediaPlayer;

    /**
     * This is the track path as passed to startPlay or switchMusic. startPlay compares against it
     * to choose between resuming and switching.
     */
    private String filePath;
    /**
     * Holds the duration from onPrepared, cast to int, and switchMusic resets it to 0.
     */
    private int totalTime;
    private MediaPlayListener listener;

    /**
     * Receives CALL_PROGRESS from the polling thread, so onProgress runs on the handler's looper
     * thread and not on the poller. Returning false also lets Handler.handleMessage run, which is
     * not overridden here.
     */
    Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == CALL_PROGRESS) {
                if (listener != null) {
                    listener.onProgress(getCurrentPlayTime(), getFilePath());
                }
            }
            return false;
        }
    });

    /**
     * Callbacks for playback state; every call site in this service checks for a null listener
     * first.
     */
    public interface MediaPlayListener {
        void onPrepared(int duration,String path);

        void onComplete();

        void onProgress(int duration, String path);

        void onError(String e);

        void showLoading();

        void hideLoading();

        /**
         * startPlay calls this with a null SeekBar and -1 when the requested track is not yet
         * prepared.
         */
        void onLoading(SeekBar seekBar, int i);

        void onStart();

        void onPause();

        void onSwitch();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every binder hands back this same service instance.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public AudioServiceNew getService() {
            return AudioServiceNew.this;
        }
    }

    public void setListener(MediaPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Creates and configures the player on first use, or stops and resets it when a switch is
     * pending, then loads filePath and prepares asynchronously. It returns early when a player
     * exists and no switch is pending, so repeated calls do not reload. It goes on only if the
     * device check passes or the path parses to a non-empty comm id. Otherwise, when a listener is
     * set, it reports an error and asks InfoTransLogic to reset its connection state. Exceptions
     * are logged and passed to onError.
     */
    public void init() {
        try {
            if (mediaPlayer != null && !isSwitch) {
                return;
            } else if (InfoTransLogic.getInstance().deviceIsOnline(13) || !StringUtils.isEmptyOrNull(new ParserUrlOnP2P(filePath).getCommId())) {
                if (mediaPlayer == null) {
                    mediaPlayer = new IjkMediaPlayer();
                    mediaPlayer.setLogEnabled(true);
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 500 * 1024);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");

                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    //设置是否自动播放
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                    //开启环路过滤，0开启画质高，非0关闭画质底，解码速度快
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

                    // Links player info events to the loading indicator. A rotation change or
                    // buffering start shows it; buffering end falls through to audio rendering
                    // start, so both hide it. Returning true marks the event as handled.
                    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int arg2) {
                            LogUtils.e("MEDIA_INFO_onInfoonInfoonInfoonInfoonInfoonInfo：" + what);
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    //视频开始整备中
                                    LogUtils.e("MEDIA_INFO_BUFFERING_START://开始缓冲");
                                    if (listener != null)
                                        listener.showLoading();
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    LogUtils.e("MEDIA_INFO_BUFFERING_END://缓冲结束");
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                    LogUtils.e("MEDIA_INFO_AUDIO_RENDERING_START://准备渲染");
                                    if (listener != null)
                                        listener.hideLoading();
                                    break;
                            }
                            return true;
                        }
                    });

                    // Sets canPlay so seeks are accepted and records the duration, then starts
                    // playback directly because start-on-prepared is 0. Without a listener, none
                    // of this runs and playback does not begin.
                    mediaPlayer.setOnPreparedListener(mp -> {
                        if (listener != null) {
                            canPlay = true;
                            listener.onPrepared(totalTime = (int) mp.getDuration(),filePath);
                            start();
                        }
                    });

                    // On natural end, clears isStart before checkThread so the poller is told to
                    // wait and stops sending progress for a finished track.
                    mediaPlayer.setOnCompletionListener(iMediaPlayer -> {
                        LogUtils.e("music 播放完成 isStart " + isStart);
                        isStart = false;
                        if (listener != null) {
                            listener.onComplete();
                        }
                        checkThread();
                    });
                    // Stores the latest buffered percentage for getBufferPrecent.
                    mediaPlayer.setOnBufferingUpdateListener((iMediaPlayer, i) -> {
                        bufferPrecent = i;
                    });

                    // Only logs the error codes; the listener is not told here.
                    mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            LogUtils.e("music 播放 onError " + what + "  " + extra);
                            return false;
                        }
                    });
                } else {
                    // A reused player must be stopped and reset before setDataSource can be called
                    // again.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                if (listener != null)
                    listener.showLoading();
                mediaPlayer.setKeepInBackground(true);
                // The stored path becomes the real request URL before it is given to the player.
                String url = NettyP2PService.loadRealRequestUrl(filePath);
                LogUtils.e("music 播放： " + url);
                mediaPlayer.setDataSource(url, new HashMap<>());
                mediaPlayer.prepareAsync();
                // Clearing the flag makes later init calls return early until the next
                // switchMusic.
                isSwitch = false;
            } else {
                if (listener != null) {
                    listener.onError(MethodUtils.getString(R.string.activity_error_txt_content));
                    InfoTransLogic.getInstance().reSetConnectState(true);
                }
            }
        } catch (Exception e) {
            LogUtils.e("music 播放异常： " + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Pauses and resets the current player, stores the new path and resets isStart, canPlay and
     * totalTime. Until onPrepared fires, startPlay treats the track as unprepared. Setting
     * isSwitch lets init get past its early return. checkThread runs after isStart is cleared, so
     * the poller is told to wait.
     */
    public void switchMusic(String url) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();
        }
        this.filePath = url;
        isSwitch = true;
        isStart = false;
        canPlay = false;
        totalTime = 0;
        checkThread();
        LogUtils.e("music switchMusic isStart " + isStart);
        init();
    }

    /**
     * Does nothing until the track is prepared, so seeks made during loading are dropped.
     */
    private void seekTo(int progress) {
        if (mediaPlayer != null && canPlay) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Returns 0 when no player exists, for example after stop().
     */
    private int getCurrentPlayTime() {
        int position = 0;
        if (mediaPlayer != null) {
            position = (int) mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Toggles between pause and start based on isStart. It starts the polling thread if no earlier
     * call has started it and syncs its wait state. Exceptions are printed and swallowed.
     */
    public void excute() {
        try {
            if (isStart) {
                pause();
            } else {
                start();
            }
            if (isFirst) {
                thread.start();
                isFirst = false;
            }
            checkThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * switchMusic sets this so init reloads an existing player; init clears it after prepareAsync.
     */
    boolean isSwitch = false;
    /**
     * Stays true while the current polling thread has not been started, and checkThread does
     * nothing while it is true.
     */
    boolean isFirst = true;

    /**
     * When playing, clears isWait and calls notifyAll on the thread field's monitor, the same
     * object the thread waits on, which wakes it. When not playing, it only sets isWait, and the
     * thread parks on its next loop.
     */
    private void checkThread() {
        if (isFirst) {
            return;
        }
        if (isStart()) {
            synchronized (thread) {
                isWait = false;
                thread.notifyAll();
            }
        } else {
            isWait = true;
        }
    }

    /**
     * Needs a created player. Turns looping off so completion fires at the end of the track,
     * starts the polling thread on first use, wakes it and tells the listener.
     */
    public void start() {
        isStart = true;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            isStart = true;
        }
        if (isFirst) {
            thread.start();
            isFirst = false;
        }
        checkThread();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Clears isStart even when nothing is playing, but checkThread runs only when a real pause
     * happens; onPause is sent in both cases.
     */
    public void pause() {
        isStart = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isStart = false;
            checkThread();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Releases the player and interrupts the polling thread, which ends its loop on
     * InterruptedException; a fresh polling thread is prepared for the next start().
     */
    public void stop() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Detaches the callbacks before release so this player sends no prepared or
                // completion event to the listener.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                isStart = false;
                mediaPlayer.release();
                mediaPlayer = null;
                LogUtils.e("music stop isStart " + isStart);
            }

            if (thread != null) {
                thread.interrupt();
                // A Java thread cannot be restarted, so a fresh one is created and isFirst is
                // reset, which lets the next start() launch it.
                thread = newPollThread();
                isFirst = true;
            }
            isWait = true;
            if (isStart()) {
                stop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int getTotalTime() {
        return totalTime;
    }


    /**
     * The buffering listener in init updates this; switching tracks does not reset it.
     */
    double bufferPrecent = 0;

    public double getBufferPrecent() {
        return bufferPrecent;
    }

    /**
     * Whether playback should be running; checkThread and the toggle in excute depend on it.
     */
    private boolean isStart = false;
    /**
     * Volatile because the polling thread reads it while other threads write it; true makes that
     * thread wait on itself.
     */
    volatile boolean isWait = false;
    /**
     * True only from onPrepared until the next switch; it gates seekTo and the resume path in
     * startPlay.
     */
    private boolean canPlay = false;

    public boolean isStart() {
        LogUtils.e("music get isStart " + isStart);
        return isStart;
    }

    Thread thread = newPollThread();

    /**
     * Loops: waits while isWait is set, sends CALL_PROGRESS, then sleeps 100 ms. An interrupt
     * during the wait or the sleep ends the loop, which is how stop() retires the thread.
     */
    private Thread newPollThread() {
        return new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (true) {
                        // Locks on the thread object itself, the same lock checkThread takes on
                        // the thread field.
                        synchronized (this) {
                            while (isWait) {
                                this.wait();
                            }
                        }
                        mHandler.sendEmptyMessage(CALL_PROGRESS);
                        sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs on mHandler's thread and picks a case from url. The current path resumes or seeks; the
     * literal "next" rewinds, pauses if playing and reports onPause; any other value, empty or
     * null included, reports onSwitch and loads it. For example, startPlay(5000, true, current) on
     * a prepared, paused track seeks to 5000 and starts. If the track is not yet prepared and a
     * listener is set, it only calls onLoading(null, -1) and returns.
     */
    public void startPlay(int seek, boolean seekTo, String url) {
        mHandler.post(() -> {
            if (!StringUtils.isEmptyOrNull(url) && url.equals(getFilePath())) {
                if (!canPlay) {
                    if (listener != null) {
                        listener.onLoading(null, -1);
                        return;
                    }
                }
                if (seekTo) {
                    seekTo(seek); //如果前面为true，则为拖动进度条播放
                    if (!isStart()) {
                        start();
                    }
                } else {
                    start();
                }
            } else if ("next".equals(url)) {
                // seekTo is ignored here if the track is not prepared.
                seekTo(0);
                if (isStart()) {
                    // excute toggles, so with isStart true it pauses.
                    excute();
                }
                if (listener != null) {
                    listener.onPause();
                }
            } else {
                if (listener != null) {
                    listener.onSwitch();
                }
                switchMusic(url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
