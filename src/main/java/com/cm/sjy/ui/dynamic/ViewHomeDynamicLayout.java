/*
 * Builds the home-screen activity block: a FrameLayout holding a tab bar and a non-swiping pager
 * of ViewHomeDynamicTabFragment pages, hosted by a DeviceV3Fragment. Call setDeviceV3Fragment
 * before init(), because init() builds the pager adapter on that fragment's child FragmentManager.
 * init() rebuilds the tabs only when the tab count changes, either three or one depending on
 * DynamicService.isShowMyDynamicTab. The switch turns self-action display on or off on the server
 * and then rebuilds. onRefreshAction loads the page that is showing and flags the other pages,
 * which reload through checkDataToSelectTab when they are selected.
 */
package com.cm.sjy.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.home.views.DeviceV3Fragment;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeDynamicLayout extends FrameLayout {

    /**
     * Stays null until init() builds it; the posted runnables check it before casting it to
     * DynamicContentAdapter.
     */
    protected PagerAdapter mPagerAdapter;
    @ViewInject(R.id.change_tab_layout)
    SwitchCompat mSwitchCompat;
    @ViewInject(R.id.tabs)
    protected XTabLayout mTabLayout;
    @ViewInject(cc.cume.musiclib.R.id.container)
    protected ViewPagerNoSlide mViewPager;
    @ViewInject(R.id.change_tab_layout)
    SwitchCompat switchCompat;
    /**
     * -1 never equals a real tab count, so the first init() after construction or after the switch
     * always rebuilds.
     */
    int mLastTabNumber = -1;

    public ViewHomeDynamicLayout(Context context) {
        super(context);
    }

    public ViewHomeDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only the three-argument constructor (reached from the two-argument one) calls this; the
     * one-argument constructor neither inflates nor injects the views.
     */
    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_home_dynamic_layout, this);
        x.view().inject(this);
    }

    DeviceV3Fragment mDeviceV3Fragment;

    /**
     * Returns this so it can be chained before init().
     */
    public ViewHomeDynamicLayout setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        mDeviceV3Fragment = deviceV3Fragment;
        return this;
    }

    public void init() {
        MethodUtils.setVisible(mSwitchCompat, CMDeviceUtils.deviceHasDynamicControl());

        final int tabNumber = DynamicService.isShowMyDynamicTab() ? 3 : 1;

        LogUtils.e("ViewHomeDynamicLayout----init:" + tabNumber + " ViewHomeDynamicLayout----deviceinfo:" + CMDeviceUtils.getDeviceInfo2().showSelfAction);
        // Skips a rebuild when the tab count is unchanged and an adapter already exists, so
        // existing pages and their data stay.
        if (tabNumber == mLastTabNumber && mPagerAdapter != null) {
            return;
        }
        mLastTabNumber = tabNumber;
        spaceView = new View(getContext());
        mViewPager.setRequestDisallowInterceptTouchEvent(false);
        mViewPager.setInNestedScrollView(true);
        mViewPager.setEnabled(false);
        mViewPager.setSmoothScroll(false);
        // Keeps up to three neighbouring pages alive, so loadDatas can reach tabs that are not
        // showing and flag them.
        mViewPager.setOffscreenPageLimit(3);

        mTabLayout.setSelectedTabIndicatorColor(MethodUtils.getColor(R.color.colorPrimary));
        // The adapter always gets three titles, whatever tabNumber is.
        mPagerAdapter = new DynamicContentAdapter(mDeviceV3Fragment.getChildFragmentManager(),
                new String[]{MethodUtils.getString(R.string.dynamic_tab_all), MethodUtils.getString(R.string.dynamic_tab_upload), MethodUtils.getString(R.string.dynamic_tab_albums)});

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Posted so the check runs after the selection change has been processed, on
                // whatever fragment the adapter reports as current.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPagerAdapter != null) {
                            BaseSupportFragment baseSupportFragment = ((DynamicContentAdapter) mPagerAdapter).getInstantFragment();
                            if (baseSupportFragment != null) {
                                ((ViewHomeDynamicTabFragment) baseSupportFragment).checkDataToSelectTab();
                            }
                        }
                    }
                });
                // Toggles an extra empty child: with 3 tabs and 3 attached pages, a selection adds
                // spaceView (4 children), and the next selection removes it again.
                if (mViewPager.getChildCount() == tabNumber) {
                    mViewPager.addView(spaceView);
                } else {
                    mViewPager.removeView(spaceView);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        setVisibility(VISIBLE);
        // This programmatic change does not fire a request, because the listener below ignores
        // changes that are not from a press.
        switchCompat.setChecked(tabNumber == 3);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Filters out setChecked calls from code, such as the revert on failure, so only a
            // user's tap sends a request.
            if (!buttonView.isPressed()) return;
            PDialogUtil.startProgress(mDeviceV3Fragment.getContext());
            DynamicService dynamicService = new DynamicService();
            dynamicService.setShowSelfAction(isChecked, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int httpCode, String resultCode, String message) {
                    if (isSuccess()) {
                        // On success, the cached flag is updated first, because init() reads it
                        // through isShowMyDynamicTab; resetting mLastTabNumber forces the rebuild,
                        // and the device info is then fetched again.
                        CMDeviceUtils.getDeviceInfo2().showSelfAction = isChecked ? 1 : 0;
                        mLastTabNumber = -1;
                        ViewHomeDynamicLayout.this.init();
                        LoadDeviceInfo2 loadDeviceInfo2 = new LoadDeviceInfo2();
                        loadDeviceInfo2.getDeviceInfo2();
                    } else {
                        // Reverts the switch on failure; as the button is not pressed here, the
                        // listener does not send another request.
                        switchCompat.setChecked(!isChecked);
                    }
                    PDialogUtil.stopProgress();
                }
            });
        });
    }

    public void checkCanUsedPersonalFilePermission(boolean showPermissionTip) {

    }

    public void onRefreshAction(ViewHomeDynamicTabFragment.DynamicRefreshListener refreshListener) {
        // An empty member list is loaded first and the tab data is loaded in its callback;
        // otherwise data loads at once.
        if (V2UserListHelper.getInstance().mUserListMember().isEmpty()) {
            V2UserListHelper.getInstance().loadV2users(() -> loadDatas(refreshListener));
        } else {
            loadDatas(refreshListener);
        }
        if(mViewPager!=null){
            // Runs right away, not after the load completes.
            mViewPager.reOnMeasure();
        }
    }

    private View spaceView;

    private class DynamicContentAdapter extends FPAdapter {

        List<Long> itemId = new ArrayList<>();

        public DynamicContentAdapter(FragmentManager fm, String[] mTitleList) {
            super(fm, mTitleList);
            // Combines one timestamp per build with the tab index so that each tab has its own id
            // and a rebuilt adapter gives new item ids, so fragments from the previous build are not reused.
            long buildTime = System.currentTimeMillis();
            for (int i = 0; i < mTitleList.length; i++) {
                // With buildTime 1000 and three titles the ids are 3000, 3001 and 3002; a rebuild
                // at 1001 gives 3003 to 3005.
                itemId.add(buildTime * mTitleList.length + i);
            }
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // With only one tab shown, every position gets a family-album page.
            if (!DynamicService.isShowMyDynamicTab()) {
                return ViewHomeDynamicTabFragment.newInstance(DynamicService.DynamicType.TYPE_FAMILY_ALBUM);
            }
            switch (position) {
                case 0:
                    return ViewHomeDynamicTabFragment.newInstance(DynamicService.DynamicType.TYPE_ALL);
                case 1:
                    return ViewHomeDynamicTabFragment.newInstance(DynamicService.DynamicType.TYPE_UPLOAD);
                case 2:
                    return ViewHomeDynamicTabFragment.newInstance(DynamicService.DynamicType.TYPE_FAMILY_ALBUM);
            }
            return ViewHomeDynamicTabFragment.newInstance(DynamicService.DynamicType.TYPE_ALL);
        }

        @Override
        public long getItemId(int position) {
            // Positions past the number of titles throw, because the list holds one id per title.
            return itemId.get(position);
        }
    }

    private void loadDatas(ViewHomeDynamicTabFragment.DynamicRefreshListener refreshListener) {
        // Only the fragment at the current item gets the listener and loads now; others are
        // flagged so they reload when selected.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (mPagerAdapter != null) {
                    for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                        BaseSupportFragment fragment = ((DynamicContentAdapter) mPagerAdapter).getByPosition(i);
                        if (fragment != null) {
                            if (mViewPager.getCurrentItem() == i) {
                                ((ViewHomeDynamicTabFragment) fragment).loadDatas(refreshListener);
                            } else {
                                ((ViewHomeDynamicTabFragment) fragment).reloadDatasInDisplay();
                            }
                        }
                    }
                }
            }
        });
    }
}
