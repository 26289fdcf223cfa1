/*
 * Hosts two tabs, users with a member count in the title and groups, and acts on the toolbar menu
 * item for the selected tab. It also receives EventBus events from its child fragments:
 * StartFmEvent opens a member detail fragment, ReSetTitleEvent rebuilds the tab titles from the
 * member count in V2UserListHelper, and GroupInfoEvent starts GroupManagerActivity. Activity
 * results are passed on to the child fragment for the selected tab.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.sharedevice.V3ShareDeviceFragment;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.users.GroupInfoEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加用户和添加群组 都可以在这里进行添加
 *
 */
public class V3UsersManagerFragment extends TabViewPagerFragment<V3UsersManagerFragment.V3UsersManagerFPAdapter> {
    public static V3UsersManagerFragment newInstance() {
        Bundle args = new Bundle();
        V3UsersManagerFragment fragment = new V3UsersManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request code passed to GroupManagerActivity; its result comes back through onActivityResult.
     */
    private int editGroup = 20009;


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_user_manager_fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the users tab the share-device screen opens only if LocalLoginHelper allows the
        // action, and the analytics event is sent only then; on any other tab a group is added.
        if (item.getItemId() == R.id.select_item) {
            if(mTabLayout.getSelectedTabPosition()==0)
            {
                if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                    MethodUtils.onUMengEvent(context, "EVENT_368_1");
                    DMBaseBottomActivity.startActivity((BaseSupportActivity) context,
                            V3ShareDeviceFragment.newInstance(false), "", true);
                }
            }else
            {
                V3GroupFragment.addGroup(context);
            }

        }
        // Returns true for every menu item, so the selection is always treated as handled.
        return true;
    }

    @Override
    protected V3UsersManagerFPAdapter initAdapter(FragmentManager fm) {
        return new V3UsersManagerFPAdapter(fm, tabsString());
    }

    private String[] tabsString() {
        // Example: with 3 cached members the first title is the user string followed by "(3)".
        int number = V2UserListHelper.getInstance().mUserListMember().size();
        return new String[]{getStr(R.string.user) + "(" + number + ")", getStr(R.string.group)};
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_user_manager_v3;
    }


    public static class V3UsersManagerFPAdapter extends FPAdapter {


        V3UsersManagerFPAdapter(FragmentManager fm, String[] mTitles) {
            super(fm, mTitles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Position 0 gives the user list and position 1 the group list; any other position
            // returns null.
            switch (position) {
                case 0:
                    return V3UserListFragment.newInstance();
                case 1:
                    return V3GroupFragment.newInstance();
            }
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToGroupInfoFragment(GroupInfoEvent event) {
        try {
            // editGroup is the request code; exceptions from starting the activity are logged, not
            // thrown.
            GroupManagerActivity.startActivity(context, event.mGroup, editGroup);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartFmEvent(StartFmEvent event) {
        try {
            // start opens the member detail fragment from this fragment.
            start(event.baseFileFragment);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReSetTitleEvent(ReSetTitleEvent event) {
        try {
            // Called after each user-list load, so the count in the first tab title follows the
            // cached list.
            mPagerAdapter.reloadTabs(tabsString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Has no fields; receiving it is the whole signal.
     */
    public static class ReSetTitleEvent {

    }

    public static class StartFmEvent {
        public V3UserFragment baseFileFragment;

        public StartFmEvent(V3UserFragment baseFileFragment) {
            this.baseFileFragment = baseFileFragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            int index = mTabLayout.getSelectedTabPosition();
            // The child fragment list is read with an offset of one, so tab 0 maps to the fragment
            // at index 1 and tab 1 to index 2; an out-of-range index or a null entry is caught and
            // printed.
            Fragment fragment = getChildFragmentManager().getFragments().get(index + 1);
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
