/*
 * Two-tab BT task list screen built on TabViewPagerFragment, with a downloading tab and a finished
 * tab. BtAdapter creates the two BtTaskListContentFragment instances lazily and keeps them in
 * fields. The tab listener updates index and currentFragment. Menu items apply operatAll to the
 * tab at index, open a confirm dialog for clearing, or enter edit mode. EventBus subscribers show
 * sticky toasts, leave edit mode and toggle the select item. BtMainActivity calls isShowEdit to
 * decide whether a back press should leave edit mode instead.
 */
package com.cm.sjy.ui.bt;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BtMainContentFragment extends TabViewPagerFragment {
    @ViewInject(R.id.add_bt)
    ImageButton add_bt;
    Menu menu;
    BtTaskListContentFragment currentFragment;
    BtTaskListContentFragment downloadFragment;
    BtTaskListContentFragment successFragment;

    ClearDownloadDialog dialog;

    /**
     * Position of the selected tab: 0 means the downloading list, any other value the finished
     * list.
     */
    int index = 0;

    public static BtMainContentFragment newInstance() {
        BtMainContentFragment fragment = new BtMainContentFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView() {
        add_bt.setVisibility(View.VISIBLE);
        addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                index = tab.getPosition();
                if (index == 0) {
                    // If the pager has not created this tab's fragment yet, this sets
                    // currentFragment to null and enterEdit then does nothing.
                    currentFragment = downloadFragment;
                } else {
                    currentFragment = successFragment;
                }
                // closeTime runs on the tab being left: selecting tab 1 calls it on
                // downloadFragment, and selecting tab 0 calls it on successFragment.
                if (index == 1 && downloadFragment != null) {
                    downloadFragment.closeTime();
                } else if (index == 0 && successFragment != null) {
                    successFragment.closeTime();
                }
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
    protected int getMenuLayoutResId() {
        return R.menu.menu_bt_download;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // The menu is kept so that onTransfersChooseButtonEvent can show select_item later; it
        // starts hidden.
        setMenuItemVisible(menu, R.id.select_item, false);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_bt) {
            startActivity(CreateBtTaskActivity.class);
            return super.onOptionsItemSelected(item);
        }

        // For any other item, nothing happens when the current tab's list has no data; returning
        // true marks the item as handled. While that tab's fragment is null, the check is skipped.
        if (index == 0) {
            if (downloadFragment != null) {
                boolean isHasData = downloadFragment.hasData();
                if (!isHasData) {
                    return true;
                }
            }
        }
        if (index == 1) {
            if (successFragment != null) {
                boolean isHasData = successFragment.hasData();
                if (!isHasData) {
                    return true;
                }
            }
        }
        // Codes passed to operatAll: 1 for stop_all and 2 for start_all. clear_record uses 3 along
        // with the dialog's checkbox state.
        int operation = 0;
        switch (item.getItemId()) {
            case R.id.clear_record:
                // operatAll runs only when btn_update was clicked; any other click in the dialog
                // just dismisses it.
                dialog = new ClearDownloadDialog(context, v -> {
                    dialog.dismiss();
                    if (v.getId() == R.id.btn_update)
                        if (index == 0) {
                            downloadFragment.operatAll(3, dialog.isChecked());
                        } else {
                            successFragment.operatAll(3, dialog.isChecked());
                        }
                }, getStr(R.string.delete_bt_task_tip), getStr(R.string.string_hint), false);
                dialog.show();
                return super.onOptionsItemSelected(item);
            case R.id.stop_all:
                operation = 1;
                break;
            case R.id.start_all:
                operation = 2;
                break;
            case R.id.select_item:
                EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
                enterEdit(true);
                return super.onOptionsItemSelected(item);

        }
        if (index == 0) {
            downloadFragment.operatAll(operation);
        } else {
            successFragment.operatAll(operation);
        }
        return super.onOptionsItemSelected(item);
    }

    @Event(R.id.add_bt)
    private void onClick(View view) {
        // Ignores rapid repeat taps and returns early when the personal-file permission check
        // fails.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (!CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
            return;
        }
        startActivity(CreateBtTaskActivity.class);
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager fm) {
        return new BtAdapter(fm, new String[]{getStr(R.string.download_bt_downloading), getStr(R.string.download_bt_success)});
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // Removing the sticky event after it is delivered stops the same toast from showing again
        // when the fragment registers again.
        EventBus.getDefault().removeStickyEvent(event);
        if (event != null) {
            showToast(event.getMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            // Only the visible instance responds, so the event that BtMainActivity posts on back
            // affects just the screen being shown.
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

    public void enterEdit(boolean enter) {
        if (currentFragment != null) {
            currentFragment.enterEdit(enter);
        }
    }

    public boolean isShowEdit() {
        // Edit mode counts as shown when the inherited edit toolbar layout exists and is VISIBLE.
        if (mLayoutToolbarEdit != null && mLayoutToolbarEdit.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    private class BtAdapter extends FPAdapter {
        BtAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            switch (position) {
                case 0:
                    if (downloadFragment == null) {
                        // Position 0 gets type 1 and any other position gets type 2. Both are
                        // cached, so menu actions and tab changes reach the same instances the
                        // pager shows.
                        downloadFragment = BtTaskListContentFragment.newInStance(1);
                    }
                    // Only position 0 sets currentFragment here, so the first list is the edit
                    // target before any tab is selected.
                    currentFragment = downloadFragment;
                    return downloadFragment;
                default:
                    if (successFragment == null) {
                        successFragment = BtTaskListContentFragment.newInStance(2);
                    }
                    return successFragment;

            }
        }
    }

    /**
     * Posted with enable to show or hide the select_item menu entry. It is ignored until the
     * options menu has been created.
     */
    public static class TransfersChooseButtonEvent {
        public boolean enable = false;

        public TransfersChooseButtonEvent(boolean enable) {
            this.enable = enable;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransfersChooseButtonEvent(TransfersChooseButtonEvent event) {
        if (event != null && menu != null) {
            setMenuItemVisible(menu, R.id.select_item, event.enable);
        }
    }
}
