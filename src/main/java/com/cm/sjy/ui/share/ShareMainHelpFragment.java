/*
 * Shows a swipeable picture guide for sharing, picked by the "DATA" argument. A value equal to
 * ShareMainActivity.HELP_USER shows two pages with indicator dots and marks the user tip as seen.
 * Any other value shows one group page without dots and marks the group tip as seen. The flags
 * persist in WorkApp.getShare(), and the static is... methods read them so callers can decide
 * whether to open this guide again. The bottom button's label, set in initView, decides what a
 * click does: open group creation and close the host, or only close the host.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.intro.IntroPagerAdapter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.jessyan.autosize.utils.AutoSizeUtils;
import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 共享帮助引导界面
 */
public class ShareMainHelpFragment extends BackFragment {
    @ViewInject(R.id.group_create)
    Button group_create;
    private IntroPagerAdapter mIntroPagerAdapter;
    //操作引导
    @ViewInject(R.id.vp)
    private ViewPager mViewPager;
    @ViewInject(R.id.dots)
    private LinearLayout mDots;

    //0:用户文件 其他:圈组文件
    public static ShareMainHelpFragment newInstance(int data) {
        ShareMainHelpFragment f = new ShareMainHelpFragment();
        Bundle args = new Bundle();
        args.putInt("DATA", data);
        f.setArguments(args);
        return f;
    }

    public int getStatus() {
        // A missing argument reads as 0.
        return getArguments().getInt("DATA", 0);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_share_help;
    }

    @Override
    protected void initView() {
        // The seen flag is written while the view is built, so the tip counts as shown even if the
        // user leaves at once.
        if (getStatus() == ShareMainActivity.HELP_USER) {
            setShowUserShareTipsOnce();
            setV3CenterTitle(R.string.share_main_userfile);
            mIntroPagerAdapter = new IntroPagerAdapter(getChildFragmentManager(), new int[]{R.drawable.share_help_file, R.drawable.share_help_file_2});
            mViewPager.setAdapter(mIntroPagerAdapter);
            // Only this branch adds dots; the single group page gets none.
            showIntroIndicator(2);
            group_create.setText(R.string.i_konw);
        } else {
            setV3CenterTitle(R.string.share_main_groupfile);
            mIntroPagerAdapter = new IntroPagerAdapter(getChildFragmentManager(), new int[]{R.drawable.share_help_group});
            mViewPager.setAdapter(mIntroPagerAdapter);
            group_create.setText(R.string.share_main_groupfile_create);
            setShowGroupTipsOnce();
        }
    }

    /**
     * 设置小点
     */
    public void showIntroIndicator(int size) {
        mDots.setVisibility(View.VISIBLE);
        // Each dot is an 8dp square. The left margin of 30 is in raw pixels, not dp.
        int dpwidth = AutoSizeUtils.dp2px(context, 8);
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpwidth, dpwidth);
            params.setMargins(30, 0, 0, 0);
            View boot = new View(context);
            boot.setLayoutParams(params);
            // The first dot starts selected to match page 0.
            boot.setBackgroundResource(i == 0 ? R.drawable.boot_dot_selected : R.drawable.boot_dot_unselected);
            mDots.addView(boot);
        }
        MethodUtils.setVisible(mDots, true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int state = 0;
            boolean isCanDrag = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted on each page change. For example, selecting position 1 of
                // 2 makes dot 0 unselected and dot 1 selected.
                for (int i = 0, count = mDots.getChildCount(); i < count; i++) {
                    mDots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.boot_dot_selected : R.drawable.boot_dot_unselected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int pageState) {
                // Only records the latest scroll state; nothing here reads it.
                this.state = pageState;
            }
        });
    }

    @Event({R.id.group_create})
    private void onClick(View view) {
        // Repeated fast taps are dropped so the page is not opened or closed twice.
        if (ViewClickUtil.isFastDoubleClick(view)) {
            return;
        }
        // The action is chosen by comparing the visible label with the localized group-create
        // string, so changing either text in initView changes the behaviour.
        if (group_create.getText().toString().equals(getStr(R.string.share_main_groupfile_create))) {
            showGroupCreate(context, true);
        } else {
            finishActivity();
        }
    }

    public static boolean isShowGroupTipsOnce() {
        // Reads false until setShowGroupTipsOnce has run at least once.
        return WorkApp.getShare().getBoolean("isShowGroupTipsOnce", false);
    }

    public void setShowGroupTipsOnce() {
        WorkApp.getShare().put("isShowGroupTipsOnce", true);
    }

    public static boolean isShowUserShareTipsOnce() {
        return WorkApp.getShare().getBoolean("isShowUserShareTipsOnce", false);
    }

    public void setShowUserShareTipsOnce() {
        WorkApp.getShare().put("isShowUserShareTipsOnce", true);
    }

    public static void showGroupCreate(SupportActivity _mActivity, boolean finish) {
        // Opens GroupFileCreateFragment as a new page without a title toolbar inside
        // DMBaseBottomActivity, then optionally finishes the calling activity.
        DMBaseBottomActivity.OpenDialogEvent mEvent2 = new DMBaseBottomActivity.OpenDialogEvent(GroupFileCreateFragment.class.getName(), new Bundle());
        mEvent2.isNewPage = true;
        mEvent2.showNoTitleToobar = true;
        mEvent2.supportFragment = GroupFileCreateFragment.newInstance();
        DMBaseBottomActivity.startActivity(_mActivity, mEvent2, true);
        if (finish) {
            _mActivity.finish();
        }
    }
}
