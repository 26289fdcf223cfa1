/*
 * Drives the home device screen: it hosts banner, USB, HDMI, disk, network, service, dynamic and
 * auto-backup sub-layouts and tells each to reload its state. initFragments starts a delayed
 * websocket switch and creates the system, point and Bluetooth helper objects. onLazyInitView then
 * adds the OTG helper, and onDestroy releases the helpers. Pull-to-refresh, becoming visible and
 * refreshUi each ask the sub-layouts to reload, re-check the device's online state, and re-fetch
 * device info before rebuilding the dynamic list. Sticky and plain EventBus events keep the
 * title's connection text current and defer or trigger dynamic-list reloads through
 * reLoadDynamicDataInDisplay.
 */
package com.cm.sjy.ui.home.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dialog.DeviceRootUpdateDialog;
import com.cm.sjy.event.HiddenProgressEvent;
import com.cm.sjy.event.HomeFragmentShowContentEvent;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.event.WebSockEvent;
import com.cm.sjy.event.baseevent.ToastEvent;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.backup.contact.BackUpContactHelper;
import com.cm.sjy.ui.dynamic.ViewHomeDynamicLayout;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.home.logic.HomeBtLogic;
import com.cm.sjy.ui.home.logic.HomeDealSystemLogic;
import com.cm.sjy.ui.home.logic.HomeOTGLogic;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.localaccount.LocalAccountActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceV3Fragment extends BaseSupportFragment {

    private final static String TAG=DeviceV3Fragment.class.getName();

    @ViewInject(R.id.swipeLayout)
    RefreshLayout mRefreshLayout;

    @ViewInject(R.id.layout_banner)
    ViewHomeBannerLayout mViewHomeBannerLayout;

    @ViewInject(R.id.layout_usb)
    ViewHomeUsbHdmiLayout mViewHomeUsbLayout;
    @ViewInject(R.id.layout_hdmi)
    ViewHomeUsbHdmiLayout mViewHomeHdmiLayout;
    @ViewInject(R.id.layout_disk)
    ViewHomeDiskLayout mViewHomeDiskLayout;
    @ViewInject(R.id.layout_cmp_net)
    ViewHomeCmpNetLayout mViewHomeCmpNetLayout;

    @ViewInject(R.id.layout_home_service)
    ViewHomeServiceLayout mViewHomeServiceLayout;
    @ViewInject(R.id.layout_dynamic)
    ViewHomeDynamicLayout mViewHomeDynamicLayout;

    @ViewInject(R.id.layout_autobackup)
    ViewsDeviceAutoBackUp mViewsDeviceAutoBackUp;

    @ViewInject(R.id.txt_title_des)
    TextView txt_title_des;
    @ViewInject(R.id.home_search_btn)
    View home_search_layout;
    @ViewInject(R.id.home_top_space_layout)
    View home_top_space_layout;

    @ViewInject(R.id.nested_scrollview)
    NestedScrollView nested_scrollview;


    /**
     * Set when a dynamic-data reload event arrives while the fragment is hidden. refreshUi then
     * reloads once and clears it.
     */
    boolean reLoadDynamicDataInDisplay=false;
    /**
     * Fallback that ends a stuck refresh animation. The refresh listener posts it with a 10000 ms
     * delay and removes it when the dynamic layout reports completion.
     */
    Runnable finishRefreshRunning=new Runnable() {
        @Override
        public void run() {
            if(mRefreshLayout.isRefreshing()){
                mRefreshLayout.finishRefresh();
            }
        }
    };

    HomeDealSystemLogic mHomeDealSystemEvent = null;
    HomePointLogic mHomePointLogic = null;
    HomeBtLogic mHomeBtLogic = null;

    HomeOTGLogic mHomeOTGLogic = null;

    /**
     * The arguments bundle is empty; it exists only so setArguments is called.
     */
    public static DeviceV3Fragment newInstance() {
        Bundle args = new Bundle();
        DeviceV3Fragment fragment = new DeviceV3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected boolean usedImmersionBar() {
        return MainFragment.initImmersionBar(this, R.id.top_view_home,false);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_root;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_main_fragment;
    }

    public NestedScrollView getNestedScrollview(){
        return nested_scrollview;
    }

    public RefreshLayout getRefreshLayout(){
        return mRefreshLayout;
    }
    @Override
    protected void initView() {
        mRefreshLayout.setEnableHeaderTranslationContent(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableNestedScroll(true);
        // A pull refresh reloads every sub-layout. The dynamic layout's completion callback
        // cancels the 10 s fallback and finishes the animation after 1000 ms. If that callback
        // never runs, the fallback ends the animation.
        mRefreshLayout.setOnRefreshListener((refreshLayout) -> {
            x.task()
            .postDelayed(finishRefreshRunning,10000);
            V2UserListHelper.getInstance().checkUserList(true);

            mViewHomeDynamicLayout.onRefreshAction(()->{
                x.task().removeCallbacks(finishRefreshRunning);
                mRefreshLayout.finishRefresh(1000);
            });
            mViewHomeUsbLayout.onSupportVisible();
            mViewHomeCmpNetLayout.onSupportVisible();
            mViewsDeviceAutoBackUp.checkAutoBackUpState();
            mViewHomeBannerLayout.onSupportVisible();

            // Device info is fetched again. The disk layout refreshes on both success and error,
            // but permission checks and the dynamic-layout init run only on success.
            new LoadDeviceInfo2(null, new LoadDeviceInfo2.OnResultListener() {
                @Override
                public void onHttpBaseSuccess(String msg) {
                    mViewHomeDiskLayout.onSupportVisible();
                    MainFragment.checkUsedPersonalFilePermission();
                    checkCanUsedPersonalFilePermission();
                    mViewHomeDynamicLayout.init();
                }

                @Override
                public void onHttpError(String msg) {
                    mViewHomeDiskLayout.onSupportVisible();
                }
            }).getDeviceInfo2();

            // Asks DeviceManager to re-check the online state only when a device is bound.
            if (CMDeviceUtils.isDeviceExist())
                DeviceManager.getInstance().isOnline(WorkApp.getDeviceModel(), true, false);

        });
        mViewHomeCmpNetLayout.setDeviceV3Fragment(this);
        mViewHomeDiskLayout.setDeviceV3Fragment(this);
        // HDMI and USB items share one layout class, told apart by the boolean passed to
        // checkViewState. The USB item also keeps a reference to the HDMI item.
        mViewHomeHdmiLayout.setDeviceV3Fragment(this).checkViewState(false);
        mViewHomeUsbLayout.setDeviceV3Fragment(this).checkViewState(true);
        mViewHomeUsbLayout.setmHdmiItem(mViewHomeHdmiLayout);
        mViewHomeBannerLayout.setDeviceV3Fragment(this).initBanner();
        // Initial device-info fetch. Success initialises the dynamic layout; dynamic init also
        // runs in onLazyInitView and after each successful pull refresh.
        new LoadDeviceInfo2(null, new LoadDeviceInfo2.OnResultListener() {
            @Override
            public void onHttpBaseSuccess(String msg) {
                LogUtils.e("ViewHomeDynamicLayout----init---来到这里2");
                mViewHomeDynamicLayout.init();
            }

            @Override
            public void onHttpError(String msg) {
                mViewHomeDiskLayout.onSupportVisible();
            }
        }).getDeviceInfo2();

        // Every scroll position change is forwarded to MainFragment as a NestedScrollEvent
        // carrying scrollY.
        nested_scrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                EventBus.getDefault()
                    .post(new MainFragment.NestedScrollEvent(scrollY));
            }
        });
    }

    /**
     * Makes the first onSupportVisible skip the online re-check; each later visibility performs
     * it.
     */
    private boolean isFirst=true;
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Re-sends the current scroll offset so MainFragment's top bar matches this page each time
        // it becomes visible.
        EventBus.getDefault()
                .post(new MainFragment.NestedScrollEvent(nested_scrollview.getScrollY()));
        if(!isFirst){
            if(CMDeviceUtils.isDeviceExist())
                DeviceManager.getInstance().isOnline(WorkApp.getDeviceModel(), true, false);
        }
        isFirst=false;
        // Depends on initFragments having created mHomePointLogic, since there is no null check
        // here.
        mHomePointLogic.checkPoint();
        refreshUi();
        BackUpContactHelper.slienceBackupContacts(false);
        LogUtils.i("HomeOTGLogic-onSupportVisible");
        checkCanUsedPersonalFilePermission();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        mViewHomeUsbLayout.onSupportInvisible();
    }

    /**
     * Runs MainFragment's permission check first, then computes canShow and uses it to show or
     * hide the search button, the top spacer and the service layout's items.
     */
    final void checkCanUsedPersonalFilePermission(){

        MainFragment.checkUsedPersonalFilePermission();
        boolean canShow=CMDeviceUtils.checkCanUsedPersonalFilePermission(false);
        MethodUtils.setVisible(home_search_layout,canShow);
        MethodUtils.setVisible(home_top_space_layout,canShow);
        mViewHomeServiceLayout.checkCanUsedPersonalFilePermission(canShow);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setTitleName();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {

        LogUtils.i("HomeOTGLogic-initFragments");


        // Queued 500 ms later; it does nothing when no device is bound.
        socketConnect();


        mHomeDealSystemEvent = new HomeDealSystemLogic(this);
        mHomePointLogic = new HomePointLogic(this);
        mHomeBtLogic = new HomeBtLogic(context);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        LogUtils.e("ViewHomeDynamicLayout----init---来到这里3");
        // The dynamic layout gets its fragment reference before init. The OTG helper is created
        // only here, which is why onDestroy null-checks it.
        mViewHomeDynamicLayout.setDeviceV3Fragment(this).init();
        mHomeOTGLogic=new HomeOTGLogic(this);
        // The root-update dialog appears only when CMDeviceUtils.isCM2_CM3() is true and
        // isNewDeviceVersionToUpdateDeviceRoot() is false.
        if(CMDeviceUtils.isCM2_CM3()&&!CMDeviceUtils.isNewDeviceVersionToUpdateDeviceRoot()){
            new DeviceRootUpdateDialog(getContext()).show();
        }
        HomeBtLogic.setLinkAddress(WorkApp.getBtHistoryBean());
    }

    public void refreshUi() {
        setTitleName();
        mViewHomeServiceLayout.checkDiplayServerItem();
        mViewsDeviceAutoBackUp.checkAutoBackUpState();
        mViewHomeUsbLayout.onSupportVisible();
        mViewHomeDiskLayout.onSupportVisible();
        mViewHomeCmpNetLayout.onSupportVisible();
        mViewHomeBannerLayout.onSupportVisible();
        // The Bluetooth link is only checked while the current device model reports online.
        if(WorkApp.getDeviceModel().isOnline())
            mHomeBtLogic.checkBtLink();

        // The dynamic list is reloaded only when scrolled to the top or when a reload was deferred
        // while hidden. This avoids replacing content the user is scrolled into; the deferred flag
        // is cleared first.
        if(nested_scrollview.getScrollY()==0 || reLoadDynamicDataInDisplay){
            reLoadDynamicDataInDisplay=false;
            mViewHomeDynamicLayout.onRefreshAction(null);//加载最新数据
        }
    }

    public void setTitleName() {
        setWhiteTitle(CMDeviceUtils.getHiddenTitle());
        // The colour is reset to white first, because the offline branches turn it red and it
        // would otherwise stay red.
        txt_title_des.setTextColor(MethodUtils.getColor(R.color.white));

        // Checks run in priority order: no network, then connecting, then online via UPnP, nearby
        // or distal, otherwise offline. If the device is online but none of the three modes match,
        // the text keeps its previous value.
        if (WorkApp.isNoNetWork()){

            txt_title_des.setText(R.string.home_device_connect_state_offline);
            txt_title_des.setTextColor(MethodUtils.getColor(R.color.red));
            return;
        }

        if(InfoTransLogic.getInstance().isChecking()){
            txt_title_des.setText(R.string.home_device_connect_state_connecting);
            return;
        }

        if(InfoTransLogic.getInstance().deviceIsOnline(1002)){
            if(InfoTransLogic.getInstance().isNear_UPNP()){
                txt_title_des.setText(R.string.home_device_connect_state_w_net_upnp);
                return;
            }

            if(InfoTransLogic.getInstance().isNear()){
                txt_title_des.setText(R.string.home_device_connect_state_n_net);
                // Nearby connections under a local-only login (no web login) replace the nearby
                // text with the local-network text.
                if(LocalLoginHelper.getInstance().isLocalLoginNoWebLogin())
                    txt_title_des.setText(R.string.home_device_connect_state_local_net);
                return;
            }

            if(InfoTransLogic.getInstance().isDistal()){
                txt_title_des.setText(R.string.home_device_connect_state_w_net);
                return;
            }
        }else{
            txt_title_des.setText(R.string.home_device_connect_state_offline);
            txt_title_des.setTextColor(MethodUtils.getColor(R.color.red));
            return;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeFragmentShowContentEvent(HomeFragmentShowContentEvent mTypeEvent) {

        // The sticky event is removed so it is not delivered again when the subscriber
        // re-registers. The progress dialog is stopped here only while this fragment is visible.
        EventBus.getDefault().removeStickyEvent(HomeFragmentShowContentEvent.class);
        if (PDialogUtil.isShowing()) {
            if (isSupportVisible()) {
                LogUtil.i("showProgress-->stopProgress");
                PDialogUtil.stopProgress();
            }
        }
        EventBus.getDefault().post(new HiddenProgressEvent());
        // The system helper may still be null if this sticky event is delivered before
        // initFragments runs.
        if(mHomeDealSystemEvent!=null)
            mHomeDealSystemEvent.dealSystemEvent();

        socketConnect();

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // An empty menu has no transfer item to bind, so nothing is set up.
        if (menu.size() == 0)
            return;
        if(mHomePointLogic!=null){

            // The custom transfer-item view routes its click into onOptionsItemSelected, so the
            // analytics event fires just as it does for a normal menu selection.
            mHomePointLogic.setTranfersItem(menu.findItem(R.id.item_tran), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ViewClickUtil.isFastDoubleClick(view.getId()))
                        return;
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));

                }
            });
            mHomePointLogic.showPoint();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_tran) {
            MethodUtils.onUMengEvent(context, "EVENT_311");
        }
        return super.onOptionsItemSelected(item);
    }

    @Event(R.id.txt_title_des)
    private void onToDeviceList(View view){
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        MethodUtils.onUMengEvent(getContext(), "EVENT_316");

        // A local-only login opens the local account screen; otherwise the device list opens.
        if(LocalLoginHelper.getInstance().isLocalLoginNoWebLogin())
            LocalAccountActivity.startActivity(context);//直接登录本地账号

        else
            DeviceListActivity.startActivity(context, true);

    }

    @Event(R.id.home_service_layout)
    private void onToService(View view){
        mViewHomeServiceLayout.toHomeServicer(view);
    }

    @Event(R.id.home_search_btn)
    private void onToSearch(View view){
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        ClassficationBean mBean=new ClassficationBean();
        // ALL_TYPE is passed unchanged to the disk search with an empty query.
        mBean.setClassficationType(Constants.CFileType.ALL_TYPE);
        toHomeTabDiskSearch(context,mBean, "");
    }


    /**
     * The websocket switch runs on the xUtils task handler after 500 ms. It is skipped when no
     * device exists or the device model is null, and any exception is logged instead of thrown.
     */
    private void socketConnect() {
        try {
            if (!CMDeviceUtils.isDeviceExist() || WorkApp.getDeviceModel()==null)
                return;
            x.task().postDelayed(()->{
                NewSocketManager.getInstance().switchWebsocket();
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Error!" + e);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWebSocketEvent(WebSockEvent mWebSocketEvent) {
        // This removes that exact sticky instance, while onToastEvent below removes every sticky
        // ToastEvent by class.
        EventBus.getDefault().removeStickyEvent(mWebSocketEvent);
        setTitleName();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent mToastEvent) {
        EventBus.getDefault().removeStickyEvent(ToastEvent.class);
        if (mToastEvent == null) {
            return;
        }
        showToast(mToastEvent.getMsg());
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper is null-checked because each is created later in the lifecycle
        // (initFragments or onLazyInitView) and may not exist.
        if(mHomeOTGLogic!=null){
            mHomeOTGLogic.onFinish();
        }
        if(mHomePointLogic!=null){
            mHomePointLogic.onFinish();
        }
        if(mHomeDealSystemEvent!=null)
            mHomeDealSystemEvent.onFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOfflineEvent(DeviceManager.RefreshDeviceStateEvent mEvent) {
        LogUtils.d("刷新设备状态信息");
        //这里设备有可能离线了...
        if(WorkApp.getDeviceModel().isOnline())
            mHomeBtLogic.checkBtLink();
        setTitleName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onNetWorkChangeEvent(NetWorkChangeEvent mNetWorkChangeEvent) {
        super.onNetWorkChangeEvent(mNetWorkChangeEvent);
        setTitleName();
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onInfoTransLogicChangeEvent(InfoTransLogic.InfoTransLogicChangeEvent mEvent) {
        EventBus.getDefault().removeStickyEvent(mEvent);
        setTitleName();
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void OnReloadDynamicDataEvent(DynamicService.ReloadDynamicDataEvent mEvent) {
        EventBus.getDefault().removeStickyEvent(mEvent);
        // A hidden fragment only sets the flag, and refreshUi performs the deferred reload the
        // next time the page becomes visible.
        if(isSupportVisible())
            mViewHomeDynamicLayout.onRefreshAction(null);//加载最新数据
        else
            reLoadDynamicDataInDisplay=true;
    }
}
