/*
 * Displays the splash ad and passes user input to its presenter. newInstance builds an AdPresenter
 * whose constructor calls back setPresenter, so mPresenter is set before initView calls start().
 * The presenter then drives the fragment: it shows the cached image, updates the countdown text
 * and finally asks for the main UI. The main UI is requested by posting a sticky ShowMainEvent on
 * EventBus rather than by starting an activity. Tapping the image opens the ad URL in
 * WebViewActivity, and tapping the countdown area skips ahead.
 */
package com.cm.sjy.ui.ad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.ShowMainEvent;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AdFragment extends BaseSupportFragment implements AdContract.View {

    @ViewInject(R.id.img_bg)
    private ImageView img_bg;

    @ViewInject(R.id.txt_count_down)
    private TextView txt_count_down;
    @ViewInject(R.id.layout_count_down_close_splash)
    private FrameLayout layout_count_down_close_splash;

    private AdPresenter mPresenter;


    public static AdFragment newInstance() {
        Bundle args = new Bundle();
        AdFragment fragment = new AdFragment();
        // the presenter registers itself on the fragment via setPresenter
        new AdPresenter(fragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        mPresenter.start();
        StatusBarUtil.setColor(getActivity(), MethodUtils.getColor(R.color.transparent), 0);
    }

    @Override
    public void showAd(String fileName) {
        LogUtils.i("filePath = " + fileName + " " + new File(fileName).length());
        WorkApp.finalBitmap.displaySplash(img_bg, "file://" + fileName, new Callback.ProgressCallback<Drawable>() {

            @Override
            public void onSuccess(Drawable drawable) {
                layout_count_down_close_splash.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {

            }

        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_launch;
    }


    @Override
    public void showDefault() {
        img_bg.setImageResource(R.drawable.splash_bg);
    }

    @Override
    public void setCountDownTime(long countDownTime) {
        // The count_down_time_des string resource must accept the long as its format argument; the
        // value is the number of whole seconds left.
        txt_count_down.setText(String.format(getStr(R.string.count_down_time_des),countDownTime));
    }

    @Override
    public void showMainUi() {
        // The post is sticky, so a subscriber that registers after this call still receives the
        // event.
        EventBus.getDefault().postSticky(new ShowMainEvent(true));
    }

    @Override
    public void showWebUi(String adUrl) {
        // The countdown is stopped first so the timer cannot also request the main UI while the
        // web page opens. ShowMainEvent(false) is not sticky and reaches only current subscribers.
        mPresenter.stopTimer();
        EventBus.getDefault().post(new ShowMainEvent(false));
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW", 2003);
        intent.putExtra("WEB_VIEW_URL", adUrl);
        context.startActivity(intent);
    }

    @Override
    public void setPresenter(AdContract.Presenter presenter) {
        // Because of the cast, only an AdPresenter can be attached; the fragment calls its start
        // and stopTimer methods.
        mPresenter = CheckUtils.checkNotNull((AdPresenter) presenter);
    }


    @Override
    public boolean isActive() {
        // The presenter checks this in its timer callbacks and click handler, so it stops touching
        // views once the fragment is detached.
        return isAdded();
    }

    /**
     * xUtils binds this handler to clicks on both views listed in value.
     */
    @Event(value = {R.id.img_bg, R.id.layout_count_down_close_splash})
    private void onNewClick(View view) {
        switch (view.getId()) {

            case R.id.img_bg:
                mPresenter.clickAd();
                break;

            case R.id.layout_count_down_close_splash:
                mPresenter.skipCountDown();
                break;

        }
    }
}
