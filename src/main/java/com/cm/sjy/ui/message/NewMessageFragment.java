/*
 * Hosts two tabs in a tab view pager: the message list at position 0 and the push list at any
 * other position. index tracks the selected tab and currentFragment the matching child page. The
 * adapter creates each child once and reuses it. Selecting a tab updates currentFragment and
 * rebuilds the toolbar, whose menu depends on index and showMenu. The toolbar menu item opens a
 * NewMessageMenus popup whose three choices either post list-state events to the message tab or
 * mark all messages read on the server.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMessageFragment  extends TabViewPagerFragment {
    NewMessageContentFragment mNewMessageContentFragment;
    NewPushContentFragment mNewPushContentFragment;
    BaseSupportFragment currentFragment;

    /**
     * Position of the selected tab, where 0 is the message tab. It starts at 0 and changes only in
     * the tab listener.
     */
    int index = 0;
    public static NewMessageFragment newInstance() {
        Bundle bundle = new Bundle();
        NewMessageFragment fragment = new NewMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void initView() {
        addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() { //页面选择监听
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // initToolbar(null) runs after currentFragment is reassigned so the toolbar
                // re-reads getMenuLayoutResId with the new index; switching to tab 1 drops
                // menu_message.
                index = tab.getPosition();
                if (index == 0) {
                    currentFragment = mNewMessageContentFragment;
                } else {
                    currentFragment = mNewPushContentFragment;
                }
                initToolbar(null);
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
    protected FPAdapter initAdapter(FragmentManager fragmentManager) {
        return new MessageAdapter(fragmentManager, new String[]{getStr(R.string.message_info), getStr(R.string.message_pull)});
    }

    @Override
    protected int getMenuLayoutResId() {
        // Tab 1 always gets the parent's menu whatever showMenu says; tab 0 gets menu_message only
        // after setMenuVisible has turned showMenu on.
        if (index == 1)
            return super.getMenuLayoutResId();
        if (showMenu)
            return R.menu.menu_message;
        else
            return      super.getMenuLayoutResId();

    }

    /**
     * Set only by setMenuVisible, so it stays false until that is called on tab 0 with the message
     * page already created.
     */
    private boolean showMenu = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_message) {
            // The popup's positions map as follows: 0 posts OnMsgListStateEvent(-1), 1 posts
            // OnMsgListStateEvent(0), and 2 marks everything read. The popup is anchored to the
            // toolbar view.
            NewMessageMenus normalMenus = new NewMessageMenus(context, new NewMessageMenus.ItemClick() {
                @Override
                public void onClick(int index) {
                    if (index == 0)
                        EventBus.getDefault().post(new NewMessageContentFragment.OnMsgListStateEvent(-1));
                    else if (index == 1)
                        EventBus.getDefault().post(new NewMessageContentFragment.OnMsgListStateEvent(0));
                    else if (index == 2)
                        allReadMsgs();

                }
            });
            normalMenus.show(mVgToolbar);

        }

        // Returns true for every item, including ids other than item_message, so all of them count
        // as handled here.
        return true;
    }


    /**
     * 退出编辑状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        // A fragment that is not visible ignores the event, so a hidden instance does not hide the
        // edit toolbar. A visible one posts EditToolbarVisibleEvent(false) first and then leaves
        // edit mode. Any exception is logged and not rethrown.
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
            enterEdit(false);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Only the message tab has an edit mode, so on tab 1 this does nothing. A null currentFragment
     * means the adapter has not created a page yet.
     */
    public void enterEdit(boolean enter) {
        if (currentFragment != null) {
            if (index == 0)
                mNewMessageContentFragment.enterEdit(enter);
        }
    }
    /**
     * Calling this while tab 1 is selected sets showMenu to false. The toolbar is rebuilt either
     * way.
     */
    public void setMenuVisible( ) {
        showMenu = (index == 0 && mNewMessageContentFragment!=null);
        initToolbar(null);
    }
    /**
     * Edit mode counts as shown only when the edit toolbar layout exists and is VISIBLE.
     */
    public boolean isShowEdit() {
        return mLayoutToolbarEdit != null && mLayoutToolbarEdit.getVisibility() == View.VISIBLE;
    }

    private class MessageAdapter extends FPAdapter {

        MessageAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Every position other than 0 maps to the push page. Besides returning the page, each
            // call also assigns currentFragment.
            if (position != 0) {
                if (mNewPushContentFragment == null) {
                    mNewPushContentFragment = NewPushContentFragment.newInstance();
                }
                currentFragment = mNewPushContentFragment;
            } else {
                if (mNewMessageContentFragment == null) {
                    mNewMessageContentFragment = NewMessageContentFragment.newInstance();
                }
                currentFragment = mNewMessageContentFragment;
            }

            return currentFragment;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    /**
     * A progress dialog covers the server call and is closed in onFinish before the result is
     * checked. On success the message list reloads to show the new read state; on failure the
     * server's desc is shown as a toast.
     */
    private void allReadMsgs() {
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().msgMarkedRead(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String desc, String rawGotJson) {
                PDialogUtil.stopProgress();
                if(isSuccess()){
                    mNewMessageContentFragment.onRefresh();
                }else{
                    MethodUtils.showToast(context,desc);
                }
            }
        });

    }
}
