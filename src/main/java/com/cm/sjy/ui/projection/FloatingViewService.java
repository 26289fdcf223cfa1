/*
 * Shows a small overlay button above other windows while a video is being cast. onCreate prepares
 * the window parameters and subscribes to EventBus; then each start command and each FloatState
 * event shows or hides the button, and a tap opens ProjectioningActivity with the current cast
 * info. isShowing keeps the view from being added or removed twice, and the static isStarted flag
 * tells other code whether the service is alive.
 */
package com.cm.sjy.ui.projection;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.CMScreenUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 投屏中的悬浮窗:投屏时在页面上方显示,点击回到投屏控制页。
 * 页面或应用前后台切换时通过 FloatState 通知显示或隐藏。
 */
public class FloatingViewService extends Service {
    private static final String TAG = "FloatingViewService";

    /**
     * Set in onCreate and cleared in onDestroy; because it is static, it can be read without a
     * reference to the service.
     */
    public static boolean isStarted = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatView;
    private boolean isShowing = false;

    /**
     * 悬浮窗显示状态
     */
    public static class FloatState {
        public boolean show;

        public FloatState(boolean show) {
            this.show = show;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it, and
        // NOT_FOCUSABLE leaves key input and the keyboard with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The button is 56 dp square, converted to pixels for this screen.
        layoutParams.width = CMScreenUtils.dip2px(this, 56);
        layoutParams.height = CMScreenUtils.dip2px(this, 56);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showFloatingWindow() {
        // Returns early when the button is already shown, so addView never runs twice for the same
        // view, and also when the overlay permission is missing.
        if (isShowing || !Settings.canDrawOverlays(this)) {
            return;
        }
        // 没有正在投屏的视频时不显示
        if (ProjectionHelpUtil.getInstance().getPlayInfo() == null) {
            return;
        }
        // The ImageView is built once and reused after each hide.
        if (floatView == null) {
            floatView = new ImageView(this);
            floatView.setImageResource(R.drawable.play_projection_stop);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cast info is read again at tap time because casting may have ended since the
                    // button appeared; in that case the button is only hidden.
                    ProjectionHelpUtil.PlayInfo playInfo = ProjectionHelpUtil.getInstance().getPlayInfo();
                    if (playInfo == null) {
                        hideFloatingWindow();
                        return;
                    }
                    Intent intent = new Intent(FloatingViewService.this, ProjectioningActivity.class);
                    intent.putExtra("url", playInfo.url);
                    intent.putExtra("title", playInfo.title);
                    intent.putExtra("totalTime", playInfo.totalTime);
                    // Needed because the activity is started from a Service, which has no activity
                    // task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
        try {
            windowManager.addView(floatView, layoutParams);
            isShowing = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    private void hideFloatingWindow() {
        if (!isShowing) {
            return;
        }
        try {
            windowManager.removeView(floatView);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        // Cleared even when removeView fails, so the next show is not blocked.
        isShowing = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatState(FloatState state) {
        if (state.show) {
            showFloatingWindow();
        } else {
            hideFloatingWindow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops FloatState events and removes the button before isStarted is cleared.
        EventBus.getDefault().unregister(this);
        hideFloatingWindow();
        isStarted = false;
    }
}
