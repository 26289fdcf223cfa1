/*
 * Lists the devices found by a local network search so the user can pick the target of a data
 * migration, then checks the chosen device before handing off to the confirm step. initView reads
 * the source device info and registers this fragment as the UDPHelper callback. getData clears the
 * list, starts a device search and arms a 10-second timer that ends the loading state. Each result
 * arrives in onResult and is de-duplicated by the adapter. Tapping a card selects it and shows the
 * next button, whose handler fetches the target's disk info and stores both sides in static fields
 * of MigrationConfirmactionFm2 before starting DataMigrationActivity.
 */
package com.cm.sjy.ui.datamigration;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.RefreshFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.event.NoNetWorkEvent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.TransferDeviceInfoResp;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.UDPHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.LoadingConnectDeviceDialog;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：udp 搜索结果
 */
public class MigrationDeviceUDPSearchFm extends RefreshFragment<MigrationDeviceUDPSearchFm.UdpSearchDevicesAdapter> implements UDPHelper.UDPSearchCallBack {
    /**
     * Source device info read from the arguments in initView; it is later passed on as the confirm
     * step's fromInfoResp.
     */
    TransferDeviceInfoResp oloDeviceInfo;

    @ViewInject(R.id.step_next)
    Button step_next;

    /**
     * Stores the source info under "fromDeviceInfo", the key initView reads back, so the fragment
     * must be built through this method.
     */
    public static MigrationDeviceUDPSearchFm newInstance(TransferDeviceInfoResp info) {
        Bundle args = new Bundle();
        MigrationDeviceUDPSearchFm fragment = new MigrationDeviceUDPSearchFm();
        args.putSerializable("fromDeviceInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.migration_device_search_title);
        oloDeviceInfo = (TransferDeviceInfoResp) getArguments().getSerializable("fromDeviceInfo");
        mRecyclerView.setLayoutManager(new NoBugGridLayoutManager(context, 1));
        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        initEmptyView();
        // The swipe refresh spinner serves as the loading indicator; results reach onResult once
        // this fragment is the UDPHelper callback.
        showDialog(true);
        UDPHelper.getInstance().setCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the callback so search results arriving after destruction are not delivered to
        // this fragment.
        UDPHelper.getInstance().setCallBack(null);
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        return new UdpSearchDevicesAdapter(new ArrayList<>());
    }


    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts a 16dp gap above every card, the first one included.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    /**
     * Keeps the selected device and an id-to-device map used to drop duplicates; the visibility of
     * the next button is set from convert on each bind.
     */
    public class UdpSearchDevicesAdapter extends BaseQuickAdapter<DeviceModel, BaseViewHolder> {
        /**
         * Current selection, set by a card click and cleared by setNewData; it counts as selected
         * only while its id is still in the devices map.
         */
        DeviceModel chooseDevice;
        LinkedHashMap<String, DeviceModel> devices = new LinkedHashMap<>();
        /**
         * Guards the check-then-put in addData so two results with the same id cannot both be
         * added.
         */
        private final ReentrantLock lock = new ReentrantLock();

        public UdpSearchDevicesAdapter(List<DeviceModel> list) {
            super(R.layout.item_migration_upd_device, list);
            setEnableLoadMore(false);
        }

        public DeviceModel getChooseDevice() {
            return chooseDevice;
        }

        /**
         * Starting a new list also hides the next button and clears the selection and the
         * duplicate map, so a new search begins with nothing selected.
         */
        @Override
        public void setNewData(List<DeviceModel> data) {
            super.setNewData(data);
            step_next.setVisibility(View.GONE);
            chooseDevice = null;
            devices.clear();

        }

        /**
         * Drops a device whose id is already listed. For example, results A, B, A leave the list
         * as A, B.
         */
        public void addData(DeviceModel deviceModel) {
            lock.lock();
            try {
                if (devices.containsKey(deviceModel.getDeviceId())) {
                    return;
                }
                devices.put(deviceModel.getDeviceId(), deviceModel);
                super.addData(deviceModel);
            } finally {
                lock.unlock();
            }
        }

        /**
         * False when nothing is chosen, and also false after setNewData has cleared the map.
         */
        private boolean hasSelectDevice() {
            if (chooseDevice != null) {
                return devices.containsKey(chooseDevice.getDeviceId());
            }
            return false;
        }

        @Override
        protected void convert(BaseViewHolder helper, final DeviceModel item) {
            if (item == null) return;
            // A missing SN becomes an empty string, used both for the text and for picking the
            // device icon.
            String sn = TextUtils.isEmpty(item.deviceSN) ? "" : item.deviceSN;
            helper.setText(R.id.txt_device_name, item.getDeviceOwnerName())
                    .setText(R.id.txt_device_sn, sn)
                    .setImageResource(R.id.image_device_icon, CMDeviceUtils.deviceDrawableResSmall(sn));
            ConstraintLayout cardView = helper.getView(R.id.card_bg);
            // Every bound row sets the button's visibility. With a valid selection only the card
            // whose id matches is marked selected.
            if (hasSelectDevice()) {
                step_next.setVisibility(View.VISIBLE);
                if (item.getDeviceId().equals(chooseDevice.getDeviceId())) {
                    cardView.setSelected(true);
                } else {
                    cardView.setSelected(false);
                }
            } else {
                step_next.setVisibility(View.GONE);
            }
            // Rebinding all rows after the click deselects the previous card and shows the next
            // button.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDevice = item;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Timeout for a search: any message stops the spinner and shows the empty or content state
     * based on the list. Returning false lets the Handler also run its own handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showDialog(false);
            showPageStyle(true);
            return false;
        }
    });

