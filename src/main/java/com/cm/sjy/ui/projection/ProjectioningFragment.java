/*
 * Shows and controls a video being cast to a DLNA device. initView takes the URL, title and length
 * from the fragment arguments, or resumes from the shared play info in ProjectionHelpUtil when the
 * same video is already on the current device. initVideo then either casts anew or restores the UI
 * from the saved state, and registers the cast callbacks. It also starts progress polling, which
 * drives the seek bar and a buffering dialog. User seeks, play/pause taps and local volume changes
 * are sent to the device through DLNACastManager. Completion, errors and network loss end the
 * projection and show a dialog.
 */
package com.cm.sjy.ui.projection;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.control.ICastInterface;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.fourthline.cling.model.meta.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import razerdp.basepopup.BasePopupWindow;

public class ProjectioningFragment extends BaseSupportFragment implements VolumeChangeObserver.VolumeChangeListener {
    final static String TAG = "ProjectioningFragment";
    String nowWifiName = "";
    private String url, title;

    public static ProjectioningFragment newInstance(Bundle args) {
        ProjectioningFragment fragment = new ProjectioningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isShowProjectionFloatView() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_play;
    }

    @ViewInject(R.id.txt_connect_device_name)
    private TextView txt_connect_device_name;//投屏设备名称
    @ViewInject(R.id.seekbar)
    private AppCompatSeekBar seekbar;
    @ViewInject(R.id.txt_current_time)
    private TextView txt_current_time;
    @ViewInject(R.id.txt_all_time)
    private TextView txt_all_time;
    @ViewInject(R.id.image_play_center)
    private ImageView image_play_center;
    @ViewInject(R.id.txt_play_state)
    private TextView txt_play_state;
    @ViewInject(R.id.txt_video_name)
    private TextView txt_video_name;
    /**
     * Video length in milliseconds, truncated to whole seconds, and also the seek bar maximum.
     */
    private long totalTime;
    @ViewInject(R.id.layout_oper)
    private ConstraintLayout layout_oper;
    /**
     * True from a user seek until the device's SeekTo callback answers; while set, polled progress
     * is ignored so the bar does not jump back.
     */
    private boolean seekToing = false;
    /**
     * Starts true so that the first advance in polled progress dismisses the dialog shown while
     * casting begins.
     */
    private boolean loading = true;
    /**
     * Progress from the previous poll in milliseconds; equal consecutive values are how a stall is
     * detected.
     */
    private long lastProgress = 0;
    ProjectionHelpUtil.PlayInfo playInfo;
    /**
     * True when an existing cast of the same video on the current device is resumed instead of
     * started again.
     */
    boolean isRuning = false;

    @Override
    protected void initView() {
        nowWifiName = MethodUtils.getCurrentWiFi(context);
        Device device = ProjectionHelpUtil.getInstance().getCurrentDevice();
        if (device == null) {
            showToast(R.string.select_projection_device_exception);
            activityFinish();
            return;
        }
        isRuning = false;
        playInfo = ProjectionHelpUtil.getInstance().getPlayInfo();
        Bundle bundle = getArguments();
        // A saved play info for the current device is reused only when no URL was passed or the
        // passed URL matches it; a different URL is treated as a new video.
        if (playInfo != null && ProjectionHelpUtil.getInstance().isCurrenDevice(playInfo.device)) {
            String rul = null;
            if (bundle.containsKey("url")) {
                rul = bundle.getString("url");
            }
            if (rul != null && !rul.equals(playInfo.url)) {
                url = rul;
                title = bundle.getString("title");
                // Integer division drops the sub-second part, e.g. 125678 ms becomes 125000 ms.
                totalTime = bundle.getLong("totalTime") / 1000 * 1000;
            } else {
                url = playInfo.url;
                title = playInfo.title;
                totalTime = playInfo.totalTime;
                isRuning = true;
            }
        } else {
            url = bundle.getString("url");
            title = bundle.getString("title");
            totalTime = bundle.getLong("totalTime") / 1000 * 1000;
        }
        setVideoTitle();
        // The title is set before this check, so it shows even when the activity is about to
        // finish.
        if (StringUtils.isEmptyOrNull(url)) {
            showToast(R.string.play_video_url_is_exception);
            activityFinish();
            return;
        }
        txt_connect_device_name.setText(device.getDetails().getFriendlyName());
        seekbar.setMax((int) totalTime);
        txt_all_time.setText(MethodUtils.toTimeString(totalTime / 1000));
        // Without overlay permission, initVideo is deferred to onActivityResult.
        if (!ProjectionHelpUtil.getInstance().checkFloatPermission(context, true)) {
            return;
        }
        initVideo();
    }

