/*
 * Helps one VideoActivity with projection checks, the first-use guide, system bars, brightness,
 * keeping the screen on, and recovery from play errors. Error recovery runs through mHandler.
 * setNowPlayError schedules a device-connection check in 10 s and an error dialog in 30 s, while
 * checkIjkPlayerLoad only arms or cancels the dialog. Each scheduling call removes any pending
 * message of the same kind first. The check asks the activity's IjkPlayerErrorUserActionBack to
 * verify the device, or requeues itself while the device is offline. The dialog's retry and close
 * buttons send the user's choice back to the same callback.
 */
package com.cm.sjy.ui.ikj;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SPUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.CMPersistentUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.XXPermissionsHelper;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.x;

public class VideoActivityHelper {

    private static final String TAG = VideoActivityHelper.class.getName();
    /**
     * SPUtils key; true, the default when absent, means the guide has not yet been dismissed by a
     * tap.
     */
    private static final String FIRST_USE = "first_use";
    VideoActivity activity;
    /**
     * Records whether system auto-brightness was on when video opened, so closing can restore it.
     */
    private boolean isAutoBrightness = true;
    public static final int PLAY_ERROR_ON_DEVICE = 100;
    public static final int PLAY_ERROR_CHECK_DEVICE = 200;
    /**
     * Non-null while a dialog exists; dismissing clears it so showErrorDialog can build another.
     */
    private ConfirmDialog playErrorDialog = null;
    /**
     * Set through setDestroy; once true, checkDeviceConnect stops rescheduling.
     */
    private boolean isDestroy = false;
    /**
     * Counts setNowPlayError calls during external-link play; answering the dialog resets it.
     */
    private int checkTime = 0;

