/*
 * Decides whether the More tab in the bottom bar shows a red dot. checkUpdate asks
 * MoreMainMessageHelper whether there are new messages. Unless MainActivity.isCheckUpdate is
 * already set, it also runs a version check through DownloadManager. Each result calls
 * showRedPoint, which combines the static hasNewMsg, the stored isupdate flag and ExLinkHelper's
 * new-feature state. setMoreLayout must be called first, because every badge update goes to
 * mBottomBar.
 */
package com.cm.sjy.ui.home.logic;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.DownloadManager;
import com.cm.sjy.dao.UICallBackDao;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.more.MoreMainMessageHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.widget.BottomBar;

import me.yokeyword.fragmentation.SupportActivity;

import q.rorbin.badgeview.Badge;

public class HomeCheckUpdate {
    Badge moreBadge;
    protected SupportActivity context;
    private BottomBar mBottomBar;
    /**
     * Static, so the latest message-check result is shared by all instances and read by every
     * showRedPoint call.
     */
    public static boolean hasNewMsg;

    public HomeCheckUpdate(SupportActivity context) {
        this.context = context;
    }

    public void setIsUpdateFalse() {
        WorkApp.getShare().put("isupdate", false);
    }

    public void setMoreLayout(BottomBar mBottomBar) {
        this.mBottomBar = mBottomBar;
    }

    public void checkUpdate() {
        MoreMainMessageHelper.hasNewMsg(new MoreMainMessageHelper.CheckNewMsgBack() {
            @Override
            public void hasNewMsg(boolean hasNewMsg, int count) {
                HomeCheckUpdate.hasNewMsg = hasNewMsg;
                showRedPoint();
            }
        });
        // Once a version check has succeeded in this process, later calls skip DownloadManager and
        // only redraw the dot from the stored flag. The message check above still runs every time.
        if (MainActivity.isCheckUpdate) {
            showRedPoint();
            return;
        }

        new DownloadManager(context, false, new UICallBackDao() {
            @Override
            public void download(boolean isUpdate) {

            }

            @Override
            public void onSuccess(long id) {
                try {
                    // The check is marked done before the dot is drawn, so later checkUpdate calls
                    // skip the version query even if showRedPoint throws.
                    MainActivity.isCheckUpdate = true;
                    showRedPoint();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onFailure() {

            }
        }).updateVersion();
    }

    public void showRedPoint() {
        boolean is_update = WorkApp.getShare().getBoolean(WorkApp.getInstance(), "isupdate", false);
        // Any single source is enough to show the dot. For example, with no new messages and
        // isupdate false, a new ex-link feature alone still gives true.
        boolean redVisible =  hasNewMsg || is_update
                || ExLinkHelper.isExLinkAccessFunNew()
                || ExLinkHelper.isExLinkAccessFunNew();
        showMoreBadge(redVisible);

    }

    public void showMoreBadge(boolean redVisible) {
        if (redVisible) {
            mBottomBar.setMoreBadge(-1);//提示小红点
        } else {
            mBottomBar.setMoreBadge(0);//隐藏
        }
        // The pending-apply query can only turn the dot on. A true result sets -1, while false
        // leaves whatever was set above.
        DeviceCmdAgent.getInstance().hasNewApply(hasNewApply -> {

            if (hasNewApply == true) {
                mBottomBar.setMoreBadge(hasNewApply ? -1 : 0);//是否显示红点
            }
        });

    }

}
