/*
 * Plays a single video, or one entry of a playlist, in a full-screen activity built on ijkplayer's
 * IjkVideoView and a custom AndroidMediaController. The source comes from intent extras, an
 * ACTION_VIEW data string or an ACTION_SEND stream, and the static absFileItem replaces it
 * whenever the activity reloads. onCreate only wires listeners; the player is loaded by setData,
 * which runs once per source. setData is reached through checkWifiState (from onResume and the
 * network prompt) or through reloadThisViewPlay when the source or position changes. A sticky
 * VideoListEvent supplies the list and index behind the previous/next buttons on the completion
 * overlay. Orientation changes, video-size reports and controller show/hide all funnel into
 * setConfigurationChanged, which resizes the controller's first child view.
 */
package com.cm.sjy.ui.ikj;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.event.file.VideoListEvent;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.ui.projection.ProjectionMainActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.util.Utils;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Track calls from TracksFragment are delegated to mVideoView, CancelAdapt is the AutoSize marker
 * that opts this activity out of its screen adaptation, and the helper's error callbacks are
 * handled by reTry, close and checkDeviceConnected at the end of the class.
 */
public class VideoActivity extends AppCompatActivity implements TracksFragment.ITrackHolder, CancelAdapt, VideoActivityHelper.IjkPlayerErrorUserActionBack {

    private static final String TAG = VideoActivity.class.getSimpleName();
    /**
     * Static, so it outlives any one instance; when non-null it drives reloadThisViewPlay and the
     * local-URL preference in setData, and the previous/next buttons overwrite it with list
     * entries.
     */
    public static AbsFileItem absFileItem;

