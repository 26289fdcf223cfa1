/*
 * Drives the transfer indicator on a toolbar menu item, showing a red dot when transfers are
 * pending and an animated icon while they run. An UploadOrDownLoadEvent of the matching mode, or a
 * direct call, runs checkPoint. It reads the finish state from the download manager for the
 * current ex-link mode and from the upload manager, and stores it in showTranfer and isRunAnim.
 * showPoint applies those flags to the MenuActionProvider 500 ms later. setTranfersItem or
 * setTranfersItemBlack must be called first, or updates are skipped.
 */
package com.cm.sjy.ui.home.logic;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.provider.MenuActionProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class HomePointLogic {

    static final String TAG = HomePointLogic.class.getName();

    /**
     * True when either manager reports unfinished transfers; set by checkPoint or showPoint.
     */
    boolean showTranfer;
    boolean isRunAnim;
    protected BaseSupportFragment mFragment;
    private int mCheckTime = 0;
    /**
     * Selects which download manager checkPoint queries and which events this instance accepts.
     */
    private boolean isExlinkAction = false;

    public HomePointLogic(BaseSupportFragment mFragment) {
        this.mFragment = mFragment;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    public void setExlinkAction(boolean exlinkAction) {
        isExlinkAction = exlinkAction;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadOrDownLoadEvent(UploadOrDownLoadEvent uploadOrDownLoadEvent) {
        // Early returns happen before removeStickyEvent, so the event stays sticky for subscribers
        // that register later.
        if (mFragment.isDetached()) return;
        if (!mFragment.isSupportVisible()) return;
        // An event for the other mode is ignored and left sticky for the instance in that mode.
        if (uploadOrDownLoadEvent.isExLinkAction != isExlinkAction) {
            return;
        }
        System.out.println("onUploadOrDownLoadEvent" + mFragment.getClass().getCanonicalName());
        // Removes only this exact event instance, and only if it is still the current sticky one.
        EventBus.getDefault().removeStickyEvent(uploadOrDownLoadEvent);
        checkPoint();
    }


    private MenuItem tranfersItem;
    private MenuActionProvider tranActionProvider;

    public void setTranfersItem(MenuItem item, View.OnClickListener listener) {
        tranfersItem = item;
        // The provider is null when the item has none; every later update then does nothing.
        tranActionProvider =
                (MenuActionProvider) MenuItemCompat.getActionProvider(tranfersItem);
        if (tranActionProvider != null) {
            tranActionProvider.setIcon(R.drawable.menu_sync_normal);
            tranActionProvider.setAnimIcon(R.drawable.menu_sync);
            tranActionProvider.setOnClickListener(listener);
        }
    }

    /**
     * Same as setTranfersItem but uses the black icon set.
     */
    public void setTranfersItemBlack(MenuItem item, View.OnClickListener listener) {
        tranfersItem = item;
        tranActionProvider =
                (MenuActionProvider) MenuItemCompat.getActionProvider(tranfersItem);
        if (tranActionProvider != null) {
            tranActionProvider.setIcon(R.drawable.menu_sync_normal_black);
            tranActionProvider.setAnimIcon(R.drawable.menu_sync_black);
            tranActionProvider.setOnClickListener(listener);
        }
    }

    public void checkPoint() {
        // The state query runs inside MethodUtils.newRequest.
        MethodUtils.newRequest(() -> {
            // Index 0 of each result means all finished and index 1 means running, as used below.
            boolean[] downloadManager = DownLoadNewManager.getInstance().downloadManager(isExlinkAction).isAllFinish();
            boolean[] uploadManager = UploadManager.getInstance().isAllFinish();
            LogUtils.d(TAG, "downloadManager:" + downloadManager[0] + " " + downloadManager[1] + " uploadManager:" + uploadManager[0] + " " + uploadManager[1]);
            // Example: download [true, false] and upload [false, true] give showTranfer true and
            // isRunAnim true, so the dot is hidden and the animation runs.
            showTranfer = !downloadManager[0] || !uploadManager[0];
            isRunAnim = downloadManager[1] || uploadManager[1];
            showPoint();
        });
    }

    public void showPoint() {
        showPoint(showTranfer, isRunAnim);
    }

    public void showPoint(boolean showTranfer, boolean isRunAnim) {
        this.showTranfer = showTranfer;
        this.isRunAnim = isRunAnim;
        LogUtils.d(TAG, "showPoint:" + this.showTranfer + " isRunAnim:" + isRunAnim + " is null ?" + (tranfersItem != null));
        // The provider is updated 500 ms later through the xUtils task controller.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tranActionProvider != null) {
                    // The dot shows only for pending, non-running transfers. showTranfer is read
                    // from the field at run time, while isRunAnim is the captured parameter, so a
                    // later call within 500 ms changes only the former.
                    tranActionProvider.showRedPoint(HomePointLogic.this.showTranfer && !isRunAnim);
                    tranActionProvider.isRun(isRunAnim);
                }
            }
        }, 500);
    }

    public void onFinish() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries the mode of the transfer change so only the HomePointLogic with the same ex-link
     * mode reacts.
     */
    public static class UploadOrDownLoadEvent {
        boolean isExLinkAction = false;

        public UploadOrDownLoadEvent(boolean isExLinkAction) {
            this.isExLinkAction = isExLinkAction;
        }
    }
}
