/*
 * Hosts the intro start screen, with a start button, a video view and an overlay view injected
 * from the layout. A tap on start is debounced, then routed by login state: a device that is not
 * logged in opens LoginActivity, and one that is logged in posts a sticky ShowMainEvent on the
 * default EventBus for whatever subscriber shows the main screen. The status bar is styled through
 * ImmersionBar, and fragment transitions use no animation.
 */
package com.cm.sjy.ui.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.event.ShowMainEvent;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class V3IntroContentFragment extends BaseSupportFragment {

    @ViewInject(R.id.btn_start)
    Button btn_start;
    @ViewInject(R.id.videoView)
    VideoView videoView;
    @ViewInject(R.id.video_mark)
    View video_mark;
    private boolean isPlay = false;
    private int nowTime = 0;

    public static V3IntroContentFragment newInstance() {
        Bundle args = new Bundle();
        V3IntroContentFragment fragment = new V3IntroContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean usedImmersionBar() {
        // Gives the status bar dark icons and pads the view with id top_view under it; the tag
        // lets these bar settings be found again by TAG.
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .statusBarDarkFont(true)
                .addTag(TAG)
                .init();
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.v3_fragment_intro_content;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Event(R.id.btn_start)
    private void onNewClick(View view) {
        // Ignores a tap that follows another on the same view id too quickly, so login is not
        // opened twice.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;

        showLoginUi();
    }

    public void showLoginUi() {
        // Sticky posting keeps the event on the bus, so a subscriber that registers later still
        // receives the show-main request.
        if (!CMDeviceUtils.isLoginNoToast()) {
            LoginActivity.startActivity(context);
        } else {
            EventBus.getDefault().postSticky(new ShowMainEvent(true));
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
