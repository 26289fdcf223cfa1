/*
 * Hosts the dynamic tabs in a view pager: three pages (all, upload, family album) when
 * DynamicService.isShowMyDynamicTab() is true, otherwise a single family-album page with different
 * tab styling. The pageTag argument picks the starting tab after lazy init, and selecting a tab
 * asks the instantiated page to check its data. A ReloadMainDynamicDataEvent makes the current
 * page delete the given item and every other created page reload.
 */
package com.cm.sjy.ui.dynamic;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class DynamicMainTabFragment extends TabViewPagerFragment {

    public static DynamicMainTabFragment newInstance(int pageTag) {
        Bundle args = new Bundle();
        DynamicMainTabFragment fragment = new DynamicMainTabFragment();
        args.putInt("pageTag", pageTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    @Override
    protected void initView() {
        super.initView();
        // Keeps up to three pages on each side alive, which with at most three tabs means no
        // created page is destroyed when switching, so loadDatas can reach them all.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The lookup runs in a posted task after this callback returns. getInstantFragment
                // may return null, and that case is skipped.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        DynamicOneTabFrgment fragment = (DynamicOneTabFrgment) (((DynamicContentAdapter) mPagerAdapter).getInstantFragment());
                        if (fragment != null) {
                            fragment.checkDataToSelectTab();
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // pageTag defaults to 1. A value of 2 selects the second page, 3 the third, and any other
        // value stays on the first; the switch runs 100 ms after lazy init.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                int pageTag = getArguments().getInt("pageTag", 1);
                if (pageTag == 2) {
                    mViewPager.setCurrentItem(1);
                } else if (pageTag == 3) {
                    mViewPager.setCurrentItem(2);
                }
            }
        }, 100);
    }

    @Override
    protected DynamicContentAdapter initAdapter(FragmentManager fm) {
        // The tab titles passed here decide the page count, so this must agree with getItem. The
        // single-tab style uses a white indicator, the same colour for selected and unselected
        // text, and ts18 text size.
        if (DynamicService.isShowMyDynamicTab()) {
            mTabLayout.setSelectedTabIndicatorColor(MethodUtils.getColor(R.color.colorPrimary));
            mTabLayout.setTabTextColors(MethodUtils.getColor(R.color.main_txt), MethodUtils.getColor(R.color.colorPrimary));
            return new DynamicContentAdapter(fm, new String[]{getStr(R.string.dynamic_tab_all), getStr(R.string.dynamic_tab_upload), getStr(R.string.dynamic_tab_albums)});
        } else {
            mTabLayout.setSelectedTabIndicatorColor(MethodUtils.getColor(R.color.white));
            mTabLayout.setTabTextColors(MethodUtils.getColor(R.color.page_toolbar_title_color), MethodUtils.getColor(R.color.page_toolbar_title_color));
            mTabLayout.setTabSelectTextSize(MethodUtils.getDimensionPixelSize(R.dimen.ts18), MethodUtils.getDimensionPixelSize(R.dimen.ts18));
            return new DynamicContentAdapter(fm, new String[]{getStr(R.string.dynamic_tab_albums)});
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnReloadDynamicDataEvent(DynamicService.ReloadMainDynamicDataEvent event) {
        // Removing the sticky event first stops EventBus from redelivering it to subscribers that
        // register later.
        EventBus.getDefault().removeStickyEvent(event);
        loadDatas(event.item);
    }

    private void loadDatas(final DynamicOneTabItem deleteItem) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Only the current page deletes the item in place, and the other pages reload
                // their displayed data. Positions whose fragment getByPosition returns as null are
                // skipped.
                for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                    DynamicOneTabFrgment fragment = (DynamicOneTabFrgment) (((DynamicContentAdapter) mPagerAdapter).getByPosition(i));
                    if (fragment != null) {
                        if (mViewPager.getCurrentItem() == i) {
                            fragment.deleteDynamic(deleteItem);
                        } else {
                            fragment.reloadDatasInDisplay();
                        }
                    }
                }
            }
        });
    }

    private class DynamicContentAdapter extends FPAdapter {
        public DynamicContentAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Re-checks the same flag as initAdapter. In the single-tab case every position gets
            // the family-album page, and in the three-tab case any position outside 0 to 2 falls
            // back to the all page.
            if (!DynamicService.isShowMyDynamicTab()) {
                return DynamicOneTabFrgment.newInstance(DynamicService.DynamicType.TYPE_FAMILY_ALBUM);
            } else {
                switch (position) {
                    case 0:
                        return DynamicOneTabFrgment.newInstance(DynamicService.DynamicType.TYPE_ALL);
                    case 1:
                        return DynamicOneTabFrgment.newInstance(DynamicService.DynamicType.TYPE_UPLOAD);
                    case 2:
                        return DynamicOneTabFrgment.newInstance(DynamicService.DynamicType.TYPE_FAMILY_ALBUM);
                }
                return DynamicOneTabFrgment.newInstance(DynamicService.DynamicType.TYPE_ALL);
            }
        }
    }

}
