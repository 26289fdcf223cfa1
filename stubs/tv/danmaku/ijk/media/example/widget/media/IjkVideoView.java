/*
 * Stand-in for the ijkplayer sample app's IjkVideoView (tv.danmaku.ijk.media.example, a modified
 * sample class, not served here). Plays through the pure-Java IjkMediaPlayer (over
 * android.media.MediaPlayer) on a SurfaceView, keeps the sample's state machine (idle, preparing,
 * prepared, playing, paused, completed, error), shows the AndroidMediaController on top of the
 * video (toggled by a tap), a cover over the video and a loading indicator, all built in code.
 * Left out: the render-view choice (TextureView), the HUD statistics (the HUD view is hidden) and
 * background playback through a service (background play is never enabled).
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnLoadLinistener {
        /** true while the video is loading (indicator shown), false once it has loaded. */
        void loadLinistener(boolean isLoaded);
    }

    public interface OnSizeListener {
        void onSizeListener(int videoWidth, int videoHeight);
    }

    public interface OnStateListener {
        void onStateChanged(int state);
    }

    private String path;
    private Uri uri;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private long seekWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    private float playSpeed = 1.0f;

    private final VideoSurfaceView surfaceView;
    private final View coverView;
    private final ProgressBar progressBar;
    private AndroidMediaController mediaController;

    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnLoadLinistener onLoadLinistener;
    private OnSizeListener onSizeListener;
    private OnStateListener stateListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        surfaceView = new VideoSurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverView = new View(context);
        coverView.setBackgroundColor(Color.BLACK);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // ---- source ----

    public void setVideoPath(String path, String title, long fileLength) {
        this.path = path;
        this.uri = null;
        openVideo();
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        this.path = null;
        openVideo();
    }

    private void openVideo() {
        if (path == null && uri == null) {
            return;
        }
        release(false);
        seekWhenPrepared = 0;
        showProgressBar();
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSize(width, height));
            mediaPlayer.setOnCompletionListener(mp -> {
                setState(STATE_PLAYBACK_COMPLETED);
                targetState = STATE_PLAYBACK_COMPLETED;
                if (mediaController != null) {
                    mediaController.show(0);
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onError(what, extra);
                return true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showProgressBar();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideProgressBar();
                }
                return true;
            });
            if (path != null) {
                mediaPlayer.setDataSource(path, null);
            } else {
                mediaPlayer.setDataSource(getContext(), uri);
            }
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + (path != null ? path : uri), e);
            onError(IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared(IMediaPlayer mp) {
        setState(STATE_PREPARED);
        onVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        if (playSpeed != 1.0f) {
            mediaPlayer.setSpeed(playSpeed);
        }
        if (seekWhenPrepared != 0) {
            mediaPlayer.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (targetState == STATE_PLAYING) {
            start();
        } else {
            hideProgressBar();
            if (mediaController != null) {
                mediaController.show();
            }
        }
    }

    private void onVideoSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        surfaceView.setVideoSize(width, height);
        if (onSizeListener != null) {
            onSizeListener.onSizeListener(width, height);
        }
    }

    private void onError(int what, int extra) {
        Log.w(TAG, "Error: " + what + "," + extra);
        setState(STATE_ERROR);
        targetState = STATE_ERROR;
        if (mediaController != null) {
            mediaController.hide();
        }
        if (onErrorListener != null) {
            onErrorListener.onError(mediaPlayer, what, extra);
        }
    }

    private void setState(int state) {
        currentState = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    // ---- playback control ----

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            hideProgressBar();
            setState(STATE_PLAYING);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
            if (currentState == STATE_PLAYBACK_COMPLETED) {
                setState(STATE_PAUSED);
            }
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isComplete() {
        return currentState == STATE_PLAYBACK_COMPLETED;
    }

    /** Duration in ms, -1 while unknown. */
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        if (isInPlaybackState()) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            setState(STATE_IDLE);
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setState(STATE_IDLE);
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /** Background play is never enabled here (there is no media service to hand the player to). */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    // ---- tracks ----

    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : null;
    }

    public void selectTrack(int stream) {
        if (mediaPlayer != null) {
            mediaPlayer.selectTrack(stream);
        }
    }

    public void deselectTrack(int stream) {
        if (mediaPlayer != null) {
            mediaPlayer.deselectTrack(stream);
        }
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer != null ? mediaPlayer.getSelectedTrack(trackType) : -1;
    }

    // ---- overlays ----

    public void setMediaController(AndroidMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
            removeView(mediaController);
        }
        mediaController = controller;
        if (controller != null) {
            controller.setVideoView(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.hide();
        }
    }

    /** The HUD (decoder statistics) is not filled by this stand-in, so it is hidden. */
    public void setHudView(TableLayout hudView) {
        if (hudView != null) {
            hudView.setVisibility(View.GONE);
        }
    }

    public void showCover() {
        coverView.setVisibility(View.VISIBLE);
    }

    public void removeCover() {
        coverView.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        if (onLoadLinistener != null) {
            onLoadLinistener.loadLinistener(true);
        }
    }

    private void hideProgressBar() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            if (onLoadLinistener != null) {
                onLoadLinistener.loadLinistener(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    // ---- listeners ----

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnLoadLinistener(OnLoadLinistener listener) {
        onLoadLinistener = listener;
    }

    public void setOnSizeListener(OnSizeListener listener) {
        onSizeListener = listener;
    }

    public void setStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    /** A SurfaceView that keeps the video's aspect ratio inside the space it is given. */
    private static final class VideoSurfaceView extends SurfaceView {
        private int videoWidth;
        private int videoHeight;

        VideoSurfaceView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
