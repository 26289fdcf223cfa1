/*
 * A two-tab home screen that puts the device list page and the user's ex-link page in the
 * ViewPager supplied by TabViewPagerFragment. The launch arguments userIn and shareFile are read
 * before the adapter is built, and they are passed to the device list page. The toolbar's add item
 * acts on the selected tab: on tab 0 it opens DeviceListMenu and forwards the choice to the device
 * page's empty view, and on tab 1 it asks the ex-link page to add a link. The transfer item is
 * shown on tab 1 only. HomePointLogic is created in onPrepareOptionsMenu and is rechecked after
 * page changes and whenever the fragment becomes visible. The toolbar back-button state arrives
 * through EventBus and is stored in event.
 */
package com.cm.sjy.ui.home.v3;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.exlink.ExLinkInputDialog;
import com.cm.sjy.ui.exlink.UserExLinkFragment;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * 添加设备1、通过扫描
 * 添加设备2、通过bule
 * 通过加入ex-link
 */
public class DeviceListAndExLinkMainFragment extends TabViewPagerFragment {

    /**
     * Both flags default to false and keep that value when no arguments are given; AlbumAdapter
     * passes them to V3DeviceListContentFragment.newInstance.
     */
    boolean userIn = false;
    boolean shareFile = false;

    /**
     * Set by onPrepareOptionsMenu. Until it is set, page changes neither toggle the transfer item
     * nor schedule a point check.
     */
    Menu mMenu;

    /**
     * Created lazily in onPrepareOptionsMenu, so every other use checks it for null first.
     */
    HomePointLogic mHomePointLogic = null;

    public static DeviceListAndExLinkMainFragment newInstance(Bundle bundle) {
        DeviceListAndExLinkMainFragment fragment = new DeviceListAndExLinkMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tells whether the toolbar shows a back button; DeviceListContentView.checkHasBackBtn posts
     * it as a sticky event.
     */
    public static class ToolbarBackButtonEvent {
        boolean isDisplay = false;

        public ToolbarBackButtonEvent(boolean isDisplay) {
            this.isDisplay = isDisplay;
        }
    }

    /**
     * Holds the last event received, starting with no back button, so initToolbar can apply it
     * again.
     */
    ToolbarBackButtonEvent event = new ToolbarBackButtonEvent(false);

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        // If the fragment is not yet visible, the handler only stores the event and leaves the
        // toolbar as it is.
        onToolbarBackButtonEvent(event);
    }

    @Override
    protected void initView() {

        // The arguments are read before super.initView() because that call builds the adapter, and
        // AlbumAdapter.getItem passes userIn and shareFile to the device list page. getArguments()
        // may be null here, in which case both keep their defaults.
        Bundle args = getArguments();
        if (args != null) {
            userIn = args.getBoolean("userIn", false);
            shareFile = args.getBoolean("shareFile", false);
        }
        super.initView();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                LogUtils.d("pnPageSelected:" + position);
                if (mMenu != null) {
                    // The transfer item is visible only on page 1.
                    setMenuItemVisible(mMenu, R.id.item_tran, position == 1);
                    // The point check runs 1000 ms after the page changes, and only once the menu
                    // exists.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mHomePointLogic != null) {
                                mHomePointLogic.checkPoint();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_home_devicelist;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_devicelist_exlink_xtablayout;
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager fragmentManager) {
        // The order of the titles must match AlbumAdapter.getItem: index 0 is the device list and
        // index 1 is the ex-link page.
        return new AlbumAdapter(fragmentManager, new String[]{MethodUtils.getString(R.string.home_devicelist_exlink_tab_left), MethodUtils.getString(R.string.home_devicelist_exlink_tab_right)});
    }

    private class AlbumAdapter extends FPAdapter {

        public AlbumAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int i) {

            if (i == 0) {
                V3DeviceListContentFragment mFragment = V3DeviceListContentFragment.newInstance(true, userIn, shareFile);
                // Gives the device page a reference to the pager that hosts it.
                mFragment.setViewPager(mViewPager);
                return mFragment;
            } else {
                return UserExLinkFragment.newInstance();
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // No clipboard check runs while the ex-link input dialog is on screen.
        if (!ExLinkInputDialog.isShow) {
            ExLinkHelper.instance().checkClipboardMessage(getSupportActivity());
        }
        if (mHomePointLogic != null) {
            mHomePointLogic.checkPoint();
        }
        // Any value other than -1 schedules CMIntentUtils.openAppPage(false) to run 2000 ms later.
        if (MainActivity.startAppOpenPage != -1) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CMIntentUtils.openAppPage(false);
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.device_list_menu) {


            // The add action depends on the tab: tab 0 shows the device menu, and any other tab
            // adds an ex-link.
            if (mTabLayout.getSelectedTabPosition() == 0) {
                new DeviceListMenu(getActivity(), new DeviceListMenu.ItemClick() {
                    @Override
                    public void onClick(int pos) {
                        // The cast relies on AlbumAdapter placing V3DeviceListContentFragment at
                        // position 0. Positions 0, 1 and 2 come from item1, item2 and item3 of
                        // DeviceListMenu.
                        V3DeviceListContentFragment byPosition = (V3DeviceListContentFragment) mPagerAdapter.getByPosition(0);
                        if (pos == 0) {
                            byPosition.mDeviceListEmptyView.scanToAddDevice(getActivity());
                        } else if (pos == 1) {
                            byPosition.mDeviceListEmptyView.bleToAddDevice(getActivity());
                        } else if (pos == 2) {
                            byPosition.mDeviceListEmptyView.toUserInfo(getActivity());
                        }
                    }
                }).show(mVgToolbar);
            } else {
                ((UserExLinkFragment) mPagerAdapter.getByPosition(1)).addExLinkModel();
            }
            return true;
        }
        if (item.getItemId() == R.id.item_tran) {
            TransferActivity.startActivity(context, true);
        }
        // Returns true for every item, including ones handled by neither branch, so every item
        // counts as consumed.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mHomePointLogic == null) {
            // Created only once; ex-link actions are enabled on it right after.
            mHomePointLogic = new HomePointLogic(this);
            mHomePointLogic.setExlinkAction(true);
        }
        if (mHomePointLogic != null) {
            // The listener sends clicks back into onOptionsItemSelected with the transfer item, so
            // TransferActivity opens the same way from either path.
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();
        }
        // Runs again each time the menu is prepared, so the transfer item matches the current tab.
        setMenuItemVisible(menu, R.id.item_tran, mTabLayout.getSelectedTabPosition() == 1);
        // Stored so that onPageSelected can change the item later.
        mMenu = menu;
    }

    /**
     * Runs on the main thread. The event is stored before the visibility check, so a hidden
     * fragment still keeps the latest state for initToolbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolbarBackButtonEvent(ToolbarBackButtonEvent event) {
        this.event = event;
        if (!isSupportVisible()) {
            return;
        }
        if (event.isDisplay) {
            setBack();
        } else {
            clearNavigationIcon();
        }
    }
}
