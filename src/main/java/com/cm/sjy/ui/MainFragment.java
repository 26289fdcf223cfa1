/*
 * Hosts the main screen's bottom navigation and switches among four tab fragments by hiding and
 * showing them, never replacing them, so each tab keeps its state. Each tab fragment is created on
 * first use and cached by menu item id, while `currId` and `currFragment` record the tab on screen
 * for both `showFragment` and the navigation listener. On start it shows the home tab and, in the
 * background, restores the last used device when none is selected. It then starts log, P2P and
 * file-observer services, checks for updates and login after delays, and reacts to EventBus events
 * for scrolling, edit mode, device access and permissions.
 */
package com.cm.sjy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.CMMultiFileObserverService;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.ShowMainUiEvent;
import com.cm.sjy.log.core.LogUploadService;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.home.logic.HomeCheckBIndWChat;
import com.cm.sjy.ui.home.logic.HomeCheckUpdate;
import com.cm.sjy.ui.home.logic.MainAddBtnLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.home.v3.V3DevicesAdapter;
import com.cm.sjy.ui.home.views.DeviceV3Fragment;
import com.cm.sjy.ui.more.MoreMainFragment;
import com.cm.sjy.ui.newuser.login.NewLoginPresenter;
import com.cm.sjy.ui.remote.RemoteFileFragment;
import com.cm.sjy.ui.share.ShareMainFragment;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.BottomBar;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainFragment extends BaseSupportFragment {
    @ViewInject(R.id.fab)
    private ImageButton fab;
    @ViewInject(R.id.navigation)
    private BottomBar mBottomBar;
    private MainAddBtnLogic addBtnLogic;
    FragmentManager fragmentManager;
    HomeCheckBIndWChat mHomeCheckBIndWChat = null;
    /**
     * Holds one fragment per navigation item id, filled lazily by `getFragment`, so switching back
     * to a tab reuses the same instance; the capacity of 4 matches the four content tabs.
     */
    private SparseArray<SupportFragment> mFragments = new SparseArray<>(4);
    /**
     * Null until the first `showFragment` call; after that it is always the tab being shown and
     * the one hidden on the next switch.
     */
    SupportFragment currFragment = null;
    /**
     * Starts at 0, which no resource id uses, so the first `showFragment(R.id.navigation_home)` is
     * not skipped by the same-id check.
     */
    int currId = 0;
    /**
     * Built once and kept, so repeated access-denied events never stack a second dialog.
     */
    private ConfirmDialog disExtranetAccessDialog;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // Marks the session as logged in before any tab is created.
        WorkApp.isLoginOut = false;//登录状态
        // The home tab is shown at once, before the background device restore below has finished.
        showFragment(R.id.navigation_home);
        //登陆账号后初始化设备
        x.task().start(new AbsTask<Object>() {

            @Override
            protected Object doBackground() throws Throwable {
                // Device restore runs only when no current device id is set: the device list is
                // loaded, then the cached serial of the last device is looked up in it.
                if (StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                    WorkApp.getDeviceLists();
                    //设备为空时的获取缓存
                    String latelyDevice = V3DevicesAdapter.getLatelyDevice();
                    if (!StringUtils.isEmptyOrNull(latelyDevice)) {
                        // Takes the first device whose `deviceSN` equals the cached serial, makes
                        // it the P2P target and the current device, then stops; if nothing
                        // matches, no device is set.
                        Iterator<DeviceModel> iterator = WorkApp.deviceLists.iterator();
                        while (iterator.hasNext()) {
                            DeviceModel next = iterator.next();
                            if (next.deviceSN.equals(latelyDevice)) {//根据缓存保存dc
                                InfoTransLogic.getInstance().setTarget(next.getDeviceId());
                                WorkApp.setDeviceModel(next);
                                break;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                // Runs after the background step whether or not a device was restored, so the user
                // list is reset and the device check runs in both cases.
                V2UserListHelper.getInstance().reSetV2List();
                DeviceManager.getInstance().firstInitMainFragmentCehck(false);

            }

            // Errors from the background step are ignored, and the follow-up work in `onSuccess`
            // is then skipped.
            @Override
            protected void onError(Throwable throwable, boolean b) {

            }
        });

    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        context.startService(new Intent(context, LogUploadService.class));
        mHomeCheckBIndWChat = new HomeCheckBIndWChat(MainFragment.this);
        mHomeCheckUpdate = new HomeCheckUpdate(context);
        // `mHomeCheckUpdate` exists only from this point, which is why `onSupportVisible` and
        // `onCheckMorePointEvent` test it for null.
        mHomeCheckUpdate.setIsUpdateFalse();
        mHomeCheckUpdate.setMoreLayout(mBottomBar);
        // 延时检测更新版本
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHomeCheckUpdate.checkUpdate();
            }
        }, 2000);
    }

    /**
     * Null until `onLazyInitView` creates it.
     */
    HomeCheckUpdate mHomeCheckUpdate = null;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mHomeCheckUpdate != null)
            mHomeCheckUpdate.checkUpdate();
    }

    /**
     * Switches tabs in one transaction: it hides the current fragment, then adds the target if it
     * is new or shows it if it was added before. For example, home to file the first time hides
     * home and adds file; going back to home hides file and shows home.
     */
    private void showFragment(int id) {
        // Choosing the tab already shown does nothing, so no empty transaction is committed.
        if (currId == id) {
            return;
        }
        currId = id;
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        SupportFragment targetFragment = getFragment(id);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first call there is nothing to hide, so only the target is added or shown.
        if (currFragment == null) {
            if (targetFragment.isAdded()) {
                transaction.show(targetFragment);
            } else {
                transaction.add(wspeer.R.id.content, targetFragment);
            }
        } else {
            transaction.hide(currFragment);
            if (!targetFragment.isAdded()) {
                transaction.add(wspeer.R.id.content, targetFragment);
            } else {
                transaction.show(targetFragment);
            }
        }
        // `commitAllowingStateLoss` lets a switch go through even after the state has been saved,
        // at the cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
        currFragment = targetFragment;
    }

    /**
     * Returns the cached fragment for a navigation id or builds and caches it; only the four tab
     * ids produce a fragment, and any other id yields null.
     */
    private SupportFragment getFragment(int id) {
        if (mFragments == null) {
            mFragments = new SparseArray<SupportFragment>();
        }
        SupportFragment fragment = mFragments.get(id);
        if (fragment == null) {
            switch (id) {
                case R.id.navigation_home:
                    fragment = getFirstTab();
                    break;
                case R.id.navigation_file:
                    fragment = getSecondTab();
                    break;
                case R.id.navigation_share:
                    fragment = getThirdTab();
                    break;
                case R.id.navigation_more:
                    fragment = getFourTab();
                    break;
                default:
                    break;
            }
            mFragments.put(id, fragment);
        }
        return fragment;
    }

    private BaseSupportFragment getFirstTab() {
        return DeviceV3Fragment.newInstance();
    }

    /**
     * Builds the file tab as a file list of the "all" class at its root, marked as the home tab,
     * with the first disk's details when the device type allows it.
     */
    private BaseSupportFragment getSecondTab() {
        ClassficationBean permission = new ClassficationBean(Constants.CFileType.ALL_TYPE, R.drawable.home_all,
                MethodUtils.getString(R.string.all),
                201, 2, null);
        permission.isSomeDay = true;
        Bundle params = new Bundle();
        params.putSerializable("getFileListFromClassType", permission);
        params.putBoolean("homeTab", true);
        params.putBoolean("root", true);
        params.putBoolean("homeRoot", true);
        String diskSerial = "";
        // 设备类型为2时取第一块磁盘的信息
        if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && CMDeviceUtils.getDeviceInfo2() != null) {
            List<DiskInfoBean> diskInfoList = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
            if (diskInfoList != null && diskInfoList.size() > 0) {
                DiskInfoBean diskbean = diskInfoList.get(0);
                if (diskbean != null) {
                    params.putString("diskSerial", diskbean.getSerialNo());
                    params.putString("diskSn", diskbean.getDiskSn());
                    params.putString("diskName", diskbean.getName());

                    if (!StringUtils.isEmptyOrNull(diskbean.getSerialNo())) {
                        diskSerial = diskbean.getSerialNo();
                    }
                }
            }
        }
        params.putString("diskSerial", diskSerial);
        return RemoteFileFragment.newInstance(params);
    }

    private BaseSupportFragment getThirdTab() {
        return ShareMainFragment.newInstance();
    }

    private BaseSupportFragment getFourTab() {
        return MoreMainFragment.newInstance(false);
    }

    @Override
    protected void initView() {
        try {
            mBottomBar.setOnNavigationItemSelectedListener(new BottomBar.OnNavigationItemSelectedListener() {


                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // 屏蔽快速点击
                    if (ViewClickUtil.isFastDoubleClick(item.getItemId(), 300)) {
                        return false;
                    }
                    switch (item.getItemId()) {
                        case R.id.navigation_file:
                            // Selecting the tab that is already shown returns false, so nothing is
                            // switched or recounted.
                            if (currId == R.id.navigation_file) {
                                return false;
                            }
                            mBottomBar.setGoToTopState(false);
                            MethodUtils.onUMengEvent(context, "EVENT_301");
                            break;
                        case R.id.navigation_home:
                            // 已在首页时，处于回到顶部状态则滚动到顶部并刷新
                            if (currId == R.id.navigation_home) {
                                if (mBottomBar.isShowTopState()) {
                                    DeviceV3Fragment fragment = (DeviceV3Fragment) getFragment(R.id.navigation_home);
                                    fragment.getNestedScrollview().smoothScrollTo(0, 0);
                                    fragment.getRefreshLayout().autoRefresh();
                                }
                                return false;
                            }

                            // Going to home lets the bar decide whether the go-to-top state
                            // applies, while every other tab turns that state off.
                            mBottomBar.checkHomeToCheckHasTopState();
                            MethodUtils.onUMengEvent(context, "EVENT_300");
                            break;
                        case R.id.navigation_more:
                            if (currId == R.id.navigation_more) {
                                return false;
                            }
                            mBottomBar.setGoToTopState(false);
                            MethodUtils.onUMengEvent(getContext(), "EVENT_314");
                            break;
                        case R.id.navigation_share:
                            if (currId == R.id.navigation_share) {
                                return false;
                            }
                            mBottomBar.setGoToTopState(false);
                            MethodUtils.onUMengEvent(context, "EVENT_303");
                            break;
                        // Upload is an action, not a tab: it opens the add menu and returns false
                        // so the current tab stays selected.
                        case R.id.navigation_upload:
                            addBtnLogic.clickAllButton();
                            return false;
                        default:
                            break;
                    }
                    //相册、音乐、视频可编辑的清空编辑状态
                    clearEditStatus();

                    //先取消旧的fragment的注册
                    ((BaseSupportFragment) currFragment).eventBusRegister(false, "nNavigationItemSelectedListener");
                    showFragment(item.getItemId());
                    //取消旧的fragment的注册后监听新的fragment的adapter的事件
                    ((BaseSupportFragment) currFragment).eventBusRegister(true, "nNavigationItemSelectedListener");
                    // The share tab refreshes each time it is switched to.
                    if (currFragment != null && currFragment instanceof ShareMainFragment) {
                        ((ShareMainFragment) currFragment).clickThisPageToRefresh();
                    }
                    return true;
                }
            });
            mBottomBar.enableAnimation(false);
            mBottomBar.enableShiftingMode(false);
            mBottomBar.enableItemShiftingMode(false);
            mBottomBar.setTextSize(11);
            mBottomBar.setItemIconTintList(null);
            mBottomBar.clearToast();
            // Created here, after the bar is set up; the upload item in the listener above depends
            // on it.
            addBtnLogic = new MainAddBtnLogic(MainFragment.this, mBottomBar, fab);
            // Loads the first pages of the download and upload task lists so both managers hold
            // data before their screens open.
            DownLoadNewManager.getInstance().downloadManager().loadFirstDatas();
            //上传
            UploadManager.getInstance().loadFirstDatas();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Static, so any screen can leave edit mode: it posts an event that hides the edit toolbar and
     * broadcasts "CleanEditModel" to registered receivers.
     */
    public static void clearEditStatus() {
        EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
        Intent it = new Intent("CleanEditModel");
        WorkApp.getInstance().sendBroadcast(it);
    }

    @Override
    protected void initData() {
        // The login check runs 5000 ms after data init; it is given a null view.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                new NewLoginPresenter(null).checkLogin();
            }
        }, 5000);

        // Both services started here are stopped again in `onDestroy`.
        MethodUtils.checkServiceToStart(NettyP2PService.class);
        MethodUtils.checkServiceToStart(CMMultiFileObserverService.class);
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        // Acts only while this fragment is visible, and then hides the bottom bar whenever the
        // edit toolbar is shown and shows it again when the toolbar goes away.
        if (isSupportVisible()) {
            super.setEditToolbarVisible(event);
            //显示时隐藏底部导航栏
            MethodUtils.setVisible(mBottomBar, !event.isVisible);
        }
    }

    @Override
    public void updateView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Subscribe(sticky = true)
    public void onShowMainUiEvent(ShowMainUiEvent event) {
        // The sticky event is removed first so it is handled once; only index 5 is acted on, by
        // selecting the first bottom bar item, and other indexes are ignored.
        EventBus.getDefault().removeStickyEvent(event);
        int index = event.getIndex();
        switch (index) {
            case 5:
                mBottomBar.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MethodUtils.stopService(context, NettyP2PService.class);
        MethodUtils.stopService(context, CMMultiFileObserverService.class);
    }

    /**
     * 获取当前显示的fragment
     */
    public SupportFragment getCurrFragment() {
        return currFragment;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Subscribe(sticky = true)
    public void onDeviceOpendisExtranetAccessEvent(DeviceManager.DeviceOpendisExtranetAccessEvent ev) {
        // This sticky event is also consumed once; nothing happens while the current device
        // reports itself as comm-online.
        EventBus.getDefault().removeStickyEvent(ev);
        if (WorkApp.getDeviceModel().isCommOnline())
            return;
        if (disExtranetAccessDialog == null) {
            disExtranetAccessDialog = new ConfirmDialog(MainFragment.this.context, "设备拥有者开启了禁止外网访问！", new UpdateData() {
                public void update() {
                    // Confirming clears the current device and opens the device list.
                    WorkApp.setDeviceModel(null);
                    DeviceListActivity.startActivity(MainFragment.this.context, true);
                }

                @Override
                public void cancel() {

                }
            }, true, MethodUtils.getString(R.string.ok_string), false);
            disExtranetAccessDialog.show();
        }
    }

    /**
     * Shared helper for tab fragments: it sets their retry flag, uses the given view as the status
     * bar placeholder, makes the navigation bar white, uses dark status text when `editTextMode`
     * is true, and tags the setup with the fragment's class name. It always returns true.
     */
    public static boolean initImmersionBar(BaseSupportFragment fragment, int statuViewid, boolean editTextMode) {
        fragment.onSupportVisibleReTry = true;
        ImmersionBar.with(fragment).statusBarView(statuViewid)//顶部占位
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(editTextMode)
                .addTag(fragment.getClass().getName())
                .init();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNestedScrollEvent(NestedScrollEvent event) {
        // Any nonzero scroll turns on the go-to-top state: a `scrollY` of 120 gives true and 0
        // gives false.
        mBottomBar.setGoToTopState(event.scrollY != 0);
    }

    public static class NestedScrollEvent {
        int scrollY;

        public NestedScrollEvent(int scrollY) {
            this.scrollY = scrollY;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckMorePointEvent(CheckMorePointEvent event) {
        if (mHomeCheckUpdate != null)
            mHomeCheckUpdate.showRedPoint();
    }

    public static class CheckMorePointEvent {
    }


    /**
     * Rechecks the add button against personal-file permission, and does nothing if the bottom bar
     * has not been injected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCheckCannUsedPersonalFilePermissionEvent(PersonalFilePermissionEvent event) {
        if (mBottomBar != null)
            mBottomBar.checkCcnUsedPersonalFilePermission(fab);
    }

    /**
     * Lets other code trigger that recheck without holding a reference to this fragment.
     */
    public static void checkUsedPersonalFilePermission() {
        EventBus.getDefault().post(new PersonalFilePermissionEvent());
    }

    public static class PersonalFilePermissionEvent {
    }
}
