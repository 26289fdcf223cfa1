/*
 * Shows the device's network settings as a list where row 0 is a DHCP switch and later rows hold
 * the IP, mask, gateway, DNS1 and DNS2, and saves them to the device. initView shows the item set
 * with no arguments and requests the current configuration; the reply fills the original* fields
 * and, for a static device, rebuilds the list from them. Toggling the switch swaps between those
 * two item sets. Saving and vailDataIsChange both read the row views back through mLayoutManager
 * and compare or send what they find.
 */
package com.cm.sjy.ui.device.manager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.SetStaticIPReq;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/*
 * Description: 网络设置界面
 */

public class NetworkSettingContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {
    public static NetworkSettingContentFragment newInstance() {
        Bundle args = new Bundle();
        NetworkSettingContentFragment fragment = new NetworkSettingContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared just before the status reply replaces the list, so the first check-change callback
     * after that is swallowed and the flag set back; every later callback is taken as a user
     * toggle.
     */
    boolean userCheck = true;//用户手动勾选选择，而不是数据初始化

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        NetWorkSettingMultAdapter adapter = new NetWorkSettingMultAdapter(null);
        // Only the DHCP row swaps the data: checked gives the no-argument item set, unchecked
        // gives the static set prefilled from the original* fields, so typed values are replaced
        // by device values.
        adapter.setOnItemCheckChangeListener((baseViewHolder, item, isChecked) -> {
            if (!userCheck) {
                userCheck = true;
                return;
            }
            if (item.id == R.id.network_dhcp) {
                if (isChecked) {//切换成自动获取
                    mAdapter.setNewData(LocalDataProvider.getInstance().getNetworkSettingItem());
                } else {//切换成手动配置
                    mAdapter.setNewData(LocalDataProvider.getInstance().getNetworkSettingItem(false, originalIp, originalMask, originalGateWay, originalDns1, originalDns2));
                }
            }

            // Runs for every check change, not only the DHCP row: the save item is disabled only
            // when the row is now checked and the device already reported DHCP; every other case
            // enables it.
            if (isChecked && originalIsDHCP) {
               MethodUtils.setMenuStatus(menu,false);
            } else {
               MethodUtils.setMenuStatus(menu,true);
            }
        });
        return adapter;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.network_setting);
        replaceItemDecoration(initItemDecoration());
        mAdapter.setNewData(LocalDataProvider.getInstance().getNetworkSettingItem());

