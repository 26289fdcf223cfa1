/*
 * Shows and edits per-device virtual server settings (an enable switch, a fixed-IP switch, an
 * external IP and an external port) and copies them into a DeviceModel's UPnP fields when they are
 * usable. Every setting is kept in WorkApp.getShare() under a key built from a prefix, the device
 * serial and a trailing underscore, and the no-argument overloads use the serial of
 * WorkApp.getDeviceModel(). getInfo rebuilds the menu rows from those stored values after each
 * toggle or stored edit. The IP and port rows open an editor through a sticky OpenDialogEvent, and
 * values arriving in a VirtualServerEvent are saved by onVirtualServerEvent. When the fragment is
 * destroyed, virtualServerToUPnp writes the settings into the current device model.
 */
package com.cm.sjy.ui.more.upnp;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 虚拟服务器
 */
public class VirtualServerFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base_no_toolbar;
    }

    /**
     * Attaches an empty Bundle; nothing in this class reads arguments.
     */
    public static VirtualServerFragment newInstance() {

        VirtualServerFragment fragment = new VirtualServerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        // The adapter starts from the stored settings. Each toggle flips the matching stored flag
        // and then replaces the whole list, so rows appear or disappear to match the new state.
        final MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(getInfo());
        adapter.setOnToggleCheckChangeListener((holder, item, checked) -> {
            // When ViewClickUtil reports a fast repeat for this toggle id, the change is dropped,
            // so a quick double tap does not flip the flag back.
            if (ViewClickUtil.isFastDoubleClick(item.id)) {
                return;
            }
            if (item.id == R.id.virtual_server_state) {
                setIsUsedVirtualServer(!isUsedVirtualServer());
                // The list must be rebuilt because getInfo adds the detail rows only while the
                // server is enabled; turning it off leaves just the three top rows.
                adapter.setNewData(getInfo());
            } else if (item.id == R.id.virtual_server_fix_ip) {
                setFixedIp(!isFixedIP());
                adapter.setNewData(getInfo());
            }
        });
        return adapter;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeat filtering here is keyed by list position, not by item id as in the toggle
                // listener.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                try {
                    MultipleMenuItem info = mAdapter.getItem(position);
                    if (info == null) {
                        LogUtils.i("null  return");
                        return;
                    }
                    // Only the external IP and external port rows react; the inner port row and
                    // the spacer and wrapper rows fall through to default.
                    switch (info.id) {
                        case R.id.virtual_server_ip:
                            // The editor is requested with a sticky event, so a subscriber that
                            // registers after the post still receives it.
                            // EDIT_EDIT_VIRTUALSERVER_IP is the same type that
                            // onVirtualServerEvent checks when it stores a value.
                            DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
                            event.isNewPage = false;
                            event.title = "外网IP";
                            event.showBack = true;
                            event.rightTitle = MethodUtils.getString(R.string.string_complete);
                            event.supportFragment = EditNameFragment.newInstance(1, 20, EditNameFragment.EDIT_EDIT_VIRTUALSERVER_IP);
                            EventBus.getDefault().postSticky(event);
                            break;
                        case R.id.virtual_server_port:
                            DMBaseBottomActivity.OpenDialogEvent event2 = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());
                            event2.isNewPage = false;
                            event2.title = "外网端口";
                            event2.showBack = true;
                            event2.rightTitle = MethodUtils.getString(R.string.string_complete);
                            event2.supportFragment = EditNameFragment.newInstance(1, 20, EditNameFragment.EDIT_EDIT_VIRTUALSERVER_PORT);
                            EventBus.getDefault().postSticky(event2);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while opening the editor is logged and reported with a generic
                    // toast instead of propagating out of the click.
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }

    /**
     * 检测设备是否适用
     *
     * @param deviceSn sn
     * @return 是否使用
     */
    public static final boolean isUsedThisFun(String deviceSn) {
        // A null or empty serial never qualifies.
        if (StringUtils.isEmptyOrNull(deviceSn)) {
            return false;
        }
        // The feature is enabled only for a serial that passes the CM3 check and also equals this
        // one exact serial string.
        return CMDeviceUtils.isCM3(deviceSn) && deviceSn.equals("CM3D2H8BA2043AACTV5C");
    }

    /**
     * 当前使用的设备是否使用
     *
     * @return true 使用
     */
    public static final boolean isUsedThisFun() {
        return isUsedThisFun(WorkApp.getDeviceModel().deviceSN);
    }

    public static boolean canUsedVirtualServer(String deviceSN) {
        // The stored settings count as usable only when the device qualifies, the switch is on,
        // and both the IP and port strings are non-empty. virtualServerToUPnp changes nothing
        // otherwise.
        return isUsedThisFun(deviceSN) && isUsedVirtualServer(deviceSN) && !StringUtils.isEmptyOrNull(virtualServerIp(deviceSN)) && !StringUtils.isEmptyOrNull(virtualServerPort(deviceSN));
    }

    public static boolean isUsedVirtualServer() {
        return isUsedVirtualServer(WorkApp.getDeviceModel().deviceSN);
    }

    public static boolean isUsedVirtualServer(String deviceSN) {
        // Keys follow prefix + serial + "_"; for example, serial ABC gives
        // isUsedVirtualServer_ABC_. The switch defaults to off when it was never written.
        return WorkApp.getShare().getBooleanWithAccessId("isUsedVirtualServer_" + deviceSN + "_", false);
    }

    public static void setIsUsedVirtualServer(boolean isUsedVirtualServer) {
        WorkApp.getShare().putWithAccessId("isUsedVirtualServer_" + WorkApp.getDeviceModel().deviceSN + "_", isUsedVirtualServer);
    }

    public static String virtualServerIp() {
        return virtualServerIp(WorkApp.getDeviceModel().deviceSN);
    }

    public static String virtualServerIp(String deviceSN) {
        // The IP and port keys insert _IP_ or _PORT_ after the same prefix, for example
        // isUsedVirtualServer_IP_ABC_, so they cannot collide with the switch key.
        return "" + WorkApp.getShare().getStringWithAccessId("isUsedVirtualServer_IP_" + deviceSN + "_");
    }

    public static String virtualServerPort() {
        return virtualServerPort(WorkApp.getDeviceModel().deviceSN);
    }

    public static String virtualServerPort(String deviceSN) {
        return "" + WorkApp.getShare().getStringWithAccessId("isUsedVirtualServer_PORT_" + deviceSN + "_");
    }

    private static boolean isFixedIP() {
        String deviceSn = WorkApp.getDeviceModel().deviceSN;
        // The fixed-IP flag is stored per device under isUsedVirtualServer_FixIp_ plus serial plus
        // "_", and it defaults to false.
        return WorkApp.getShare().getBooleanWithAccessId("isUsedVirtualServer_FixIp_" + deviceSn + "_", false);
    }

    private void setFixedIp(boolean booleanValue) {
        String deviceSn = WorkApp.getDeviceModel().deviceSN;
        WorkApp.getShare().putWithAccessId("isUsedVirtualServer_FixIp_" + deviceSn + "_", booleanValue);
    }

