/*
 * Tracks DLNA cast devices, the chosen target and the state of what is playing on it, through one
 * shared singleton that every projection screen uses. bindService binds the cast service and
 * registers this object for device callbacks. Those callbacks keep the device list and post
 * RefreshProjectionEvent whenever the list changes. initPlayInfo ties a video to the selected
 * device, and startGetProgress then polls its position once per second on the main looper.
 * Completion and failure are posted as sticky PlayInfo events. exitProjection resets everything
 * and unbinds on a background thread.
 */
package com.cm.sjy.ui.projection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.OnDeviceRegistryListener;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.PositionInfo;
import org.greenrobot.eventbus.EventBus;

public class ProjectionHelpUtil implements OnDeviceRegistryListener {
    private static ProjectionHelpUtil instance;
    private String TAG = ProjectionHelpUtil.class.getSimpleName();
    public static final String CAST_NAME = "CumeBox";
    public static final String CAST_ID = "CumeBox" + "_";
    private boolean isBind = false;
    /**
     * Kept in discovery order; devices are matched by equals(), so an updated device keeps its
     * slot.
     */
    private List<Device<?, ?, ?>> devices = new ArrayList<>();
    private Device<?, ?, ?> currentDevice;
    private boolean isPlaying = false;
    private PlayInfo playInfo;
    private Context context;

    private UIListener uiListener;
    private ProjectionHelpUtil() {
        this.context = WorkApp.workApp;
    }