        getNetworkCfgStatus();
    }

    private void getNetworkCfgStatus() {

        DeviceCmdAgent.getInstance().getNetworkCfgStatus(new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                // getBoolean throws JSONException when isDHCP is missing or not a boolean, while
                // the address keys use optString and fall back to an empty string when absent.
                JSONObject jo = new JSONObject(data);
                originalIsDHCP = jo.getBoolean("isDHCP");
                originalIp = jo.optString("ip");
                originalMask = jo.optString("mask");
                originalGateWay = jo.optString("gateWay");
                originalDns1 = jo.optString("dns1");
                originalDns2 = jo.optString("dns2");

                // A DHCP device keeps the list initView already showed.
                if (!originalIsDHCP) {
                    userCheck = false;
                    mAdapter.setNewData(LocalDataProvider.getInstance().getNetworkSettingItem(false, originalIp, originalMask, originalGateWay, originalDns1, originalDns2));

                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
                MethodUtils.showToast(context, getStr(R.string.get_network_status_fail));
            }

            @Override
            public void onFailure(StateException e, String msg) {
                MethodUtils.showToast(context, getStr(R.string.get_network_status_fail));
            }
        });
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_network_setting;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_network_setting_fragment;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return null;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Dividers are inset 16dp on the left and flush on the right; the divider at position 0 is
        // transparent and all others use div_line.
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider((position, parent) -> (int) MethodUtils.getDimension(R.dimen.divider_normal))
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return (int) MethodUtils.getDimension(R.dimen.dp_16);
                    }

                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return 0;
                    }
                }).colorProvider((position, parent) -> {
                    if (position != 0) {
                        return MethodUtils.getColor(R.color.div_line);
                    }
                    return MethodUtils.getColor(R.color.transparent);
                })
                .build();
    }

    /**
     * Captured in onCreateOptionsMenu so the check listener can enable or disable the save item;
     * null until the menu is created.
     */
    Menu menu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            SetStaticIp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SetStaticIp() {
        // Assigned once in each branch, so it stays effectively final and can be captured by the
        // confirm callback.
        SetStaticIPReq staticIPReq;
        boolean isDHCP;
        //第0项为DHCP开关，其后依次为IP、掩码、网关、DNS1、DNS2
        View checkItem = mLayoutManager.findViewByPosition(0);
        // A null view means the switch row is not laid out, and that case is treated as DHCP.
        if (checkItem == null || ((SwitchCompat) checkItem.findViewById(R.id.switch1)).isChecked()) {
            isDHCP = true;
        } else {
            isDHCP = false;
        }
        if (!isDHCP) {
            // One slot per row after the switch: with six rows the array has five slots and row i
            // goes to index i - 1, so row 2 (mask) lands in insertArray[1]. Rows off screen or
            // without a txt_des EditText leave their slot null.
            String[] insertArray = new String[mAdapter.getData().size() - 1];
            for (int i = 1; i < mAdapter.getData().size(); i++) {
                View view = mLayoutManager.findViewByPosition(i);
                if (view == null) {
                    continue;
                }
                EditText txtDes = view.findViewById(R.id.txt_des);
                if (txtDes == null) {
                    continue;
                }
                insertArray[i - 1] = txtDes.getText().toString();
                // Only rows 1 to 3 are required; the first empty one takes focus, shows its own
                // prompt and stops the save before the dialog opens. DNS rows may stay empty.
                if (i <= 3) {
                    if (StringUtils.isEmpty(insertArray[i - 1])) {
                        txtDes.requestFocus();
                        if (i == 1) {
                            MethodUtils.showToast(context, getStr(R.string.please_input_ip));
                        } else if (i == 2) {
                            MethodUtils.showToast(context, getStr(R.string.please_input_mask));
                        } else if (i == 3) {
                            MethodUtils.showToast(context, getStr(R.string.please_input_gateway));
                        }
                        return;
                    }
                }
            }
            // Indices 0 to 4 are read directly, so the list must hold the switch row plus all five
            // address rows.
            staticIPReq = new SetStaticIPReq(insertArray[0], insertArray[1], insertArray[2], insertArray[3], insertArray[4], false);
        } else {
            staticIPReq = new SetStaticIPReq(true);
        }
        // Nothing is sent until the user confirms; cancel leaves the screen as it is.
        new ConfirmDialog(context, null, getStr(R.string.save_ip_msg), new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.startProgress(context, getStr(R.string.saving));
                DeviceCmdAgent.getInstance().setStaticIP(staticIPReq, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                        MethodUtils.showToast(context, getStr(R.string.save_success));
                        // A successful save closes the hosting activity.
                        getActivity().finish();
                    }

                    @Override
                    public void onHttpBaseFinished(int code, String info, String data) {
                        super.onHttpBaseFinished(code, info, data);
                        MethodUtils.showToast(context, getStr(R.string.save_fail));
                    }

                    @Override
                    public void onFailure(StateException e, String msg) {
                        MethodUtils.showToast(context, getStr(R.string.save_fail));
                    }
                });
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Filled from the status reply; until it arrives the strings are null and originalIsDHCP is
     * false.
     */
    String originalIp, originalMask, originalGateWay, originalDns1, originalDns2;
    boolean originalIsDHCP = false;


    /**
     * In static mode compares only rows 1 to 3 with the original IP, mask and gateway and returns
     * true on the first difference; skipped rows and DNS rows never count. In DHCP mode it returns
     * true only when the device was static, e.g. true != false. A null switch view again reads as
     * DHCP.
     */
    public boolean vailDataIsChange() {
        boolean isDHCP;
        View checkItem = mLayoutManager.findViewByPosition(0);
        if (checkItem == null || ((SwitchCompat) checkItem.findViewById(R.id.switch1)).isChecked()) {
            isDHCP = true;
        } else {
            isDHCP = false;
        }
        if (!isDHCP) {
            for (int i = 1; i < mAdapter.getData().size(); i++) {
                View view = mLayoutManager.findViewByPosition(i);
                if (view == null) {
                    continue;
                }
                EditText txtDes = view.findViewById(R.id.txt_des);
                if (txtDes == null) {
                    continue;
                }
                if (i <= 3) {
                    String path = txtDes.getText().toString();
                    if (i == 1 && !path.equals(originalIp)) {
                        return true;
                    } else if (i == 2 && !path.equals(originalMask)) {
                        return true;
                    } else if (i == 3 && !path.equals(originalGateWay)) {
                        return true;
                    }
                }
            }
            return false;
        }else {
            return isDHCP != originalIsDHCP;
        }
    }

    /**
     * convert only delegates to MultipleMenuItemAdapter; initAdapter attaches the check-change
     * listener to it.
     */
    private class NetWorkSettingMultAdapter extends MultipleMenuItemAdapter {

        private NetWorkSettingMultAdapter(List<MultipleMenuItem> data) {
            super(data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultipleMenuItem item) {
            super.convert(helper, item);
        }
    }
}
