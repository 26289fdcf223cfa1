/*
 * Base fragment with a tab strip over a ViewPager. On lazy init the subclass builds the pager
 * adapter from the child fragment manager, and the tabs are bound to the pager. An edit-toolbar
 * event controls both swiping and tab clicks: isVisible true turns them off and false turns them
 * back on. Events that arrive while this fragment is not visible are ignored.
 */
package com.cm.sjy.base.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.xutils.view.annotation.ViewInject;

/**
 * 带TabLayout的Fragment基类
 */
public abstract class V3TabViewPagerNoToobalFragment<PagerAdapter extends FPAdapter> extends BaseSupportFragment {
    @ViewInject(R.id.tabs)
    protected XTabLayout mTabLayout;
    @ViewInject(cc.cume.musiclib.R.id.container)
    protected ViewPagerNoSlide mViewPager;

    protected PagerAdapter mPagerAdapter;


    /**
     * init toolbar
     *
     * @param view
     */
    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPagerAdapter = initAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    protected void addOnTabSelectedListener(XTabLayout.OnTabSelectedListener onTabSelectedListener){
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    protected abstract PagerAdapter initAdapter(FragmentManager fm);

    @Override
    protected void initView() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_view_pager_no_scroll_no_toobal;
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent editViewVisible) {
        super.setEditToolbarVisible(editViewVisible);
        // A hidden page keeps whatever paging and click state it had before.
        if (!isSupportVisible()) return;

        // Any exception from either call is logged and swallowed, so the toolbar event still
        // completes.
        try {
            //ViewPager滚动
            mViewPager.setPagingEnabled(!editViewVisible.isVisible);

            //Tab点击
            setTabLayoutCanClick(mTabLayout, !editViewVisible.isVisible);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

    }

    protected void setTabLayoutCanClick(XTabLayout mTabLayout, boolean isCanClick) {
        try {
            // Expects the first child of the XTabLayout to be a LinearLayout with one view per
            // tab. Another structure throws, and the exception is caught and logged.
            LinearLayout mTabStrip = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setClickable(isCanClick);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }
}