//================================================虚拟服务器================================================

    public static class VirtualServerEvent {

        int type;// 7ip，8port

        String value;

        public VirtualServerEvent(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Delivery is on the main thread, so the adapter can be updated directly. The event is removed
     * from the sticky cache first, so a later subscriber does not receive it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVirtualServerEvent(VirtualServerEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        try {
            // The type selects the key. The IP type writes the _IP_ key and the port type writes
            // the _PORT_ key, both for the current device. Any other type stores nothing but still
            // refreshes the list.
            if (event.type == EditNameFragment.EDIT_EDIT_VIRTUALSERVER_IP) {
                WorkApp.getShare().putWithAccessId("isUsedVirtualServer_IP_" + WorkApp.getDeviceModel().deviceSN + "_", event.value);
            }
            if (event.type == EditNameFragment.EDIT_EDIT_VIRTUALSERVER_PORT) {
                WorkApp.getShare().putWithAccessId("isUsedVirtualServer_PORT_" + WorkApp.getDeviceModel().deviceSN + "_", event.value);
            }
            mAdapter.setNewData(getInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three rows are always built: a top wrapper, the enable toggle and a bottom wrapper. When the
     * server is enabled, six more follow: a spacer, the fixed-IP toggle, external IP, external
     * port, inner port and a closing wrapper, nine rows in all.
     */
    public List<MultipleMenuItem> getInfo() {
        List<MultipleMenuItem> list = new ArrayList<>();
        boolean isUsedVirtualServer = isUsedVirtualServer();
        list.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.RADIO_TOP, ""));
        list.add(new MultipleMenuItem(R.id.virtual_server_state, MultipleMenuItem.ItemType.TOGGLE, "虚拟服务器", new MultipleMenuItem.ItemToggle(isUsedVirtualServer)));
        list.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.RADIO_BOTTOM, ""));
        if (isUsedVirtualServer) {
            list.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.SMALL_SPACE_16, ""));

            list.add(new MultipleMenuItem(R.id.virtual_server_fix_ip, MultipleMenuItem.ItemType.TOGGLE, "是否固定外网IP", new MultipleMenuItem.ItemToggle(isFixedIP())));
            String realIp = WorkApp.getDeviceModel().realIp;
            // When no IP has been saved but the device reports realIp, that address is posted as
            // an IP event, so onVirtualServerEvent saves it as the default external IP.
            if (StringUtils.isEmptyOrNull(virtualServerIp()) && !StringUtils.isEmptyOrNull(realIp)) {
                EventBus.getDefault().post(new VirtualServerEvent(EditNameFragment.EDIT_EDIT_VIRTUALSERVER_IP, realIp));
            }

            // A reported realIp is shown while the fixed switch is off. When the switch is on, or
            // no realIp exists, the saved IP is shown instead.
            if (StringUtils.isEmptyOrNull(realIp) || isFixedIP()) {
                realIp = virtualServerIp();
            }

            list.add(new MultipleMenuItem(R.id.virtual_server_ip, MultipleMenuItem.ItemType.TEXT_ARROW, "外网IP", new MultipleMenuItem.ItemText(realIp)));

            list.add(new MultipleMenuItem(R.id.virtual_server_port, MultipleMenuItem.ItemType.TEXT_ARROW, "外网端口", new MultipleMenuItem.ItemText(virtualServerPort())));

            list.add(new MultipleMenuItem(R.id.virtual_server_device_port, MultipleMenuItem.ItemType.TEXT, "内网端口", new MultipleMenuItem.ItemText(WorkApp.getDeviceModel().getCheckConnectPort(true, false))));

            list.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.RADIO_BOTTOM, ""));
        }
        return list;
    }

    @Override
    public void onDestroy() {
        // Leaving the page posts a DMBaseBottomActivity.TitleEvent and then pushes the saved
        // settings into the current device model, so edits take effect without a separate save
        // step.
        super.onDestroy();
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
        virtualServerToUPnp(WorkApp.getDeviceModel());
    }