    private void setVideoTitle() {
        //设置标题
        if (title != null && title.length() > 34) {
            StringBuffer stringBuffer = new StringBuffer(title);
            stringBuffer.insert(24, "...");
            String newName = stringBuffer.substring(0, 27) + stringBuffer.subSequence(stringBuffer.length() - 8, stringBuffer.length());
            txt_video_name.setText(newName);
        } else {
            txt_video_name.setText(title);
        }
    }

    boolean isEnd = false;

    private void initVideo() {
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        LogUtils.d(TAG + " url:" + url + " title:" + title + " totalTime:" + totalTime);
        // When resuming, the UI is rebuilt from the saved state and nothing is sent to the device;
        // otherwise the cast starts and fresh play info is recorded.
        if (isRuning) {
            LogUtils.d(TAG + " 之前正在播放视频");
            if (playInfo.positionInfo != null) {
                txt_current_time.setText(playInfo.positionInfo.getRelTime());
            }
            if (playInfo.state == ProjectionHelpUtil.PROJECTION_STATE.PAUSE) {
                pauseSuccess();
            } else if (playInfo.state == ProjectionHelpUtil.PROJECTION_STATE.PLAYING) {
                playSuccess();
            } else if (playInfo.state == ProjectionHelpUtil.PROJECTION_STATE.COMPLETE) {
                playComplete();
            } else if (playInfo.state == ProjectionHelpUtil.PROJECTION_STATE.ERROR) {
                connectFail();
            }
            initCallback();
        } else {
            LogUtils.d(TAG + " 新选择的视频");
            // The controls stay hidden while the progress dialog is up; dismissListener shows them
            // again.
            hideLayoutOper();
            PDialogUtil.startProgress(context, "", dismissListener);
            DLNACastManager.getInstance().cast(ProjectionHelpUtil.getInstance().getCurrentDevice(), CastObject.CastVideo.newInstance(url, "CumeBox_", "CumeBox"));
            initCallback();
            ProjectionHelpUtil.getInstance().initPlayInfo(url, title, totalTime);
        }
        ProjectionHelpUtil.getInstance().startGetProgress((positionInfo, currentTime) -> {
            // Polls arriving while the fragment is not visible are dropped.
            if (!isSupportVisible()) {
                return;
            }
            if (seekToing) {
                LogUtils.d("用户手动移动进度,不设置");
                return;
            }
            // isSeeking is true while the user's finger is on the bar, so polling does not fight
            // the drag.
            if (positionInfo != null && !isSeeking) {
                txt_current_time.setText(positionInfo.getRelTime());
                // Elapsed seconds are turned into milliseconds to match the seek bar scale, e.g.
                // 75 s gives 75000.
                long currentLong = (int) positionInfo.getTrackElapsedSeconds() * 1000;
                LogUtils.d("currentLong:" + currentLong);
                seekbar.setProgress((int) currentLong);
                if (!loading) {
                    // The stall check needs all of these: no dialog is showing, progress is
                    // neither zero nor at the end, it is unchanged since the last poll, and the
                    // device is playing. When they all hold, the buffering dialog is shown.
                    if (!PDialogUtil.isShowing() && currentLong != 0 && currentLong < totalTime && lastProgress == currentLong && ProjectionHelpUtil.getInstance().isPlaying()) {
                        loading = true;
                        PDialogUtil.startProgress(context, "", dismissListener);
                    }
                } else {
                    // 缓冲完成
                    if (loading && currentLong > lastProgress) {
                        loading = false;
                        PDialogUtil.stopProgress();
                    }
                }
                lastProgress = currentLong;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether the latest progress change came from the user, so releasing the bar
            // only seeks after a real drag.
            boolean fromUser;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                txt_current_time.setText(MethodUtils.toTimeString(seekBar.getProgress() / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // Once playback has ended or failed, drags no longer reach the device.
                if (isEnd) return;
                if (fromUser) {
                    seekToing = true;
                    loading = true;
                    // The seek target becomes the baseline, so the buffering dialog closes only
                    // when polled progress moves past it.
                    lastProgress = seekBar.getProgress();
                    txt_current_time.setText(MethodUtils.toTimeString(lastProgress / 1000));
                    hideLayoutOper();
                    PDialogUtil.startProgress(context, "", dismissListener);
                    // If paused, playback is resumed before seeking.
                    if (!ProjectionHelpUtil.getInstance().isPlaying()) {
                        DLNACastManager.getInstance().play();
                    }
                    // The target is in milliseconds, because the bar's maximum is totalTime.
                    DLNACastManager.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void initCallback() {
        // Listeners are registered in the order cast, play, pause, stop, seek. A successful cast
        // or play sets the playing UI, and a stop clears the shared play info.
        DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {
            @Override
            public void onSuccess(String old) {
                LogUtils.d(TAG + " CastEventListener.onSuccess " + old);
                playSuccess();
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.d(TAG + " CastEventListener.onFailed " + msg);
                // A failed cast only closes the dialog; the error path is reached through the
                // ERROR state in onPlayInfo instead.
                PDialogUtil.stopProgress();
            }
        }, new ICastInterface.PlayEventListener() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.d(TAG + " PlayEventListener.onSuccess " + aVoid);
                playSuccess();
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.d(TAG + " PlayEventListener.onFailed " + msg);
            }
        }, new ICastInterface.PauseEventListener() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.d(TAG + " PauseEventListener.onSuccess " + aVoid);
                pauseSuccess();
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.d(TAG + " PauseEventListener.onFailed " + msg);
            }
        }, new ICastInterface.StopEventListener() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.d(TAG + " StopEventListener.onSuccess " + aVoid);
                ProjectionHelpUtil.getInstance().setPlayInfo(null);
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.d(TAG + " StopEventListener.onFailed " + msg);
                ProjectionHelpUtil.getInstance().setPlayInfo(null);
            }
        }, new ICastInterface.SeekToEventListener() {
            @Override
            public void onSuccess(Long time) {
                seekToing = false;
                LogUtils.d(TAG + " SeekToEventListener.onSuccess " + time);
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.d(TAG + " SeekToEventListener.onFailed " + msg);
                showToast(msg);
                seekToing = false;
            }
        });
    }

