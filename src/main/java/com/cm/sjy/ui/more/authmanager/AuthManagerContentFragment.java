/*
 * Holds two pages of AuthDeviceContentFragment, not-authorized at index 0 and authorized at index
 * 1, under a toolbar menu that depends on the selected tab. Selecting a tab updates index and
 * currentFragment and then rebuilds the toolbar, so getMenuLayoutResId returns the export menu for
 * tab 0 and the edit menu for tab 1. On tab 0 a menu click downloads the device list as an .xls
 * file through xUtils. On tab 1 the edit item shows the edit toolbar and puts the current page
 * into edit mode. Exit-edit events and isShowEdit link this fragment to the activity's back-key
 * handling.
 */
package com.cm.sjy.ui.more.authmanager;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuthManagerContentFragment extends TabViewPagerFragment {

    /**
     * Both are built lazily by AuthAdapter.getItem and then reused.
     */
    AuthDeviceContentFragment noAuthFragment;//未认证
    AuthDeviceContentFragment isAuthFragment;//已认证

    /**
     * The target of edit commands; set both on tab selection and in getItem, so before any tab is
     * selected it points at the page the adapter built last.
     */
    AuthDeviceContentFragment currentFragment;

    public static AuthManagerContentFragment newInstance() {
        AuthManagerContentFragment fragment = new AuthManagerContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // index is updated before initToolbar because getMenuLayoutResId reads it to
                // choose the menu.
                index = tab.getPosition();
                if (index == 1) {
                    currentFragment = isAuthFragment;
                } else
                    currentFragment = noAuthFragment;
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

    /**
     * 0 is the not-authorized tab and 1 the authorized tab; it drives the menu choice and
     * onOptionsItemSelected.
     */
    private int index = 0;

    @Override
    protected int getMenuLayoutResId() {
        if (index == 1)
            return R.menu.menu_edit;
        else
            return R.menu.menu_output;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On tab 0 any item is treated as export, whatever its id.
        if (index == 0) {
            // With no rows a notice dialog is shown instead of starting a download.
            if (noAuthFragment != null && !noAuthFragment.hasData()) {
                new ConfirmDialog(context, null, MethodUtils.getString(R.string.no_output_device), null, true, getStr(R.string.i_konw)).show();
                return super.onOptionsItemSelected(item);
            }
            PDialogUtil.startProgress(context);

            // Saved under the download folder's "device/" directory, named from the user name plus
            // a timestamp to the minute.
            String savePath = CMFileUtils.SDPATH_SHOW_DOWNLOAD + "device/" + WorkApp.getUserMe().getUserName() + getStr(R.string.who_device)
                    + "(" + StringUtils.longToString(System.currentTimeMillis(), "yyyyMMddHHmm") + ").xls";
            RequestParams rp = new NetParams(WXJDeviceHttpConfigs.URL.outputDevice);
            // Partial downloads resume, and the exact savePath is kept so the success dialog shows
            // where the file really is.
            rp.setAutoResume(true);//断点下载
            rp.setAutoRename(false);
            rp.setSaveFilePath(savePath);
            rp.setCancelFast(true);
            x.http().get(rp, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onSuccess(File result) {
                    PDialogUtil.stopProgress();
                    new ConfirmDialog(context, null, MethodUtils.getString(R.string.file_excel_is_download_to, savePath), null, true, getStr(R.string.i_konw)).show();
                    LogUtil.i("download excel success!!!");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancel, so the progress dialog
                    // closes even though onError does nothing.
                    PDialogUtil.stopProgress();
                }
            });
            return true;
        } else if (index == 1) {
            // An empty authorized tab swallows every menu click, including edit.
            if (isAuthFragment != null && !isAuthFragment.hasData()) {
                return true;
            }
        }
        // Edit applies only to tab 1, where the edit menu is inflated.
        if (item.getItemId() == R.id.item_edit) {
            if (index == 1) {
                EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
                enterEdit(true);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager supportFragmentManager) {
        return new AuthAdapter(supportFragmentManager, new String[]{getStr(R.string.string_not_auth), getStr(R.string.authorized)});
    }

    private class AuthAdapter extends FPAdapter {

        AuthAdapter(FragmentManager fm, String[] cols) {
            super(fm, cols);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            if (position == 0) {
                if (noAuthFragment == null)
                    noAuthFragment = AuthDeviceContentFragment.newInStance(AuthDeviceContentFragment.NO_AUTH);
                currentFragment = noAuthFragment;
                return noAuthFragment;
            }
            if (isAuthFragment == null)
                isAuthFragment = AuthDeviceContentFragment.newInStance(AuthDeviceContentFragment.IS_AUTH);
            currentFragment = isAuthFragment;
            return isAuthFragment;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // The sticky event is removed before the toast, so it shows once and is not delivered
        // again when the fragment registers later.
        EventBus.getDefault().removeStickyEvent(event);
        if (event != null)
            showToast(event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            // Only the visible fragment hides the edit toolbar and takes the current page out of
            // edit mode.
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

    public void enterEdit(boolean bl) {
        if (currentFragment != null)
            currentFragment.enterEdit(bl);
    }

    public boolean isShowEdit() {
        // Edit mode is judged by whether the base class's edit toolbar is visible.
        return mLayoutToolbarEdit != null && mLayoutToolbarEdit.getVisibility() == View.VISIBLE;
    }
}