    /**
     * A null path is logged and no activity starts; classficationType is left out, so onCreate
     * reads -1 and the completion overlay never shows previous/next.
     */
    public static void intentToVideo(Context context, String videoPath, String videoTitle, long totalTime){
        if (videoPath == null) {
            Log.e(TAG, "Null Data Source\n");
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("totalTime", totalTime);
        context.startActivity(intent);
    }

    /**
     * Passing classficationType 1 is what lets showLayout offer previous/next buttons for the
     * playlist.
     */
    public static void intentToVideo(Context context, String videoPath, String videoTitle, int classficationType, long totalTime){
        if (videoPath == null) {
            Log.e(TAG, "Null Data Source\n");
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("classficationType", classficationType);
        intent.putExtra("totalTime", totalTime);
        context.startActivity(intent);
    }


    /**
     * Last orientation handed to setConfigurationChanged, reused when the controller bar or video
     * size changes so the layout is reapplied without a new configuration.
     */
    private boolean isLandscape = false;
    /**
     * Set in onDestroy; reloadThisViewPlay returns early once it is true, so delayed callbacks
     * cannot touch a released player.
     */
    private boolean isDestroy = false;
    VideoActivityHelper activityHelper;
    /**
     * Controller bar visibility; in portrait without a navigation bar it decides whether the
     * controller gets a dp10 bottom margin.
     */
    private boolean isShowBar = false;
    /**
     * Becomes true in onCreate only when absFileItem is a BaseFileItem with a non-empty
     * exLinkShareId.
     */
    public boolean isExLinkPlay = false;
    Toolbar mToolbar;
    View top_view;
    /**
     * Cycles 1.0 → 1.5 → 2.0 → 0.75 → 1.0 on each tracks-button press, and returns to 1.0 whenever
     * previous, next or rollback reloads.
     */
    public float playSpeed = 1.0f;

    /**
     * what 0 and 1 come from the size listener (wide versus tall video); what 2 and 3 are posted
     * 500 ms after that orientation check and both remove the cover.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                checkVideoOrientation(true);
            } else if (message.what == 1) {
                checkVideoOrientation(false);
            } else if (message.what == 2) {
                mVideoView.removeCover();
            } else if (message.what == 3) {
                mVideoView.removeCover();
            }
            return false;
        }
    });

    private ImageView image_last, image_next;
    private ConstraintLayout layout_is_wap;
    private LinearLayout layout_play_complete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The helper is created first because everything later, including listener callbacks,
        // reports to it; callbacks still null-check it because onDestroy clears it.
        activityHelper = new VideoActivityHelper(this);
        activityHelper.keepScreenLongLight(this, true);
        activityHelper.setErrorDialogBack(this);

        // Any running audio player is stopped so it does not play over the video.
        if (AudioPlayerManager.getInstance().isStart()){
            AudioPlayerManager.getInstance().stopPlayer();
        }
        setContentView(R.layout.activity_player_v3);

        if (absFileItem != null && absFileItem instanceof BaseFileItem) {
            String shareId = ((BaseFileItem) absFileItem).exLinkShareId;
            if (!StringUtils.isEmptyOrNull(shareId)) {
                isExLinkPlay = true;
            }
        }
        // Registering here lets reloadThisViewPlay check that the top activity from AllActivity is
        // a VideoActivity before reloading.
        AllActivity.addActivity(this);
        x.view().inject(this);
        Utils.init(getApplication());
        // The status bar is painted through top_view in the same translucent black as the toolbar
        // set below.
        ImmersionBar.with(this).statusBarView(R.id.top_view).statusBarColor("#BF000000").transparentNavigationBar().addTag(VideoActivity.class.getName()).init();
        activityHelper.isOpenVideo(true);

        layout_play_complete = findViewById(R.id.layout_play_complete);
        image_last = findViewById(R.id.image_last);
        image_next = findViewById(R.id.image_next);
        layout_is_wap = findViewById(R.id.layout_is_wap);
        top_view = findViewById(R.id.top_view);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Color.parseColor("#BF000000"));
        image_last.setOnClickListener(clickListener());
        image_next.setOnClickListener(clickListener());
        findViewById(R.id.image_rollback).setOnClickListener(clickListener());

        // Defaults matter later: totalTime 0 makes projection fall back to the player duration,
        // and classficationType -1 hides previous/next.
        mVideoPath = getIntent().getStringExtra("videoPath");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        totalTime = getIntent().getLongExtra("totalTime", 0);
        classficationType = getIntent().getIntExtra("classficationType", -1);
        // Only the mapped URL is kept; an ACTION_VIEW intent below overrides it with the raw data
        // string.
        mVideoPath = NettyP2PService.loadRealRequestUrl(mVideoPath);
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // For ACTION_SEND the stream Uri is stored, and setData uses it only when mVideoPath is
        // null.
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below ICS only android.resource Uris are accepted, by taking their path; content
                // and any other scheme close the activity.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Log.e(TAG, "Null unknown scheme\n");
                        closeActivity();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Log.e(TAG, "Can not resolve content below Android-ICS\n");
                        closeActivity();
                        return;
                    } else {
                        Log.e(TAG, "Unknown scheme " + scheme + "\n");
                        closeActivity();
                        return;
                    }
                }
            }
        }

        // 加入全屏和投屏
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The controller gets the action bar so it can show and hide it with its own controls;
        // totalTime is passed to it as given, 0 when the caller gave none.
        ActionBar actionBar = getSupportActionBar();
        mMediaController = new AndroidMediaController(this, false);
        mMediaController.setDevcieDBDuration(totalTime);
        // Because the portrait bottom margin depends on isShowBar, every show/hide reapplies the
        // layout for the stored orientation.
        mMediaController.setSupportActionBar(actionBar, new AndroidMediaController.OnShowOrHideAction() {
            @Override
            public void onStatus(boolean isShowBar) {
                VideoActivity.this.isShowBar = isShowBar;
                if (activityHelper != null) {
                    activityHelper.barStatus(isShowBar);
                }
                setConfigurationChanged(isLandscape);
            }

            @Override
            public void onUserBackPress() {
                closeActivity();
            }
        });
        // Starts with the portrait layout until a configuration change or size report says
        // otherwise.
        setConfigurationChanged(false);

        mTxtTitle = (TextView) findViewById(R.id.txt_title);

        // Title and home-up are hidden because txt_title shows the title inside the layout.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (!TextUtils.isEmpty(mVideoTitle)) {
            mTxtTitle.setText(mVideoTitle);
        }

        // Native libraries must be loaded before the video view creates a player; profileBegin is
        // paired with profileEnd in onStop and onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setHudView((TableLayout) findViewById(R.id.hud_view));
        mVideoView.setOnLoadLinistener(new IjkVideoView.OnLoadLinistener() {
            @Override
            public void loadLinistener(boolean isLoaded) {
                if (activityHelper != null) {
                    activityHelper.checkIjkPlayerLoad(isLoaded);
                }
            }
        });
        // Pending 0/1 messages are removed first, so a burst of size reports leads to one
        // orientation check 200 ms after the last. For example 1920x1080 posts 0 (landscape),
        // 720x1280 posts 1, and a square 1080x1080 also posts 1 because the test is <=.
        mVideoView.setOnSizeListener(new IjkVideoView.OnSizeListener() {
            @Override
            public void onSizeListener(int videoWidth, int videoHeight) {
                {
                    mHandler.removeMessages(0);
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(videoWidth <= videoHeight ? 1 : 0, 200);
                    setConfigurationChanged(isLandscape);
                }
            }
        });
        // The overlay appears only when the view itself confirms completion, not on every
        // completion callback.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (mVideoView.isComplete()) {
                    LogUtils.d("播放完成 " + mVideoPath);
                    showLayout();
                }
            }
        });
        // When state equals 3 the completion overlay is hidden and the speed button shown again;
        // any state change clears isTotProhection, so onResume runs its normal checks again.
        mVideoView.setStateListener(state -> {
            LogUtils.d("播放state" + "Change " + state);
            if (state == 3) {
                layout_play_complete.setVisibility(View.GONE);
                mMediaController.getTracks().setVisibility(View.VISIBLE);
            }
            isTotProhection = false;
        });

        // On pause, if absFileItem's mapped URL no longer matches the playing path, the item is
        // reloaded at the current position; any failure while reading the URL is printed and
        // ignored.
        mMediaController.setOnPlayListener(new AndroidMediaController.OnPlayAction() {
            @Override
            public void onStatus(boolean onPaused) {
                if (onPaused) {
                    if (absFileItem != null) {
                        try {
                            String fileUrl = NettyP2PService.loadRealRequestUrl(absFileItem.getFileUrl());
                            if (!fileUrl.equals(mVideoPath)) {
                                reloadThisViewPlay(mVideoView.getCurrentPosition());
                            }
                        } catch (Throwable error) {
                            error.printStackTrace();
                        }
                    }
                }
            }
        });
        // On error the progress bar is shown and the helper gets the current position, which it
        // can hand back through reTry or checkDeviceConnected.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                mVideoView.showProgressBar();

                if (activityHelper != null) {
                    activityHelper.setNowPlayError(mVideoView.getCurrentPosition());
                }

                return false;
            }
        });

        activityHelper.showPreviewDialog();

        // The VideoListEvent subscription is sticky, so a playlist posted before this activity
        // started is delivered at registration.
        EventBus.getDefault().register(this);

        // Four presses from 1.0 give 1.5, 2.0, 0.75 and back to 1.0; the label shows
        // R.string.tracks at 1.0 and the speed text otherwise.
        mMediaController.setOnTracksListener(new AndroidMediaController.OnTracksAction() {
            @Override
            public void onTrack() {
                if (playSpeed == 1.0f){
                    playSpeed = 1.5f;
                }else if (playSpeed == 1.5){
                    playSpeed = 2.0f;
                }else if (playSpeed == 2.0f){
                    playSpeed = 0.75f;
                }else if (playSpeed == 0.75f){
                    playSpeed = 1.0f;
                }

                mVideoView.setPlaySpeed(playSpeed);
                if (playSpeed == 1.0f){
                    mMediaController.getTracks().setText(R.string.tracks);
                }else if (playSpeed == 1.5){
                    mMediaController.getTracks().setText("1.5x");
                }else if (playSpeed == 2.0f){
                    mMediaController.getTracks().setText("2.0x");
                }else if (playSpeed == 0.75){
                    mMediaController.getTracks().setText("0.75x");
                }
            }
        });
    }

    /**
     * The back button, back text and title text all close the activity through the same path.
     */
    @Event(value = {R.id.btnBack, R.id.txt_back, R.id.txt_title})
    private void onClickTitleBack(View view) {
        closeActivity();
    }

    /**
     * The user accepts playback on the network flagged by WorkApp.isWapNetWork; wapPlay stays
     * true, so neither the check nor the prompt appears again for this activity. A position saved
     * by checkDeviceConnected is resumed and cleared; otherwise checkWifiState(false) hides the
     * prompt and loads the source without starting it.
     */
    @Event(value = {R.id.txt_wap_to_play})
    private void onWapToPlay(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        wapPlay = true;
        if (lastPosition != 0) {
            reloadThisViewPlay(lastPosition);
            lastPosition = 0;
            layout_is_wap.setVisibility(View.GONE);
        } else {
            checkWifiState(false);
        }
    }

    private boolean isSetData = false;

    /**
     * Loads the player once per source; reloadThisViewPlay clears isSetData to allow the next
     * load. If absFileItem yields a URL that CMFileUtils.isLocal accepts, it is played instead of
     * mVideoPath, and the file length is passed, or -1 with no item. Returns false and closes the
     * activity when neither a path nor a Uri exists.
     */
    private boolean setData() {
        if (isSetData) {
            return true;
        }
        isSetData = true;
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // init player
        if (mVideoPath != null) {
            String playUrl = mVideoPath;
            if (absFileItem != null) {
                String loadUrl = NettyP2PService.checkVideoAndMusicUrlInBaseFileItem(absFileItem);
                if (CMFileUtils.isLocal(loadUrl)) {
                    playUrl = loadUrl;
                }
            }

            LogUtils.i("mVideoPath---:" + playUrl);
            mVideoView.setVideoPath(playUrl, mVideoTitle, absFileItem != null ? absFileItem.getFileLen() : -1);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            closeActivity();
            return false;
        }

        return true;
    }

    int mTrack = 8;
    private Uri mVideoUri;
    private String mVideoPath;
    private String mVideoTitle;
    private IjkVideoView mVideoView;
    private TextView mTxtTitle;
    /**
     * Set before super.onBackPressed so onDestroy stops playback fully instead of moving it to the
     * background.
     */
    private boolean mBackPressed;
    private ImageButton mFullButton;
    private ImageButton mProjectionButton;

    private AndroidMediaController mMediaController;
    /**
     * Set while the projection screen is open; onResume skips its checks until a player state
     * change clears it.
     */
    boolean isTotProhection = false;
    boolean wapPlay = false;
    private long totalTime;
    int classficationType;
    /**
     * list and index come from VideoListEvent; index -1 means no position in a list.
     */
    List<AbsFileItem> list;
    int index = -1;
    /**
     * Position saved when a reload was held back by the network prompt; 0 means nothing saved.
     */
    private int lastPosition = 0;

    private void hideLayout() {
        layout_play_complete.setVisibility(View.GONE);
    }

    /**
     * Previous/next are offered only for classficationType 1. With three items, index 0 shows only
     * next and index 2 shows only previous (2 >= 3 - 1); a null list gives listNum 0, so next is
     * hidden.
     */
    private void showLayout() {
        layout_play_complete.setVisibility(View.VISIBLE);
        if (classficationType == 1) {
            if (index > 0) {
                image_last.setVisibility(View.VISIBLE);
            } else {
                image_last.setVisibility(View.GONE);
            }
            int listNum = 0;
            if (list != null) {
                listNum = list.size();
            }
            if (index >= listNum - 1) {
                image_next.setVisibility(View.GONE);
            } else {
                image_next.setVisibility(View.VISIBLE);
            }
        } else {
            image_last.setVisibility(View.GONE);
            image_next.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by previous, next and rollback; rollback skips the list step and restarts the current
     * source from 0. The previous-button decrement has no bound here, and showLayout shows that
     * button only when index > 0.
     */
    private View.OnClickListener clickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLayout();
                if (v.getId() == R.id.image_last || v.getId() == R.id.image_next) {
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    if (v.getId() == R.id.image_last) {
                        index = index - 1;
                    } else if (v.getId() == R.id.image_next) {
                        if (index + 1 < list.size()) {
                            index = index + 1;
                        } else {
                            return;
                        }
                    }
                    absFileItem = list.get(index);
                    mTxtTitle.setText(StringUtils.isEmptyOrNull(absFileItem.name) ? "" : absFileItem.name);

                }
                // Speed and its label return to normal for the reloaded item.
                playSpeed = 1.0f;
                mMediaController.getTracks().setText(R.string.tracks);
                reloadThisViewPlay(0);


            }
        };
    }

    /**
     * Returns unless the top registered activity is a VideoActivity that is not finishing and this
     * instance is not destroyed; negative positions become 0. With absFileItem, path, title and
     * totalTime (videoTime for a BaseFileItem, else 0) are taken from it and setData reloads;
     * without it only a seek happens on the current source.
     */
    private void reloadThisViewPlay(int seekTo) {
        Activity activity = AllActivity.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 变更地址
        System.out.println("=======realPlayUrl====seekTo:" + seekTo);
        if (!(activity instanceof VideoActivity)) {
            return;
        }
        if (isDestroy) {
            return;
        }

        if (seekTo <= 0) {
            seekTo = 0;
        }

        if (absFileItem != null) {
            // The cover is shown only when starting from the beginning, so a mid-video reload
            // keeps the last frame visible.
            if (seekTo == 0) {
                mVideoView.showCover();
            }
            mVideoView.showProgressBar();
            isSetData = false;
            String realPlayUrl = NettyP2PService.loadRealRequestUrl(absFileItem.getFileUrl());
            System.out.println("=======realPlayUrl====" + realPlayUrl);
            mVideoPath = realPlayUrl;
            mVideoTitle = absFileItem.name;
            totalTime = 0;
            if (absFileItem instanceof BaseFileItem) {
                totalTime = ((BaseFileItem) absFileItem).videoTime;
            }

            setData();
        }

        mVideoView.seekTo(seekTo);
        mMediaController.setDevcieDBDuration(totalTime);
        mediaControllerExecute();
    }

    /**
     * The controller acts first, then the layout is reapplied for the stored orientation.
     */
    void mediaControllerExecute() {
        mMediaController.execute();
        setConfigurationChanged(isLandscape);
    }

    /**
     * Tag 0 means portrait and 1 landscape; a click requests the other orientation, and
     * setConfigurationChanged later aligns the tag and icon with the real orientation. It runs on
     * every orientation check, so the listener is set again each time.
     */
    private void initFullButtonLogic() {
        mFullButton = mMediaController.getFullButton();
        mFullButton.setTag(0);
        // 全屏按钮
        if (mFullButton != null) {
            mFullButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((Integer) mFullButton.getTag() == 0) {
                        mFullButton.setTag(1);
                        mFullButton.setImageResource(R.drawable.video_half);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        mFullButton.setTag(0);
                        mFullButton.setImageResource(R.drawable.video_full);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }
    }

    /**
     * Projection is offered only for http or https paths. After the helper's permission check
     * passes, playback pauses, isTotProhection is set, and ProjectionMainActivity receives url,
     * title and totalTime, using the player duration when totalTime is 0.
     */
    private void initProhectionButtonLogic() {
        mProjectionButton = mMediaController.getProjectionButton();

        if (mProjectionButton != null) {
            if (mVideoPath != null && (mVideoPath.startsWith("http://") || mVideoPath.startsWith("https://"))) {
                mProjectionButton.setVisibility(View.VISIBLE);
            } else {
                mProjectionButton.setVisibility(View.GONE);
            }
            // 投屏按钮
            mProjectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a named event through MethodUtils before projection starts.
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_357");
                    if (mVideoView.isPlaying()) {
                        mediaControllerExecute();
                    }
                    activityHelper.checkPermission(new VideoActivityHelper.ToProjectionBack() {
                        @Override
                        public void result() {
                            mVideoView.pause();
                            isTotProhection = true;
                            Intent intent = new Intent(VideoActivity.this, ProjectionMainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", mVideoPath);
                            bundle.putString("title", mVideoTitle);
                            if (totalTime == 0) {
                                bundle.putLong("totalTime", mVideoView.getDuration());
                            } else {
                                bundle.putLong("totalTime", totalTime);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                }
            });
        }
    }

    private void checkProjection() {
        initProhectionButtonLogic();
    }

    /**
     * The parameter is the video's shape from the size listener; it shadows the field and changes
     * no orientation. The full-screen and projection buttons are set up only after the size is
     * known, and the cover is removed 500 ms later in either case.
     */
    private void checkVideoOrientation(boolean isLandscape) {
        System.out.println("setOnSizeListener==landscape:" + isLandscape);
        initFullButtonLogic();
        mFullButton.setVisibility(View.VISIBLE);

        if (isLandscape) {
            mHandler.sendEmptyMessageDelayed(2, 500L);
        } else {
            mHandler.sendEmptyMessageDelayed(3, 500L);
        }
        checkProjection();
    }

    /**
     * closeActivity also runs after super so the orientation is reset to portrait.
     */
    @Override
    public void onBackPressed() {
        mBackPressed = true;

        super.onBackPressed();
        closeActivity();
    }

    /**
     * Returning from projection skips the check; otherwise a stopped player outside first use is
     * loaded and started through checkWifiState(true).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isTotProhection) {
            return;
        }
        if (!mVideoView.isPlaying()) {
            if (activityHelper != null && !activityHelper.isFirstUse()) {
                checkWifiState(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoView.pause();
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // isDestroy is set first so pending reloads stop. Playback is released unless background
        // play is enabled and back was not pressed; exceptions are caught so the helper cleanup
        // below still runs.
        super.onDestroy();

        isDestroy = true;
        AllActivity.removeActivity(this);

        try {
            EventBus.getDefault().unregister(this);
            IjkMediaPlayer.native_profileEnd();
            if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        activityHelper.isOpenVideo(false);
        activityHelper.keepScreenLongLight(this, false);
        activityHelper.onDestroy();
        activityHelper = null;
    }

    /**
     * Both key-down and key-up of the back key are consumed here and close the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Portrait is requested before finish so the screen behind does not stay in landscape.
     */
    public void closeActivity() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }

    /**
     * Returns null while the video view is not yet bound.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        if (mVideoView == null)
            return null;

        return mVideoView.getTrackInfo();
    }

    @Override
    public void selectTrack(int stream) {
        Log.e(TAG, "selectTrack " + stream + "\n");
        mVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        Log.e(TAG, "deselectTrack " + stream + "\n");
        mVideoView.deselectTrack(stream);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mVideoView == null)
            return -1;

        return mVideoView.getSelectedTrack(trackType);
    }

    /**
     * For http or https on a network that WorkApp.isWapNetWork flags, and with no prior consent,
     * playback pauses and the prompt shows. Otherwise the prompt hides, and a stopped player is
     * loaded once and, when isPlay is true, started from the posted runnable. A player that is
     * already playing instead asks the helper to schedule a device-connection check at the current
     * position.
     */
    public void checkWifiState(boolean isPlay) {
        if (!wapPlay && mVideoPath != null && (mVideoPath.startsWith("http://") || mVideoPath.startsWith("https://"))
                && WorkApp.isWapNetWork()) {
            if (mVideoView.isPlaying()) {
                LogUtils.d("checkWiFiState pause");
                mVideoView.pause();
            }
            layout_is_wap.setVisibility(View.VISIBLE);
        } else {
            layout_is_wap.setVisibility(View.GONE);
            if (!mVideoView.isPlaying()) {
                LogUtils.d("checkWiFiState start");
                if (!isSetData) {
                    setData();
                }
                if (isPlay) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mVideoView.start();

                        }
                    }, 1);
                }
            } else {
                if (activityHelper != null) {
                    activityHelper.sendMessageTimeToCheckDeviceConnect(mVideoView.getCurrentPosition());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setConfigurationChanged(isLand);
    }

    /**
     * Landscape: width is screen width minus status bar height, shifted right by that height; a
     * 2340 px screen with an 80 px bar gives width 2260 and left margin 80. Portrait: full width,
     * bottom margin equal to the navigation bar height, or dp10 when the bar is shown, or 0.
     * Layout errors are swallowed so the button sync below still runs.
     */
    private void setConfigurationChanged(boolean isLand) {
        isLandscape = isLand;
        try {
            View mAndroidMediaControllerView = mMediaController.getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAndroidMediaControllerView.getLayoutParams();
            if (isLand) {
                params.width = ScreenUtils.getScreenSize(this)[0] - WorkApp.statusBarHeight;
                params.bottomMargin = 0;
                params.leftMargin = WorkApp.statusBarHeight;
                LogUtils.i("params.width0===" + params.width);
            } else {
                params.leftMargin = 0;
                params.width = ScreenUtils.getScreenSize(this)[0];
                if (ImmersionBar.hasNavigationBar(this)) {
                    params.bottomMargin = ImmersionBar.getNavigationBarHeight(this);
                } else {
                    params.bottomMargin = isShowBar ? MethodUtils.getDimensionPixelSize(R.dimen.dp10) : 0;
                }
            }
            LogUtils.i("params.width0===" + ImmersionBar.hasNavigationBar(this) + "----" + ImmersionBar.getNavigationBarHeight(this));
        } catch (Throwable error) {
        }

        if (mFullButton != null) {
            mFullButton.setTag(isLand ? 1 : 0);
            mFullButton.setImageResource(isLand ? R.drawable.video_half : R.drawable.video_full);
        }
    }

    /**
     * Landscape is read from the full-screen button's tag, where "1" means landscape; with no
     * button it is false.
     */
    public boolean isLandscape() {
        return mFullButton != null && "1".equals(mFullButton.getTag().toString()) ? true : false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVideoListEvent(VideoListEvent event) {
        // The sticky event is removed so a later VideoActivity does not receive this playlist.
        EventBus.getDefault().removeStickyEvent(event);
        list = event.absFileItems;
        index = event.index;
    }

    /**
     * Shows the progress bar and gives the helper the position to resume from.
     */
    @Override
    public int reTry() {
        mVideoView.showProgressBar();
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void close() {
        closeActivity();
    }

    /**
     * The same network test as checkWifiState: when the prompt is shown the position is saved for
     * onWapToPlay; otherwise the source reloads at that position.
     */
    @Override
    public void checkDeviceConnected(int currentPosition) {
        if (!wapPlay && mVideoPath != null && (mVideoPath.startsWith("http://") || mVideoPath.startsWith("https://"))
                && WorkApp.isWapNetWork()) {
            lastPosition = currentPosition;
            layout_is_wap.setVisibility(View.VISIBLE);
        } else {
            reloadThisViewPlay(currentPosition);
        }
    }
}