    public VideoActivityHelper(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * PLAY_ERROR_ON_DEVICE posts showErrorDialog through the xUtils task controller.
     * PLAY_ERROR_CHECK_DEVICE unboxes the play time that sendMessageTimeToCheckDeviceConnect put
     * in msg.obj.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == PLAY_ERROR_ON_DEVICE) {
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            } else if (msg.what == PLAY_ERROR_CHECK_DEVICE) {
                int playTime = (int) msg.obj;
                checkDeviceConnect(playTime);
            }
            return false;
        }
    });


    /**
     * 判断权限
     */
    public void checkPermission(ToProjectionBack toProjectionBack) {
        // When granted, goes on to toProjection. When denied, shows a dialog whose confirm button
        // runs this check again.
        XXPermissionsHelper.permissionsLocationWifi(activity, new XXPermissionsHelper.OnPermissionBack() {
            @Override
            public void hasPermission() {
                toProjection(toProjectionBack);
            }

            @Override
            public void noPermission(boolean forever) {
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, null,
                        MethodUtils.getString(R.string.to_setting), MethodUtils.getString(R.string.use_projection_permission),
                        MethodUtils.getString(R.string.string_cancel), new UpdateData() {
                    @Override
                    public void update() {
                        checkPermission(toProjectionBack);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                confirmDialog.show();
            }
        });
    }

    private void showOpenLocationDialog() {
        try {
            ConfirmDialog dialog = new ConfirmDialog(activity, "", MethodUtils.getString(R.string.use_projection_open_location),
                    MethodUtils.getString(R.string.ble_open_location_setting), "", new UpdateData() {
                @Override
                public void update() {
                    CMOsUtils.openLocationSetting(activity);
                }

                @Override
                public void cancel() {
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 跳转到连接投屏器界面
     */
    protected void toProjection(ToProjectionBack back) {
        MethodUtils.onUMengEvent(activity, "EVENT_347");
        // Location is checked before Wi-Fi. Each failed check shows a settings dialog and returns
        // without calling back.
        if (!CMOsUtils.isLocationEnabled()) {
            showOpenLocationDialog();
            return;
        }
        // 2 = Wi-Fi network
        if (MethodUtils.getCurNetworkStatus(WorkApp.getInstance()) != MethodUtils.Wifi_NetWork) {
            new ConfirmDialog(activity, "", MethodUtils.getString(R.string.projection_is_only_wifi),
                    MethodUtils.getString(R.string.to_setting), "", new UpdateData() {
                @Override
                public void update() {
                    CMOsUtils.openWifiSetting(activity);
                }

                @Override
                public void cancel() {

                }
            }).show();
            return;
        }
        // Reached only when location is on and the network is Wi-Fi.
        back.result();
    }

    public interface ToProjectionBack {
        void result();
    }

    public boolean isFirstUse() {
        // Returns true when the key has never been written.
        return SPUtils.getInstance().getBoolean(FIRST_USE, true);
    }

    /**
     * On first use, locks portrait and shows a full-screen guide. Tapping its root dismisses it,
     * records first use as done, restores user orientation and continues to checkWifiState(false).
     * Dismissing with the back key skips those steps, so the flag stays unset. Later visits go
     * straight to checkWifiState(false).
     */
    public void showPreviewDialog() {
        if (isFirstUse()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Dialog dialog = new Dialog(activity, R.style.Dialog_bocop);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View v = inflater.inflate(R.layout.video_guide_dialog, null, false);
            RelativeLayout rootView = v.findViewById(R.id.rl_root);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SPUtils.getInstance().put(FIRST_USE, false);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    if (activity instanceof VideoActivity) {
                        activity.checkWifiState(false);
                    }
                }
            });
            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//设置布局
            dialog.setCancelable(true);
            dialog.show();
            // After show(), the window size is set to the display's pixel size so the guide covers
            // the screen.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPx = displayMetrics.widthPixels;
            int heightPx = displayMetrics.heightPixels;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = widthPx;
            params.height = heightPx;
            dialog.getWindow().setAttributes(params);
        } else {
            if (activity instanceof VideoActivity) {
                activity.checkWifiState(false);
            }
        }
    }

    /**
     * true shows the status and navigation bars; false hides both and makes the navigation bar
     * transparent. Both calls tag the setup with VideoActivity's class name.
     */
    public void barStatus(boolean isShow) {
        if (isShow) {
            ImmersionBar.with(activity)
                    .statusBarView(R.id.top_view)
                    .statusBarColor("#BF000000")
                    .navigationBarColor("#BF000000")
                    .hideBar(BarHide.FLAG_SHOW_BAR) //隐藏状态栏或导航栏或两者，不写默认不隐藏
                    .addTag(VideoActivity.class.getName())
                    .init();
        } else {
            ImmersionBar.with(activity)
                    .statusBarView(R.id.top_view)
                    .statusBarColor("#BF000000")
                    .transparentNavigationBar()
                    .hideBar(BarHide.FLAG_HIDE_BAR) //隐藏状态栏或导航栏或两者，不写默认不隐藏
                    .addTag(VideoActivity.class.getName())
                    .init();
        }
    }

    /**
     * On open, records whether auto-brightness was on, turns it off, and applies the saved
     * "VideoBright" value, falling back to the window's current value. On close, saves the
     * window's current brightness and turns auto mode back on if it was on before. A window with
     * no override reads -1, which setScreenBritness maps back to no override.
     */
    public void isOpenVideo(boolean isOpen) {
        try {
            if (isOpen) {
                isAutoBrightness = isAutoBrightness();
                autoBrightness(false);
                float value = CMPersistentUtils.getInstance(activity).getFloat("VideoBright", getSystemScreenBrightness());

                Log.e(TAG, "setBrightness===" + value);
                setScreenBritness(value);
            } else {
                float value = getSystemScreenBrightness();
                Log.e(TAG, "nowBrightness===" + value);
                CMPersistentUtils.getInstance(activity).put("VideoBright", value);
                if (isAutoBrightness) {
                    autoBrightness(true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private float getSystemScreenBrightness() {
        // Reads this window's override, not the system setting, and gives -1 when no override is
        // set.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * 设置屏幕亮度(0-1)
     *
     * @param brightness 假设屏幕亮度为132，则brightness=(float)132/255
     */
    private void setScreenBritness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // -1 hands brightness for this window back to the system.
        if (brightness == -1)
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        else
            lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    private boolean isAutoBrightness() {
        boolean automicBrightness = false;
        // Returns false when the setting cannot be read.
        try {
            if (Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                automicBrightness = true;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    private void autoBrightness(boolean isAutoBright) {
        // From Android M on, writing system settings needs WRITE_SETTINGS; without it the call
        // only logs and the mode stays as it was. Below M it does nothing. 1 and 0 mean automatic
        // and manual mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Log.e(TAG, "autoBrightness===canWrite===false");
            } else {
                if (isAutoBright) {
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
                } else {
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                }
            }
        }
    }

    /**
     * Acts on the Activity passed in, not on the helper's own activity.
     */
    public void keepScreenLongLight(Activity activity, boolean isOpenLight) {
        try {
            Window window = activity.getWindow();
            if (isOpenLight) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }


    /**
     * During external-link play, the fourth and later calls show the dialog at once instead of
     * rescheduling. For example, checkTime 1, 2 and 3 reschedule as normal, and at 4, which is
     * greater than 3, the dialog is posted at once. Otherwise it schedules a connection check in
     * 10 s and re-arms the dialog for 30 s.
     */
    public void setNowPlayError(int playTime) {
        if (activity.isExLinkPlay) {
            checkTime += 1;
            if (checkTime > 3) {
                mHandler.sendEmptyMessageDelayed(PLAY_ERROR_ON_DEVICE, 0);
                return;
            }
        }
        sendMessageTimeToCheckDeviceConnect(playTime);
        sendEmptyMessageDelayed();
    }

    private void sendEmptyMessageDelayed() {
        // Replacing the pending message means repeated calls push the dialog to 30 s after the
        // latest call.
        mHandler.removeMessages(PLAY_ERROR_ON_DEVICE);
        mHandler.sendEmptyMessageDelayed(PLAY_ERROR_ON_DEVICE, 30 * 1000);
    }

    public void checkIjkPlayerLoad(boolean load) {
        // true arms the dialog only for non-external play when the device check fails. false
        // cancels a pending dialog but leaves any scheduled connection check in place.
        if (load) {
            if (!activity.isExLinkPlay && !InfoTransLogic.getInstance().deviceIsOnline(30)) {
                sendEmptyMessageDelayed();
            }
        } else {
            mHandler.removeMessages(PLAY_ERROR_ON_DEVICE);
        }
    }

    IjkPlayerErrorUserActionBack userActionBack;

    public void setErrorDialogBack(IjkPlayerErrorUserActionBack userActionBack) {
        this.userActionBack = userActionBack;
    }

    public interface IjkPlayerErrorUserActionBack {
        void close();

        /**
         * Returns the play time used to schedule the next connection check after a retry.
         */
        int reTry();

        void checkDeviceConnected(int playTime);
    }

    private void showErrorDialog() {
        // The message names the device owner, or uses a generic text for external-link play. A
        // dialog is built only if none is showing and the activity is not finishing. Retry resets
        // checkTime and re-arms both timers; close resets it and passes control to userActionBack,
        // which must be set before either button is pressed.
        String message = MethodUtils.getString(R.string.ijkplayer_error_dialog_content, WorkApp.getDeviceModel().getDeviceOwnerName());
        if (activity.isExLinkPlay) {
            message = MethodUtils.getString(R.string.ijkplayer_error_dialog_content2);
        }
        boolean canShow = playErrorDialog == null || !playErrorDialog.isShowing();
        canShow = canShow && !activity.isFinishing();
        if (canShow) {
            playErrorDialog = new ConfirmDialog(activity, message, new UpdateData() {
                @Override
                public void update() {
                    checkTime = 0;
                    sendMessageTimeToCheckDeviceConnect(userActionBack.reTry());
                    sendEmptyMessageDelayed();
                }

                @Override
                public void cancel() {
                    checkTime = 0;
                    userActionBack.close();
                }
            }, MethodUtils.getString(R.string.string_retry), MethodUtils.getString(R.string.string_close), true);
            playErrorDialog.setOnDismissListener(dialog -> {
                playErrorDialog = null;
            });
            playErrorDialog.show();
        }
    }

    public void sendMessageTimeToCheckDeviceConnect(int playTime) {
        Message msg = new Message();
        msg.what = PLAY_ERROR_CHECK_DEVICE;
        msg.obj = playTime;
        // Removes any earlier pending check before queuing this one, so only one check is pending
        // at a time.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10 * 1000);
    }

    private void checkDeviceConnect(int playTime) {
        // Skipped while the error dialog is showing or after setDestroy(true). External-link play
        // goes straight to the callback. Otherwise the callback runs only when the device check
        // passes, and if it fails the check requeues itself for 10 s later. Polling continues
        // until the device is online, the helper is destroyed, or the dialog shows.
        LogUtils.d("VideoActivity_---checkDeviceConnect: playTime:" + playTime);
        boolean isShow = playErrorDialog != null && playErrorDialog.isShowing();
        if (!isShow && !isDestroy) {
            if (activity.isExLinkPlay) {
                userActionBack.checkDeviceConnected(playTime);
            } else if (InfoTransLogic.getInstance().deviceIsOnline(15)) {
                userActionBack.checkDeviceConnected(playTime);
            } else {
                sendMessageTimeToCheckDeviceConnect(playTime);
            }
        }
    }
}
