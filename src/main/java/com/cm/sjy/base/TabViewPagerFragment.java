/*
 * Base fragment that hosts child fragments in a ViewPager linked to an XTabLayout. The adapter is
 * created lazily in onLazyInitView from the child fragment manager and the tabs are built from
 * that pager. When the edit toolbar is visible, swiping and tab clicks are locked so the user
 * cannot leave the page being edited.
 */
package com.cm.sjy.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.xutils.view.annotation.ViewInject;

public abstract class TabViewPagerFragment<PagerAdapter extends FPAdapter>
        extends BaseSupportFragment {
    @ViewInject(R.id.tabs)
    protected XTabLayout mTabLayout;

    @ViewInject(cc.cume.musiclib.R.id.container)
    protected ViewPagerNoSlide mViewPager;

    protected PagerAdapter mPagerAdapter;

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setV3Back();
    }

    @Override
    protected void initView() {}

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // 初始化 adapter
        mPagerAdapter = initAdapter(getChildFragmentManager());
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // pager's adapter.
        mViewPager.setAdapter(mPagerAdapter);

        // 初始化 TabLayout
        mTabLayout.setupWithViewPager(mViewPager);
    }

    protected void addOnTabSelectedListener(XTabLayout.OnTabSelectedListener listener) {
        mTabLayout.addOnTabSelectedListener(listener);
        // Re-links the tabs with the pager after the listener has been added.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_view_pager_no_scroll;
    }

    protected abstract PagerAdapter initAdapter(FragmentManager childFragmentManager);

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        super.setEditToolbarVisible(event);
        // Hidden tab hosts ignore the event, so only the visible one locks its pager.
        if (!isSupportVisible()) {
            return;
        }
        try {
            //  是否可以响应viewpage的touch事件
            mViewPager.setPagingEnabled(!event.isVisible);
            setTabLayoutCanClick(mTabLayout, !event.isVisible);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e( e.toString());
        }
    }

    /**
     * 设置TabLayout中各个Tab是否可以点击
     */
    protected void setTabLayoutCanClick(XTabLayout tabLayout, boolean isClickable) {
        try {
            // Expects the tab strip to be the first child of the tab layout and a LinearLayout;
            // any other layout throws, and the exception is caught and logged.
            LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
            for (int j = 0; j < mTabStrip.getChildCount(); j++) {
                View tabView = mTabStrip.getChildAt(j);
                if (tabView != null) {
                    tabView.setClickable(isClickable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e( e.toString());
        }
    }

}