    /**
     * 隐藏操作视图
     */
    private void hideLayoutOper() {
        layout_oper.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this screen from ProjectionHelpUtil's UI callbacks so they no longer target a
        // destroyed fragment.
        ProjectionHelpUtil.getInstance().setUiListener(null);
    }

    @Event(R.id.image_back_main)
    private void onBackView(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        customBackFragment(view);
    }

    @Event(R.id.txt_exit_play)
    private void onExitView(View view) {
        try {
            if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                return;
            }
            // Projection ends before leaving the screen. Any exception is printed and the
            // navigation is skipped.
            ProjectionHelpUtil.getInstance().exitProjection();
            customBackFragment(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放成功，改为暂停
     */
    private void playSuccess() {
        // The shared playing flag, which onOperatView reads to pick the next action, is set here
        // from device confirmation rather than from the tap.
        ProjectionHelpUtil.getInstance().setPlaying(true);
        image_play_center.setImageResource(R.drawable.play_projection_stop);
        txt_play_state.setText(R.string.string_pause);
    }

    /**
     * 暂停，改为播放
     */
    private void pauseSuccess() {
        ProjectionHelpUtil.getInstance().setPlaying(false);
        image_play_center.setImageResource(R.drawable.play_projection_start);
        txt_play_state.setText(R.string.string_play);
    }

    boolean isSeeking = false;

    /**
     * Shared by every progress dialog this fragment opens, so closing one brings the controls
     * back.
     */
    BasePopupWindow.OnDismissListener dismissListener = new BasePopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            layout_oper.setVisibility(View.VISIBLE);
        }
    };