    /**
     * With no network the search is skipped and the page state is refreshed. Otherwise the old
     * timer is removed before a new one is armed, so a refresh at 0s and another at 5s give one
     * timeout at 15s instead of an early one at 10s.
     */
    @Override
    protected void getData() {
        super.getData();
        if (WorkApp.isNoNetWork()) {
            showPageStyle(true);
            return;
        }
        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        mAdapter.setNewData(new ArrayList<>());
        DeviceManager.getInstance().searchDevice(true);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Acts only when the error is not a network error and there is no network.
     */
    @Override
    protected void showMultiStateView(boolean netError) {
        if (!netError && WorkApp.isNoNetWork()) {
            showPageStyle(true);
        }
    }

    @Override
    protected void loadFinish() {
        showDialog(false);
    }

    private void showDialog(boolean bShow) {
        mSwipeRefreshLayout.setRefreshing(bShow);
    }

    /**
     * The isEmpty argument is not used; the state comes from the adapter's data, and the method
     * returns true in every case.
     */
    private boolean showPageStyle(boolean isEmpty) {
        LogUtils.e("showPageStyle:" + isEmpty + "  " + WorkApp.deviceLists.size());
        if (mAdapter.getData().isEmpty()) {
            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_migration_device_search;
    }

    @Override
    protected boolean isSupportRefresh() {
        return false;
    }

    @Override
    public boolean hasAccessId() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * The retry view on the empty page goes back to content, shows the spinner and runs a new
     * search through onRefresh.
     */
    private void initEmptyView() {
        mMultiStateView.setEmptyView(R.layout.fm_device_search_empty);
        View emptyView = mMultiStateView.getView(MultiStateView.ViewState.EMPTY);
        emptyView.findViewById(R.id.empty_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                showDialog(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onResult(DeviceModel deviceModel) {
        // The adapter and views are changed inside a task posted through x.task(), not on the
        // thread that delivered the result.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Adds the footer only on the first result.
                if (mAdapter.getFooterLayoutCount() == 0) {
                    mAdapter.addFooterView(inflate(R.layout.fragment_v3_device_list_footview));
                }
                // Skips the device this app is currently using. The spinner stops at the first
                // other device found, while the 10-second timer stays armed.
                if (!deviceModel.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {
                    mAdapter.addData(deviceModel);
                    loadFinish();
                }

            }
        });

    }

    /**
     * While this page is visible, a lost network shows a toast and stops both the connect progress
     * and the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoNetWorkEvent(NoNetWorkEvent event) {
        if (isSupportVisible()) {
            showToast(R.string.nonetwork);
            LoadingConnectDeviceDialog.stopConnectDeviceProgress();
            loadFinish();
        }
    }

    /**
     * Each switch to Wi-Fi restarts the search with the spinner shown.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
        LogUtils.i("=onNetWorkChangeEvent=" + MethodUtils.getCurrentWiFi(context));
        if (WorkApp.isWifiNetWork()) {
            showDialog(true);
            onRefresh();
        }
    }

    /**
     * Steps in order: analytics event, double-click guard, a selection must exist, the
     * isNearNoUPnp check, then the disk info request for the chosen device.
     */
    @Event(R.id.step_next)
    private void onNewClick(View view) {
        MethodUtils.onUMengEvent(context,"EVENT_386_2");
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        if (mAdapter.getChooseDevice() == null) {
            return;
        }
        // If the check fails, a restart message is shown and no request is made.
        if (!InfoTransLogic.getInstance().isNearNoUPnp()) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.migration_run_restart));
            return;
        }
        PDialogUtil.startProgress(context);
        new MigrationService().getTransferDiskInfo(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String info, String data) {
                PDialogUtil.stopProgress();
                // Any outcome the callback does not count as a success ends with the restart
                // message.
                if (!isSuccess()) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.migration_run_restart));
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                PDialogUtil.stopProgress();
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // A result with an empty disk list stops here with a toast. Otherwise the
                        // three static fields are filled before the activity starts, so they are
                        // already set when it opens.
                        TransferDeviceInfoResp resp = GsonUtils.createGson().fromJson(data, TransferDeviceInfoResp.class);
                        if (resp != null) {
                            if (resp.getDiskInfo().isEmpty()) {
                                MethodUtils.showToast(context, MethodUtils.getString(R.string.migration_device_search_no_disk));
                                return;
                            }
                            MigrationConfirmactionFm2.toDevModel = mAdapter.getChooseDevice();
                            MigrationConfirmactionFm2.fromInfoResp = oloDeviceInfo;
                            MigrationConfirmactionFm2.toInfoResp = resp;
                            DataMigrationActivity.startActivityInfo(context);
                        } else {
                            // When the response cannot be parsed into an object, the server's info
                            // text is shown.
                            MethodUtils.showToast(context, info);
                        }
                    }
                });

            }
        }, mAdapter.getChooseDevice(), false);


    }
}