//================================================虚拟服务器更新到upnp================================================


    private static void virtualServerToUPnp(DeviceModel deviceModel) {
        // Nothing changes unless canUsedVirtualServer passes. When it passes, upnpState becomes 1
        // and the stored port replaces upnpPort.
        if (canUsedVirtualServer(deviceModel.deviceSN)) {
            deviceModel.upnpState = 1;
            // When the fixed switch is on, the saved IP replaces realIp. Otherwise it only fills
            // realIp when realIp is empty.
            if (isFixedIP()) {
                deviceModel.realIp = virtualServerIp(deviceModel.deviceSN);
            } else if (StringUtils.isEmptyOrNull(deviceModel.realIp)) {
                deviceModel.realIp = virtualServerIp(deviceModel.deviceSN);
            }
            deviceModel.upnpPort = virtualServerPort(deviceModel.deviceSN);
            // For example, port 8080 gives
            // {"hport":8080,"hsport":8080,"wsPort":9999,"cmdPort":8080,"udpPort":12888}. The port
            // string is written without quotes in three of the five fields.
            deviceModel.upnpPortinfo = "{\"hport\":" + deviceModel.upnpPort + ",\"hsport\":" + deviceModel.upnpPort + ",\"wsPort\":" + 9999 + ",\"cmdPort\":" + deviceModel.upnpPort + ",\"udpPort\":" + 12888 + "}";
        }
    }

    public static void setVirtualServerToUPnp(DeviceModel deviceModel) {
        // The settings are applied only to devices whose canSupportUpnp() is false, so the UPnP
        // data of a supporting device is left as it is.
        if (!deviceModel.canSupportUpnp()) {
            virtualServerToUPnp(deviceModel);
        }
    }
}