    private void playComplete() {
        // isEnd makes the end dialog appear once, whether it is reached from the completion or
        // from the error path.
        if (isEnd) return;
        isEnd = true;
        ProjectionHelpUtil.getInstance().exitProjection();
        ConfirmDialog dialog = new ConfirmDialog(context, true, null, MethodUtils.getString(R.string.play_video_success), new UpdateData() {
            @Override
            public void update() {
                ProjectionHelpUtil.getInstance().exitProjection();
                activityFinish();
            }

            @Override
            public void cancel() {

            }

        }, true, null);
        // The dialog can only be closed by its button, which ends projection and finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void connectFail() {
        if (isEnd) return;
        isEnd = true;
        // The progress dialog is closed here, because a failure can arrive while it is still
        // showing.
        PDialogUtil.stopProgress();
        ProjectionHelpUtil.getInstance().exitProjection();
        ConfirmDialog dialog = new ConfirmDialog(context, true, null, MethodUtils.getString(R.string.play_video_connect_fail), new UpdateData() {
            @Override
            public void update() {
                ProjectionHelpUtil.getInstance().exitProjection();
                activityFinish();
            }

            @Override
            public void cancel() {

            }

        }, true, MethodUtils.getString(R.string.close));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Event(R.id.image_play_center)
    private void onOperatView(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        // Toggles playback from the shared playing flag; the icon changes only when the matching
        // device callback succeeds.
        if (ProjectionHelpUtil.getInstance().isPlaying()) {
            DLNACastManager.getInstance().pause();
        } else {
            DLNACastManager.getInstance().play();
        }
    }

    @Event(R.id.layout_to_select_device)
    private void onToSelectDeviceView(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        toSelectDevice();
    }

    private void toSelectDevice() {
        // Passes the current video on, so the device chooser can cast the same video elsewhere.
        Intent intent = new Intent(context, ProjectionMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putLong("totalTime", totalTime);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayInfo(ProjectionHelpUtil.PlayInfo info) {
        if (info == null) {
            return;
        }
        // A sticky event is handled and removed only while the fragment is visible; otherwise it
        // is left in place. Only the COMPLETE and ERROR states act here.
        if (isSupportVisible()) {
            EventBus.getDefault().removeStickyEvent(info);
            if (info.state == ProjectionHelpUtil.PROJECTION_STATE.COMPLETE) {
                playComplete();
            } else if (info.state == ProjectionHelpUtil.PROJECTION_STATE.ERROR) {
                connectFail();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is handled as the overlay permission result. If permission is still
        // missing, a dialog finishes the activity on confirm. If granted, the video starts along
        // with FloatingViewService.
        if (requestCode == 2) {
            if (!Settings.canDrawOverlays(context)) {
                ConfirmDialog dialog = new ConfirmDialog(context, true, null, getStr(R.string.float_permission_is_not), new UpdateData() {
                    @Override
                    public void update() {
                        activityFinish();
                    }

                    @Override
                    public void cancel() {
                    }
                }, true, null);
                dialog.show();
            } else {
                initVideo();
                context.startService(new Intent(context, FloatingViewService.class));
            }
        }
    }

    private VolumeChangeObserver mVolumeChangeObserver;

    @Override
    public void onResume() {
        super.onResume();
        // The observer exists only after initVideo has run, so before that neither the register
        // nor the unregister call runs.
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.registerReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        try {
            LogUtils.d("onVolumeChanged()--->volume = " + volume);
            // Local volume changes are forwarded to the cast device, and failures are only
            // printed.
            DLNACastManager.getInstance().setVolume(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void checkNetWork(int status) {
        LogUtils.d(TAG + " checkNetWork: " + WorkApp.isWifiNetWork());
        // Statuses 1 and 3 are left alone; any other status ends playback through connectFail.
        if (status == 1 || status == 3) {
        } else {//检测网络状态
            connectFail();
        }
    }
}
