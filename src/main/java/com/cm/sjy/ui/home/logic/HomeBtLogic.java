/*
 * Watches the clipboard for BT links and offers a download task for each new one. checkBtLink runs
 * only when the device supports BT, exists and is online, and the app is logged in. Share URLs are
 * handed to ExLinkHelper. A link that passes MethodUtils.checkBtLink and is not yet in the history
 * opens a reused DownloadBtDialog. The history is a static list shared by all instances:
 * setLinkAddress restores it, and addLinkAddress saves it under btCheckAddressHistory.
 */
package com.cm.sjy.ui.home.logic;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.bt.BtHistoryBean;
import com.cm.sjy.dialog.DownloadBtDialog;
import com.cm.sjy.ui.bt.CreateBtTaskActivity;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class HomeBtLogic {
    static final String TAG = HomeBtLogic.class.getCanonicalName();
    /**
     * Static history of links already offered. It outlives HomeBtLogic instances and is null until
     * first use or a restore.
     */
    private static List<String> checkAddress;
    protected SupportActivity context;
    DownloadBtDialog downloadBtDialog;

    public HomeBtLogic(SupportActivity context) {
        this.context = context;
    }

    public void checkBtLink() {
        if (!CMDeviceUtils.isSupportBT()) {
            return;
        }
        LogUtils.d("检测BT种子连接");
        if (CMDeviceUtils.isDeviceExist() && CMDeviceUtils.isOnline()) {
            if (LocalLoginHelper.getInstance().isAppLogin()) {
                try {
                    SystemUtils systemUtils = new SystemUtils();
                    String address = systemUtils.getClipboardMessage(context);
                    address = MethodUtils.catSpaceAndN(address);
                    if (checkAddress == null) {
                        checkAddress = new ArrayList<>();
                    }

                    // Share URLs are tested before the BT check and are never added to the
                    // history, so ExLinkHelper receives them on every call.
                    if (address.contains(".vendor.example/share?")) {//分享url交给外链处理后直接返回
                        ExLinkHelper.instance().checkClipboardMessage(context);
                        return;
                    }

                    if (MethodUtils.checkBtLink(address)) {
                        if (checkAddress.contains(address)) {
                            return;
                        }
                        // The dialog is created once and later only re-targeted. Its click handler
                        // reads getAddress() at click time, so it always opens a task for the
                        // latest address, not the one passed at construction.
                        if (downloadBtDialog == null) {
                            downloadBtDialog = new DownloadBtDialog(context, view -> {
                                CreateBtTaskActivity.startActivity(context, downloadBtDialog.getAddress());
                            }, address);
                        } else {
                            downloadBtDialog.setAddress(address);
                        }
                        // The address is recorded only when the dialog is not already open. A link
                        // copied while the dialog is showing updates it but is not saved, so that
                        // link can be offered again later.
                        if (!downloadBtDialog.isShowing()) {
                            addLinkAddress(address);
                            downloadBtDialog.show();
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable raised while reading or handling the clipboard is only
                    // printed, so the caller never sees it.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a link once, then saves the whole list. A duplicate returns early without touching
     * storage.
     */
    public static void addLinkAddress(String address) {

        if (checkAddress == null) {
            checkAddress = new ArrayList<>();
        }
        if (checkAddress.contains(address)) {
            return;
        }
        checkAddress.add(address);

        BtHistoryBean btHistoryBean = new BtHistoryBean(checkAddress);
        WorkApp.getShare().saveDao("btCheckAddressHistory", btHistoryBean);
    }

    /**
     * Replaces the in-memory history with the stored one. If the bean or its data is null, the
     * current list is kept.
     */
    public static void setLinkAddress(BtHistoryBean btHistoryBean) {
        if (null != btHistoryBean && btHistoryBean.getData() != null) {
            checkAddress = btHistoryBean.getData();
        }
    }

}