    public static ProjectionHelpUtil getInstance() {
        if (instance == null) {
            synchronized (ProjectionHelpUtil.class) {
                if (instance == null) {
                    instance = new ProjectionHelpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The first call binds and registers this object as the device listener. Later calls, while
     * still bound, only start a new search, so the listener is never registered twice.
     */
    public synchronized void bindService() {
        if (isBind) {
            searchDevice();
            return;
        }
        LogUtils.d(TAG + " bindService");
        isBind = true;
        DLNACastManager.getInstance().bindCastService(context);
        registerDeviceListener(this);
    }

    public void searchDevice() {
        LogUtils.d(TAG + " searchDevice");
        DLNACastManager.getInstance().search(null, 60);
    }

    public void unBindService() {
        LogUtils.d(TAG + " unBindService");
        DLNACastManager.getInstance().unbindCastService(context);
    }


    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        LogUtils.d(TAG + " registerDeviceListener");
        DLNACastManager.getInstance().registerDeviceListener(listener);
    }

    public void unregisterListener(OnDeviceRegistryListener listener) {
        LogUtils.d(TAG + " unregisterListener");
        DLNACastManager.getInstance().unregisterListener(listener);
    }

    @Override
    public void onDeviceAdded(Device<?, ?, ?> device) {
        LogUtils.d(TAG + " onDeviceAdded:" + device.getDisplayString());
        // A device is appended and a refresh posted only if it is not already listed, so repeated
        // announcements cause no duplicates or extra events.
        if (!devices.contains(device)) {
            devices.add(device);
            EventBus.getDefault().post(new RefreshProjectionEvent());
        }
    }

    @Override
    public void onDeviceUpdated(Device<?, ?, ?> device) {
        LogUtils.d(TAG + " onDeviceUpdated:" + device.getDisplayString());
        // The entry is replaced at the same index so the visible order stays stable; devices not
        // yet listed are ignored.
        int index = devices.indexOf(device);
        if (index != -1) {
            devices.remove(index);
            devices.add(index, device);
            EventBus.getDefault().post(new RefreshProjectionEvent());
        }
    }

    @Override
    public void onDeviceRemoved(Device<?, ?, ?> device) {
        LogUtils.d(TAG + " onDeviceRemoved:" + device.getDisplayString());
        if (devices.remove(device)) {
            EventBus.getDefault().post(new RefreshProjectionEvent());
        }
    }

    public void setSelectDevice(Device<?, ?, ?> currentDevice) {
        this.currentDevice = currentDevice;
    }


    public boolean isCurrenDevice(Device<?, ?, ?> nowDevice) {
        if (nowDevice == null || currentDevice == null) {
            return false;
        }
        // Devices count as the same when their UDN identifier strings match, even if the objects
        // differ. The method returns false when either device is null.
        if (nowDevice.getIdentity().getUdn().getIdentifierString().equals(currentDevice.getIdentity().getUdn().getIdentifierString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops polling first so no queued tick runs against the cleared fields, then drops the
     * selection, play info, listener and the pending completion flag.
     */
    public void closeLastDevice() {
        stopGetProgress();
        this.currentDevice = null;
        this.playInfo = null;
        this.uiListener = null;
        preComplete = false;
    }

    public synchronized void exitProjection() {
        LogUtils.d("exitProjection");
        if (!isBind) {
            return;
        }
        // isBind is cleared at once under the lock. A bindService call made before the background
        // thread runs sets it back to true, and the thread then skips unbinding.
        isBind = false;
        closeLastDevice();
        devices.clear();
        new Thread() {
            @Override
            public void run() {
                try {
                    DLNACastManager.getInstance().stop();
                    // The unbind runs only if nobody has rebound since the exit began. Sharing the
                    // same lock as bindService makes the check and the unbind atomic against it.
                    synchronized (ProjectionHelpUtil.this) {
                        if (!isBind) {
                            unBindService();
                            unregisterListener(ProjectionHelpUtil.this);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }.start();
        context.stopService(new Intent(context, FloatingViewService.class));
    }

    public List<Device<?, ?, ?>> getDevices() {
        return devices;
    }

    public Device<?, ?, ?> getCurrentDevice() {
        return currentDevice;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        // When playInfo is null the state update throws and is caught, but isPlaying has already
        // been set.
        try {
            if (playing) {
                playInfo.state = PROJECTION_STATE.PLAYING;
            } else {
                playInfo.state = PROJECTION_STATE.PAUSE;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public PlayInfo initPlayInfo(String url, String title, long totalTime) {
        if (null == playInfo) {
            playInfo = new PlayInfo();
        } else {
            // The existing PlayInfo is returned untouched only when it belongs to the selected
            // device and has the same non-empty url, so re-entering the same video keeps its
            // progress and state.
            if (isCurrenDevice(playInfo.device)) {
                if (!StringUtils.isEmptyOrNull(playInfo.url) && playInfo.url.equals(url)) {
                    LogUtils.d("当前为同一视频 不重新处理");
                    return playInfo;
                }
            }

        }
        // Any other case rebinds the info to the device selected now, clears the old position and
        // goes back to WAIT.
        playInfo.device = currentDevice;
        playInfo.url = url;
        playInfo.title = title;
        playInfo.positionInfo = null;
        playInfo.totalTime = totalTime;
        playInfo.state = PROJECTION_STATE.WAIT;
        return playInfo;
    }

    /**
     * 获取播放进度
     */
    public PlayInfo getPositionInfo() {
        return playInfo;
    }

    public void setUiListener(UIListener uiListener) {
        this.uiListener = uiListener;
    }

    public interface UIListener {
        public void getPosition(PositionInfo positionInfo, String error);
    }

    enum PROJECTION_STATE {
        PAUSE,
        PLAYING,
        WAIT,
        ERROR,
        COMPLETE
    }

    public static class PlayInfo {
        public String url;
        public String title;
        public long totalTime;
        public PositionInfo positionInfo;
        /**
         * Package-private, so only this package changes it, through setPlaying, playComplete,
         * connectFail and initPlayInfo.
         */
        PROJECTION_STATE state = PROJECTION_STATE.WAIT;
        public Device<?, ?, ?> device;
    }

    /**
     * Set when a poll sees the track within its last second. If the next poll reads position 0,
     * the track ended rather than being seeked back.
     */
    boolean preComplete = false;

    private final Runnable mPositionRunnable = () -> {
        try {
            // Without a device or url nothing is playing, so no query is sent; the handler still
            // schedules the next tick.
            if (playInfo == null || playInfo.device == null || StringUtils.isEmptyOrNull(playInfo.url)) {
                LogUtils.d("当前播放信息为null 不查询");
                return;
            }
            // The query goes to the device selected now, read through the singleton. The callback
            // updates playInfo and then always forwards the result, or the error, to uiListener.
            DLNACastManager.getInstance().getPositionInfo(ProjectionHelpUtil.getInstance().getCurrentDevice(), (positionInfo, error) -> {
                try {
                    LogUtils.d(" positionInfo:" + positionInfo);
                    if (positionInfo != null) {
                        if (playInfo != null) {
                            playInfo.positionInfo = positionInfo;
                        }
                        //这里处理播放   填充播放状态
                        int now = (int) positionInfo.getTrackElapsedSeconds() * 1000;
                        if (playInfo.totalTime > 0 && now >= playInfo.totalTime - 1000) {
                            preComplete = true;
                        } else if (preComplete && now == 0) {
                            preComplete = false;
                            playComplete();
                        } else {
                            preComplete = false;
                        }
                    } else {
                        // A null position is treated as a lost connection.
                        connectFail();
                    }
                    if (uiListener != null) {
                        uiListener.getPosition(positionInfo, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    //播放完毕
    private void playComplete() {
        if (playInfo == null) {
            return;
        }
        // The sticky event is posted only on the change into COMPLETE, so later polls do not post
        // it again. Late subscribers still receive the last PlayInfo.
        if (playInfo.state != PROJECTION_STATE.COMPLETE) {
            playInfo.state = PROJECTION_STATE.COMPLETE;
            EventBus.getDefault().postSticky(playInfo);
        }
    }

    private void connectFail() {
        if (playInfo == null) {
            return;
        }
        // As with completion, ERROR is posted once per change. Repeated failed polls keep the
        // state without flooding subscribers.
        if (playInfo.state != PROJECTION_STATE.ERROR) {
            playInfo.state = PROJECTION_STATE.ERROR;
            EventBus.getDefault().postSticky(playInfo);
        }
    }

    private boolean isStartGetProgress = false;

    /**
     * Drives repeated ticks on the main thread. Each handled message runs the task, then re-posts
     * itself after duration, until the flag on the singleton is cleared or stop removes the
     * pending message.
     */
    private static class CircleMessageHandler extends Handler {
        private final static int MSG = 101;
        private final Runnable runnable;
        private final long duration;

        public CircleMessageHandler(long duration, Runnable runnable) {
            super(Looper.getMainLooper());
            this.duration = duration;
            this.runnable = runnable;
        }

        @Override
        public void handleMessage(Message msg) {
            // Checking the flag here ends the loop even if a message was already queued when
            // stopGetProgress ran.
            if (!ProjectionHelpUtil.instance.isStartGetProgress) {
                return;
            }
            //无论如何 都先发送指令 每1秒一次
            runnable.run();
            sendEmptyMessageDelayed(MSG, duration);
        }

        public void start(long delay) {
            // Removing pending messages first keeps restarts from running two loops at once.
            stop();
            sendEmptyMessageDelayed(MSG, delay);
        }

        public void stop() {
            removeMessages(MSG);
        }
    }

    private final CircleMessageHandler mPositionMsgHandler = new CircleMessageHandler(1000, mPositionRunnable);

    /**
     * The listener is replaced on every call, but the loop starts only once. A second call while
     * polling only swaps the receiver of position updates.
     */
    public synchronized void startGetProgress(UIListener uiListener) {
        this.uiListener = uiListener;
        if (isStartGetProgress) {
            return;
        }
        isStartGetProgress = true;
        mPositionMsgHandler.start(0);
    }

    public synchronized void stopGetProgress() {
        isStartGetProgress = false;
        mPositionMsgHandler.stop();
    }

    /**
     * Returns true when the floating service is already running or overlay permission is granted;
     * with needStartService it also starts the service. Without permission it shows a dialog and
     * returns false. Confirming opens the system overlay settings with request code 2, and
     * cancelling finishes the activity. An exception falls through to true.
     */
    public boolean checkFloatPermission(Activity context, boolean needStartService) {
        try {
            if (FloatingViewService.isStarted) {
                return true;
            }
            //只需要通知一下 startactivityforresult 这里需要去开启 float 的service
            if (!Settings.canDrawOverlays(context)) {
                new ConfirmDialog(context, null, MethodUtils.getString(R.string.check_float_permission), MethodUtils.getString(R.string.now_start), null, new UpdateData() {
                    @Override
                    public void update() {
                        context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())), 2);
                    }

                    @Override
                    public void cancel() {
                        context.finish();
                    }
                }).show();
                return false;
            } else {
                if (needStartService) {
                    context.startService(new Intent(context, FloatingViewService.class));
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
