/*
 * A view around the device list page that switches between the list content and a no-network
 * panel, and that fills the adapter of the owning V3DeviceListContentFragment. Call setFragment
 * before anything that goes through mFragment: activity(), the adapter, the recycler view and the
 * click handlers. Data comes in through checkDeviceList, which copies WorkApp.deviceLists, or
 * through the list left after an offline device is unbound. setNewData sorts the most recently
 * connected devices first, posts a sticky ToolbarBackButtonEvent, and, when the list is not empty,
 * shows this view and applies the status bar styling.
 */
package com.cm.sjy.ui.home.v3;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.wxj.ClearDeviceBindRequest;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceListContentView extends FrameLayout {

    @ViewInject(R.id.deviceList_menu_icon)
    ImageView deviceList_menu_icon;
    /**
     * Null until setFragment is called; every method that uses it fails before then.
     */
    V3DeviceListContentFragment mFragment;
    @ViewInject(R.id.swipeLayout)
    View contentLayout;

    @ViewInject(R.id.device_list_no_net)
    View noNetLayout;

    public DeviceListContentView(@NonNull Context context) {
        super(context);
    }

    public DeviceListContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_device_list_content, this);
        x.view().inject(this);
    }

    /**
     * Shows the whole view as well, so the no-network panel appears even if this view was hidden.
     */
    public void showNoNetView() {
        setVisibility(VISIBLE);
        noNetLayout.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    public boolean isNoNetViewVisible() {
        // True only when this view and the no-network panel are both visible.
        return getVisibility() == VISIBLE
                && noNetLayout.getVisibility() == VISIBLE;
    }

    public void showContentView() {
        setVisibility(VISIBLE);
        noNetLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }


    public void setFragment(V3DeviceListContentFragment mFragment) {
        this.mFragment = mFragment;
    }

    private Activity activity() {
        return mFragment.getActivity();
    }


    /**
     * Applies status bar and navigation bar colours with dark status bar text to the owning
     * fragment.
     */
    public void initImmersionBar() {
        ImmersionBar.with(mFragment)
                .navigationBarColor("#fff6f6f6")
                .statusBarColor("#FFFFFF")  //设置statusBar背景色
                .statusBarDarkFont(true)
                .init();
    }


    /**
     * A boolean overload of setVisibility: showing the view also applies the bar styling, and
     * hiding it does not.
     */
    public void setVisibility(boolean visiblity) {
        setVisibility(visiblity ? View.VISIBLE : View.GONE);
        if (visiblity) {
            initImmersionBar();
        }
    }

    public void checkHasBackBtn() {
        // The back button is requested when the current device model has a non-null id. postSticky
        // keeps the latest value for subscribers that register later.
        boolean hasDevice = WorkApp.getDeviceModel().getDeviceId() != null;
        EventBus.getDefault().postSticky(new DeviceListAndExLinkMainFragment.ToolbarBackButtonEvent(hasDevice));
    }

    public void checkDeviceList() {
        // A new one-column layout manager is installed on every call.
        mFragment.getRecyclerView().setLayoutManager(new NoBugGridLayoutManager(mFragment.getActivity(), 1));
        LogUtils.i("  WorkApp.deviceLists size3 = " + WorkApp.deviceLists.size());
        mFragment.getMultiStateView().setViewState(MultiStateView.ViewState.CONTENT);
        // The devices are copied into a new list, so the in-place sort in setNewData does not
        // reorder WorkApp.deviceLists.
        List<DeviceModel> list = new ArrayList<>();
        list.addAll(WorkApp.deviceLists);
        setNewData(list);

    }

    @Event({R.id.deviceList_back, R.id.deviceList_menu})
    private void onClick(View view) {
        // A quick second click on the same view id is ignored.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (view.getId() == R.id.deviceList_back) {
            activity().onBackPressed();
        } else if (view.getId() == R.id.deviceList_menu) {
            new DeviceListMenu(mFragment.getActivity(), new DeviceListMenu.ItemClick() {
                @Override
                public void onClick(int pos) {
                    if (pos == 0) {
                        mFragment.mDeviceListEmptyView.scanToAddDevice(mFragment.getActivity());
                    } else if (pos == 1) {
                        mFragment.mDeviceListEmptyView.bleToAddDevice(mFragment.getActivity());
                    } else if (pos == 2) {
                        mFragment.mDeviceListEmptyView.toUserInfo(mFragment.getActivity());
                    }
                }
            }).show(deviceList_menu_icon);
        }
    }

    @Event(R.id.device_list_no_net)
    private void onNoNetClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        // Tapping the no-network panel asks the fragment to reload.
        mFragment.onRefresh();
    }

    /**
     * After the user confirms, sends a clear-bind request made from WorkApp.accessId and the
     * device id, with a progress dialog shown while it runs.
     */
    public void removeOffLineDeviceFormDeviceList(DeviceModel deviceModel) {
        new ConfirmDialog(activity(), MethodUtils.getString(R.string.remove_offline_device_from_service), new UpdateData() {
            @Override
            public void update() {
                ClearDeviceBindRequest request = new ClearDeviceBindRequest(WorkApp.accessId, deviceModel.getDeviceId());
                PDialogUtil.startProgress(activity());
                DeviceCmdAgent.getInstance().clearDeviceBind(request, new WXJHttpBaseInter() {
                    // Set only in onHttpBaseSuccess; onFinish reads it to pick the success or
                    // failure toast.
                    boolean isSuccess = false;

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                        isSuccess = true;
                        // 从列表中移除已解绑的设备
                        List<DeviceModel> data1 = mFragment.getAdapter().getData();
                        // Devices are matched by deviceSN and only the first match is removed. The
                        // break right after remove stops the for-each before it can step past a
                        // changed list.
                        for (DeviceModel model : data1) {
                            if (model.deviceSN.equals(deviceModel.deviceSN)) {
                                data1.remove(model);
                                break;
                            }
                        }
                        // Passes the adapter's own list back in, so it is sorted again and the
                        // back-button event is posted again.
                        setNewData(data1);
                    }

                    @Override
                    public void onFailure(StateException stateExcetion, String args1) {

                    }

                    @Override
                    public void onFinish() {
                        // Stops the progress dialog and shows success only if onHttpBaseSuccess
                        // ran during this request.
                        PDialogUtil.stopProgress();
                        MethodUtils.showToast(activity(), isSuccess ? R.string.operation_success : R.string.operation_fail);
                    }
                });
            }

            @Override
            public void cancel() {

            }
        }, MethodUtils.getString(R.string.ok_string),
                MethodUtils.getString(R.string.cancel), true).show();
    }


    public void setNewData(List<DeviceModel> data) {
        mFragment.getAdapter().setNewData(sortOnline(data));
        // An empty list does not hide the view; it only skips showing it.
        if (!mFragment.getAdapter().getData().isEmpty()) {
            setVisibility(true);
        }

    }

    private List<DeviceModel> sortOnline(List<DeviceModel> data) {
        // Sorts in place by lastConnectTime, newest first, and breaks ties by reqDate, also newest
        // first. The long difference is reduced to its sign instead of being cast to int. Example:
        // with o1.lastConnectTime 5 and o2.lastConnectTime 9, l is 4, the comparator returns 1,
        // and o2 is placed before o1.
        Collections.sort(data, (o1, o2) -> {
            long l = o2.lastConnectTime - o1.lastConnectTime;
            if (l == 0) {
                l = o2.reqDate - o1.reqDate;
            }
            return (l > 0) ? 1 : ((l < 0) ? -1 : 0);
        });
        // Each sort also posts the back-button state.
        checkHasBackBtn();
        return data;
    }


}
