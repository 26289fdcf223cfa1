/*
 * Shows the transfer screen as a tabbed pager with download, upload and completed tabs, or only
 * download and completed when the fragment is created in external-link mode. The mode flag comes
 * in through the argument bundle, is read in initView, and then steers which child fragments the
 * adapter builds, which download manager is used, and which EventBus events are handled. Start-all
 * and stop-all requests arrive as events. They run in a background task against the upload or
 * download manager, chosen by the current tab, and then post a delayed list refresh. Becoming
 * visible posts a sticky event that makes this fragment recompute completion state and post badge
 * events, which it handles itself.
 */
package com.cm.sjy.ui.transfers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.dialog.ClearDownloadDialog;
import com.cm.sjy.event.ShowTransferEvent;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.transfers.complete.CompleteCFragment;
import com.cm.sjy.ui.transfers.download.DownloadCFragment;
import com.cm.sjy.ui.transfers.download.RefreshTask;
import com.cm.sjy.ui.transfers.upload.UploadCFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class TransfersContentFragment extends TabViewPagerFragment {
    /**
     * Set once from the arguments. Each event handler compares it with the event's own flag, so
     * instances in different modes ignore each other's events.
     */
    private boolean isExlinkAction = false;//外链模式时忽略非外链的eventbus事件
    /**
     * Created lazily on the first red-point event for that tab, bound to the tab's view, and
     * reused after that.
     */
    private Badge badge_download, badge_upload;
    private ClearDownloadDialog dialog;

    @ViewInject(R.id.add_bt)
    ImageButton add_bt;

    /**
     * The flag goes under the key "boolean", which initView reads back with false as the default.
     */
    public static TransfersContentFragment newInstance(boolean isExlinkAction) {
        Bundle arguments = new Bundle();
        TransfersContentFragment fragment = new TransfersContentFragment();
        arguments.putBoolean("boolean", isExlinkAction);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        isExlinkAction = getArguments().getBoolean("boolean", false);
        add_bt.setVisibility(View.GONE);
        if (isExlinkAction) {
            // The limit equals the tab count (2 here, 3 below), so every page is kept in memory
            // and the child fragments are not destroyed when the user switches tabs.
            mViewPager.setOffscreenPageLimit(2);
        } else {
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    LogUtils.d("pnPageSelected:" + i);
                    // The listener is only registered in normal mode, where index 2 is the
                    // completed tab.
                    if (i == 2) {
                        MethodUtils.onUMengEvent(context, "EVENT_310");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    @Override
    protected TransfersAdapter initAdapter(FragmentManager fm) {
        // The title order must match the position switch in getItem, because the pager pairs
        // titles and fragments by index.
        String[] titles = {getStr(R.string.transfers_tab_phone), getStr(R.string.transfers_tab_upload), getStr(R.string.transfers_tab_complete)};
        if (isExlinkAction) {//外链操作不显示上传
            titles = new String[]{getStr(R.string.transfers_tab_phone), getStr(R.string.transfers_tab_complete)};
        }
        return new TransfersAdapter(fm, titles);
    }

    @Override
    public void updateView() {

    }

    private class TransfersAdapter extends FPAdapter {

        public TransfersAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Every child fragment gets an equivalent bean carrying this fragment's mode flag, so
            // each child can pick the same manager and event filter.
            ClassficationBean bean = new ClassficationBean(22, R.drawable.type_txt, getStr(R.string.transfers_tab_phone));
            bean.isExlinkAction = isExlinkAction;
            if (isExlinkAction) {
                switch (position) {
                    case 0://下载
                        return DownloadCFragment.newInstance(bean);
                    case 1://已完成
                        return CompleteCFragment.newInstance(bean);
                }
            } else {
                switch (position) {
                    case 0://下载
                        return DownloadCFragment.newInstance(bean);
                    case 1://上传
                        return UploadCFragment.newInstance(bean);
                    case 2://已完成
                        return CompleteCFragment.newInstance(bean);
                }
            }

            // A position outside the switch falls back to a completed-tab fragment instead of
            // returning null.
            return CompleteCFragment.newInstance(bean);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is cached so that onTransfersChooseButtonEvent can show it later. It starts
        // hidden until such an event enables it.
        mChooseItem = menu.findItem(R.id.select_item);
        setMenuItemVisible(menu, R.id.select_item, false);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_transfer_fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    /**
     * startAll and stopAll both call this from onPostExecute, so the RefreshTask event goes out
     * 100 ms after the manager call has returned.
     */
    private void delayRefresh() {//100ms延迟刷新列表
        x.task().postDelayed(() -> {
            EventBus.getDefault().post(new RefreshTask());
        }, 100L);
    }

    /**
     * The manager is picked by the tab showing when doInBackground runs: index 1 uses the upload
     * manager, and any other index uses the download manager for this fragment's mode.
     */
    private void startAll(NetworkStrategy networkStrategy) {
        new ComAsyncTask(context, true) {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isUpload()) {
                    UploadManager.getInstance().startAll(networkStrategy);
                } else {
                    DownLoadNewManager.getInstance().downloadManager(isExlinkAction).startAll(networkStrategy);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                delayRefresh();
            }
        }.execute();
    }

    private MenuItem mChooseItem;

    /**
     * When auto-backup tasks are in the upload list, the global WorkApp.userPause flag is set
     * before stopping. Download stopping passes false to stopAll.
     */
    private void stopAll() {
        new ComAsyncTask(context, true) {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isUpload()) {
                    if (UploadManager.getInstance().isAutoBackUpInUploadList()) {
                        WorkApp.userPause = true;
                    }
                    UploadManager.getInstance().stopAll();
                } else {
                    DownLoadNewManager.getInstance().downloadManager(isExlinkAction).stopAll(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                delayRefresh();
            }
        }.execute();
    }

    /**
     * Index 1 is the upload tab in normal mode.
     */
    public boolean isUpload() {
        return mViewPager.getCurrentItem() == 1;
    }

    /**
     * As a sticky subscriber, this also receives a ShowTransferEvent posted before registration.
     * In external-link mode it returns before removing the event, so the sticky event stays in
     * place.
     */
    @Subscribe(sticky = true)
    public void onShowTransferEvent(ShowTransferEvent event) {
        if (isExlinkAction) return;
        // Removing the sticky event first makes it take effect once, so it does not replay on the
        // next registration. Index 3 selects page 1 and index 4 selects page 0; any other index
        // changes nothing.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getIndex() == 3) {
            mViewPager.setCurrentItem(1);
        } else if (event.getIndex() == 4) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//开始暂停eventbus方式
    public void onTransefersControlEvent(TransefersControlEvent event) {
        if (event.isExlinkAction != isExlinkAction) return;
        if (event.isStopAll) {
            stopAll();
        } else {
            // Before starting, a network check runs with 1 for the upload tab and 2 otherwise.
            // onNext starts with the strategy the user chose, and cancelling still starts
            // everything, limited to ONLY_WIFI.
            CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(
                    context, isUpload() ? 1 : 2, 0, new CMDeviceUtils.OnCheckClickListener() {
                        @Override
                        public void onNext(boolean wifi, NetworkStrategy networkStrategy) {
                            startAll(networkStrategy);
                        }

                        @Override
                        public void onCancle() {
                            startAll(NetworkStrategy.ONLY_WIFI);
                        }
                    }, isExlinkAction);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Posted sticky, so this fragment's own onUploadOrDownLoadEvent gets it, and so does any
        // subscriber that registers later.
        EventBus.getDefault().postSticky(new HomePointLogic.UploadOrDownLoadEvent(isExlinkAction));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransfersChooseButtonEvent(TransfersChooseButtonEvent event) {
        if (event.isExLinkAction != isExlinkAction) return;
        if (event != null && mChooseItem != null) {
            // Shows or hides the cached select menu item as the child list asks.
            mChooseItem.setVisible(event.enable);
        }
    }

    public static class TransfersChooseButtonEvent {
        public boolean enable = false;
        public boolean isExLinkAction = false;

        public TransfersChooseButtonEvent(boolean enable, boolean isExLinkAction) {
            this.enable = enable;
            this.isExLinkAction = isExLinkAction;
        }
    }


    /**
     * Each instance reports one direction only. For example, (false, true, x) gives upload_state 0
     * and download_state -1. -1 means not reported, 0 means unfinished and 1 means all finished.
     */
    public static class TabRedPointEvent {
        int upload_state = -1;
        int download_state = -1;
        boolean isExLinkAction = false;

        public TabRedPointEvent(boolean isAllFinish, boolean isUpload, boolean isExlinkAction) {
            if (isUpload) {
                upload_state = isAllFinish ? 1 : 0;
            } else {
                download_state = isAllFinish ? 1 : 0;
            }
            this.isExLinkAction = isExlinkAction;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//红点刷新eventbus方式
    public void onTabRedPointEvent(TabRedPointEvent event) {
        if (event.isExLinkAction != isExlinkAction) return;
        // Any failure while looking up tabs or binding or updating badges is only printed, so
        // event dispatch goes on.
        try {
            // The unfinished state 0 maps to badge number -1, and the finished state 1 maps to 0.
            if (event.download_state != -1) {
                XTabLayout.Tab tabAt = mTabLayout.getTabAt(0);
                if (badge_download == null) {
                    badge_download = new QBadgeView(context)
                            .setBadgeGravity(Gravity.END | Gravity.TOP)
                            .setBadgePadding(MethodUtils.getDimension(R.dimen.dp2_5), false)
                            .setBadgeBackgroundColor(getColor(R.color.red))
                            .setShowShadow(false)
                            .bindTarget(tabAt.getView());
                }
                //未全部完成时显示红点
                badge_download.setBadgeNumber(event.download_state == 0 ? -1 : 0);
            }
            // Skipped in external-link mode because tab 1 is the completed tab there, not the
            // upload tab.
            if (event.upload_state != -1 && !isExlinkAction) {
                XTabLayout.Tab tabAt = mTabLayout.getTabAt(1);
                if (badge_upload == null) {
                    badge_upload = new QBadgeView(context)
                            .setBadgeGravity(Gravity.END | Gravity.TOP)
                            .setBadgePadding(MethodUtils.getDimension(R.dimen.dp2_5), false)
                            .setBadgeBackgroundColor(getColor(R.color.red))
                            .setShowShadow(false)
                            .bindTarget(tabAt.getView());
                }
                //未全部完成时显示红点
                badge_upload.setBadgeNumber(event.upload_state == 0 ? -1 : 0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)//刷新图标eventbus方式
    public void onUploadOrDownLoadEvent(HomePointLogic.UploadOrDownLoadEvent event) {
        // Reads the completion flags of both managers and uses only element 0 of each array. It
        // posts one TabRedPointEvent for downloads and one for uploads, and onTabRedPointEvent
        // turns them into tab badges. In external-link mode the upload event is posted too but
        // dropped by the check above.
        MethodUtils.newRequest(() -> {
            boolean[] isAllFinish = DownLoadNewManager.getInstance().downloadManager(isExlinkAction).isAllFinish();
            boolean[] isAllFinish1 = UploadManager.getInstance().isAllFinish();
            EventBus.getDefault().post(new TabRedPointEvent(isAllFinish[0], false, isExlinkAction));
            EventBus.getDefault().post(new TabRedPointEvent(isAllFinish1[0], true, isExlinkAction));
        });
    }
}
