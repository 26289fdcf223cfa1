/*
 * Lets the user edit one text value picked by the type argument (device name, AP name or password,
 * disk name, Samba password, group name, virtual-server IP or port, or the external-link access
 * count) and then saves it. The static factories pack minLength, maxLength, type and optional seed
 * data into the arguments Bundle. initView reads them back, installs a length filter and a text
 * watcher, and seeds the field from cached state or the Bundle. toComplete, the public entry for
 * saving, validates the trimmed text and sends the matching device request. On success,
 * editSuccess closes the screen and posts a sticky EditNameEvent, while every text change posts a
 * RefreshTitleEnableEvent for the title button.
 */
package com.cm.sjy.ui.device.manager.dm;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.event.device.DiskNameChangeEvent;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.Share.UpdateGroupNameReq;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.wxj.EditDiskNameReq;
import com.cm.sjy.protocol.wxj.ModifyAPReq;
import com.cm.sjy.protocol.wxj.ModifySambaPwdReq;
import com.cm.sjy.protocol.wxj.SetDeviceNameRequest;
import com.cm.sjy.ui.device.manager.DeviceSettingContentFragment;
import com.cm.sjy.ui.more.upnp.VirtualServerFragment;
import com.cm.sjy.ui.users.v3.RefreshTitleEnableEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditNameFragment extends BaseSupportFragment {
    @ViewInject(R.id.txt_name)
    private TextView            txt_name;
    @ViewInject(R.id.image_close)
    private ImageView           image_close;
    @ViewInject(R.id.txt_name_tip)
    private TextView            txt_name_tip;
    @ViewInject(R.id.et_name)
    private EditText            et_name;

    /**
     * Smallest accepted trimmed length; below it the title's right button is disabled and
     * toComplete refuses to save.
     */
    private int                 minLength = 1;
    /**
     * Largest accepted length; Integer.MAX_VALUE means no limit, and in that case the counter tip
     * is blanked instead of showing count against max.
     */
    private int                 maxLength;
    /**
     * Set only for the access-number type; makes toComplete replace the empty, minimum and maximum
     * checks with the 6 to 60 range check.
     */
    private boolean             onlyCheckHere = false;

    /**
     * Type codes: initView uses them to choose the seed text and title, and toComplete uses them
     * to choose the label for error toasts and the request to send.
     */
    public static final int     EDIT_DEVICE_NAME = 1;
    public static final int     EDIT_AP_NAME     = 2;
    public static final int     EDIT_AP_PWD      = 3;
    public static final int     EDIT_DISK_NAME   = 4;
    public static final int     EDIT_SAMBA_PWD   = 5;
    public static final int     EDIT_GROUP_NAME  = 6;           //如果是编辑群名称
    public static final int     EDIT_EDIT_VIRTUALSERVER_IP   = 7;
    public static final int     EDIT_EDIT_VIRTUALSERVER_PORT   = 8;
    public static final int     EDIT_EXLINK_ACCESS_NUMBER = 9;

    private int                 type = EDIT_DEVICE_NAME;
    /**
     * Disk being renamed, read from the Bundle for EDIT_DISK_NAME; toComplete uses its diskSn for
     * the request and to find the cached disk, and its diskSerial in the change event.
     */
    MultipleMenuItem.ItemDisk   itemDisk;
    /**
     * Group id for EDIT_GROUP_NAME; it stays 0 when the Bundle lacks it, and toComplete rejects 0.
     */
    int                         gid;
    /**
     * @return 编辑设备名的构造
     */
    public static EditNameFragment newInstance(int type) {
        // Integer.MAX_VALUE as max gives the field no practical length limit and hides the counter
        // tip.
        Bundle bundle = new Bundle();
        bundle.putInt("minLength", 1);
        bundle.putInt("maxLength", Integer.MAX_VALUE);
        bundle.putInt("type", type);
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit;
    }

    /**
     * @return 编辑设置AP名称WiFi密码   编辑磁盘名称
     */
    public static EditNameFragment newInstance(int minLength, int maxLength, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("minLength", minLength);
        bundle.putInt("maxLength", maxLength);
        bundle.putInt("type", type);
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The seed text is read back only by the Samba password and group name types.
     */
    public static EditNameFragment newInstance(int minLength, int maxLength, int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt("minLength", minLength);
        bundle.putInt("maxLength", maxLength);
        bundle.putInt("type", type);
        bundle.putString("text", text);
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static EditNameFragment newInstance(int minLength, int maxLength, int type, MultipleMenuItem.ItemDisk itemDisk) {
        Bundle bundle = new Bundle();
        bundle.putInt("minLength", minLength);
        bundle.putInt("maxLength", maxLength);
        bundle.putInt("type", type);
        // Stored as a Serializable and cast back in initView for EDIT_DISK_NAME.
        bundle.putSerializable("itemDisk",itemDisk);
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @return 编辑共享群名称
     */
    public static EditNameFragment newInstance(int minLength, int maxLength, int type, String text, int sn) {
        Bundle bundle = new Bundle();
        bundle.putInt("minLength", minLength);
        bundle.putInt("maxLength", maxLength);
        bundle.putInt("type", type);
        // The sn argument is stored under the key "gid", which initView reads into the gid field.
        bundle.putInt("gid",sn);
        bundle.putString("text", text);
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // Every factory sets arguments; a fragment built without one of them would have no Bundle
        // and fail here.
        Bundle b = getArguments();
        minLength = b.getInt("minLength");
        maxLength = b.getInt("maxLength");
        type = b.getInt("type");
        // The counter starts at 0 before the seed is set; setting the seed text below fires
        // onTextChanged, which updates the count.
        if (maxLength < Integer.MAX_VALUE) {
            txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        } else {
            txt_name_tip.setText("");
        }
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Overrides LengthFilter's own logic: keep is the room left once the replaced
                // range dend-dstart is removed from dest. Example: maxLength 10, dest of 8 chars,
                // inserting 4 chars with nothing selected gives keep = 10 - 8 = 2, so only the
                // first 2 are accepted.
                int keep = maxLength - (dest.length() - (dend - dstart));
                // With no room left, the whole insertion is dropped and a toast names the limit;
                // this happens on each extra keystroke.
                if (keep <= 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength));
                    return "";
                } else if (keep >= end - start) {
                    // Returning null tells the EditText to accept the source unchanged.
                    return null;
                } else {
                    // Turns keep into an end index into source, since source may begin at start
                    // rather than 0.
                    keep += start;
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {   //U+10000以上的字符占两个char，keep-1如果是高位代理项，截到keep就会把一个字符截断
                        --keep;
                        // If stepping back over the surrogate leaves nothing, the insertion is
                        // rejected entirely.
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }});
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (maxLength < Integer.MAX_VALUE) {
                    // The count uses trimmed text, so leading or trailing spaces don't show in the
                    // counter, though the filter still counts them toward the limit.
                    txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().trim().length(), maxLength));
                } else {
                    txt_name_tip.setText("");
                }
                // Posted on every change, enabling the right title button only while the trimmed
                // length reaches minLength; for example, with minLength 1 and only spaces typed it
                // is disabled.
                RefreshTitleEnableEvent refreshTitleEnableEvent = new RefreshTitleEnableEvent();
                if (et_name.getText().toString().trim().length() < minLength) {
                    refreshTitleEnableEvent.setRightEnable(false);
                } else {
                    refreshTitleEnableEvent.setRightEnable(true);
                }
                EventBus.getDefault().post(refreshTitleEnableEvent);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        MethodUtils.delayShowSoft(et_name);

        // Seed text and title per type; setText passes through the filter and watcher above, so a
        // seed longer than maxLength is cut and the counter is refreshed.
        if (type == EDIT_DEVICE_NAME) {//设备名称
            et_name.setText("" + WorkApp.getDeviceModel().getDeviceOwnerName());
            txt_name.setText(R.string._set_device_name_dialog_tip);
        } else if (type == EDIT_AP_NAME) {  //ap名称
            et_name.setText(DeviceSettingContentFragment.apName);
            txt_name.setText(R.string.edit_ap_wifi_name_title);
        } else if (type == EDIT_AP_PWD) {   //ap密码
            et_name.setText(DeviceSettingContentFragment.apPwd);
            txt_name.setText(R.string.edit_ap_wifi_pwd_title);
        }else if(type == EDIT_SAMBA_PWD){
            if (b.containsKey("text"))
                et_name.setText(b.getString("text"));
            txt_name.setText(R.string.edit_samba_pwd_title);
        }else if(type == EDIT_DISK_NAME){
            // A missing "itemDisk" entry would leave itemDisk null and fail on itemDisk.name.
            itemDisk =(MultipleMenuItem.ItemDisk) b.getSerializable("itemDisk");
            et_name.setText(itemDisk.name);
        }else if(type == EDIT_GROUP_NAME){
            if (b.containsKey("text"))
                et_name.setText(b.getString("text"));
            gid = b.getInt("gid");
            txt_name.setText(R.string.edit_name);
        }else if(type == EDIT_EDIT_VIRTUALSERVER_IP){
            et_name.setText(VirtualServerFragment.virtualServerIp());
            txt_name.setText("外网IP");
        }else if(type == EDIT_EDIT_VIRTUALSERVER_PORT){
            et_name.setText(VirtualServerFragment.virtualServerPort());
            txt_name.setText("外网端口");
        }else if(type ==EDIT_EXLINK_ACCESS_NUMBER){
            // Shows the current limit from cached device info; onlyCheckHere switches validation
            // to the numeric range.
            et_name.setText(CMDeviceUtils.getDeviceInfo2().extLinkUserLimit + "");
            et_name.setHint(MethodUtils.getString(R.string.exlink_access_member_hint));
            txt_name.setText("");
            onlyCheckHere = true;
        }
        // Hides the title line when no text was set for it, as with the access-number type.
        if(StringUtils.isEmptyOrNull((txt_name.getText().toString()))) {
            MethodUtils.setVisible(txt_name,false);
        }
        // Puts the cursor at the end of the trimmed text.
        et_name.setSelection(et_name.getText().toString().trim().length());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Event(value = {R.id.image_close})
    private void onDeleteText(View view) {
        et_name.setText("");
        if (maxLength < Integer.MAX_VALUE) {
            txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        } else {
            txt_name_tip.setText("");
        }
    }

    public String getInputInfo(){
        // Both validation and the saved value use the trimmed form, so surrounding spaces are
        // never sent.
        return et_name.getText().toString().trim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies DMBaseBottomActivity subscribers with a TitleEvent as the screen is destroyed.
        EventBus.getDefault().post(new DMBaseBottomActivity.TitleEvent());
    }

    public void toComplete() {
        final String input = getInputInfo();
        // Label used in the validation toasts; the access-number type falls through to the
        // device-name label but never reaches those toasts, because onlyCheckHere bypasses them.
        String name = "";
        if(type == EDIT_AP_NAME){
            name = getStr(R.string.ap_wifi_name);
        }else if(type == EDIT_AP_PWD){
            name = getStr(R.string.ap_wifi_pwd);
        }else if(type == EDIT_DISK_NAME){
            name = getStr(R.string.string_disk_name);
        }else if(type == EDIT_SAMBA_PWD){
            name = getStr(R.string.samba_protocol_pwd);
        }else if(type == EDIT_GROUP_NAME){
            name = getStr(R.string.group_name_v3);
        }else if(type == EDIT_EDIT_VIRTUALSERVER_IP){
            name = "外网IP";
        }else if(type == EDIT_EDIT_VIRTUALSERVER_PORT){
            name = "外网端口";
        }else{
            name = getStr(R.string.device_name);
        }
        if(onlyCheckHere) {
            if(!checkExLinkLimitValue(input)) {
                MethodUtils.showToast(context, MethodUtils.getString(R.string.exlink_access_member_hint));
                return;
            }
        }else {
            // Lengths are counted in chars of the trimmed text, so a character above U+FFFF counts
            // as 2.
            if (TextUtils.isEmpty(input)) {
                String isNullTip = MethodUtils.getString(R.string.input_tip_is_not_null, name);
                MethodUtils.showToast(context, isNullTip);
                return;
            } else if (input.length() < minLength) {
                String str = MethodUtils.getString(R.string.input_tip_is_less_number, name, minLength);
                MethodUtils.showToast(context, str);
                return;
            } else if (input.length() > maxLength) {
                String str = MethodUtils.getString(R.string.input_tip_is_more_number, name, maxLength);
                MethodUtils.showToast(context, str);
                return;
            }
        }
        if (type == EDIT_DEVICE_NAME) {//设备名称
            // Each request branch opens a progress dialog here and closes it in its callback's
            // onFinish.
            PDialogUtil.startProgress(context, "");
            SetDeviceNameRequest request = new SetDeviceNameRequest(input);
            DeviceCmdAgent.getInstance().setDeviceName(request, new WXJHttpBaseInter() {
                @Override
                public void onFailure(StateException exception, String error) {
                    MethodUtils.showToast(context, getStr(R.string.time_out));
                }

                @Override
                public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                    // The cached owner name is updated only after the device accepts it, so the
                    // next initView seeds the new name.
                    WorkApp.getDeviceModel().setDeviceOwnerName("" + input);
                    editSuccess(type, input);
                }

                @Override
                public void onFinish() {
                    PDialogUtil.stopProgress();
                }

                public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
                    super.onHttpBaseFinished(resultCode, errorMsg, data);
                    MethodUtils.showToast(context, "" + errorMsg);
                }
            });
        } else if (type == EDIT_AP_NAME || type == EDIT_AP_PWD) {   //ap名称 ap密码
            PDialogUtil.startProgress(context, getStr(type == EDIT_AP_NAME ? R.string.edit_ap_wifi_nameing : R.string.edit_ap_wifi_pwding));
            ModifyAPReq request = new ModifyAPReq();
            // The AP request carries both name and password; the one not being edited is resent
            // from the values cached on DeviceSettingContentFragment.
            request.setNewName(type == EDIT_AP_NAME ? input : DeviceSettingContentFragment.apName);
            request.setNewPwd(type == EDIT_AP_PWD ? input : DeviceSettingContentFragment.apPwd);
            DeviceCmdAgent.getInstance().modifyAP(request, new WXJHttpBaseInter() {
                @Override
                public void onFailure(StateException exception, String error) {
                    MethodUtils.showToast(context, getStr(R.string.time_out));
                }

                @Override
                public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                    MethodUtils.showToast(context, getStr(type == EDIT_AP_NAME ? R.string.edit_ap_wifi_name_success : R.string.edit_ap_wifi_pwd_success));
                    // Updates the cache so the next AP edit resends the new value.
                    if (type == EDIT_AP_NAME) DeviceSettingContentFragment.apName = input;
                    else DeviceSettingContentFragment.apPwd = input;
                    editSuccess(type, input);
                }

                @Override
                public void onFinish() {
                    PDialogUtil.stopProgress();
                }

                public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
                    super.onHttpBaseFinished(resultCode, errorMsg, data);
                    MethodUtils.showToast(context, errorMsg);
                }
            });
        }else if(type == EDIT_DISK_NAME){
            PDialogUtil.startProgress(context,"");
            // Sent with the disk's diskSn; on success the same diskSn finds the cached entry.
            EditDiskNameReq request = new EditDiskNameReq(input,itemDisk.diskSn);
            DeviceCmdAgent.getInstance().editDiskName(request,new WXJHttpBaseInter(){
                @Override
                public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                    super.onHttpBaseFinished(resultCode,errorMsg,data);
                    showToast(getStr(R.string.update_success));
                    // Writes the rename into the cached device info's disk list; only the first
                    // disk whose diskSn matches is changed, and then the loop stops.
                    List<DiskInfoBean> diskList = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
                    if(diskList !=null){
                        for(int i=0;i<diskList.size();i++) {
                            DiskInfoBean disk = diskList.get(i);
                            if(disk.getDiskSn().equals(itemDisk.diskSn)) {
                                disk.setName(input);
                                diskList.set(i,disk);
                                CMDeviceUtils.getDeviceInfo2().setDiskInfo(diskList);
                                // Sticky, so a subscriber that registers later still gets the
                                // newest rename; the event carries diskSerial, not diskSn.
                                EventBus.getDefault().postSticky(new DiskNameChangeEvent(input,itemDisk.diskSerial));
                                break;
                            }
                        }
                    }
                    editSuccess(type,input);
                }

                @Override
                public void onFailure(StateException exception, String error) {
                    showToast(getStr(R.string.update_fail));
                }

                @Override
                public void onFinish() {
                    LogUtils.i("onFinish-->编辑磁盘名称");
                    PDialogUtil.stopProgress();
                }

                @Override
                public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
                    // Shows this path's own failure toast without calling super.
                    showToast(getStr(R.string.update_fail));
                }
            });

        }else if(type == EDIT_SAMBA_PWD){
            PDialogUtil.startProgress(context,getStr(R.string.edit_samba_pwding));
            ModifySambaPwdReq request = new ModifySambaPwdReq(input);
            DeviceCmdAgent.getInstance().modifySambaPwd(request, new WXJHttpBaseInter() {
                @Override
                public void onHttpBaseSuccess(int resultCode, String errorMsg, String data) throws JSONException {
                    MethodUtils.showToast(context,getStr(R.string.edit_samba_pwd_success));
                    editSuccess(type,input);
                }

                @Override
                public void onFailure(StateException exception, String error) {
                    MethodUtils.showToast(context,getStr(R.string.time_out));
                }

                @Override
                public void onFinish() {
                    PDialogUtil.stopProgress();
                }

                @Override
                public void onHttpBaseFinished(int resultCode, String errorMsg, String data) {
                    super.onHttpBaseFinished(resultCode,errorMsg,data);
                    MethodUtils.showToast(context,getStr(R.string.edit_samba_pwd_fail));
                }
            });
        }else if(type == EDIT_GROUP_NAME){
            // 0 is the getInt default and means no gid was passed, so no request is sent.
            if(gid ==0){
                showToast(R.string.string_data_is_exception);
                return;
            }
            PDialogUtil.startProgress(context,"");
            UpdateGroupNameReq request = new UpdateGroupNameReq(gid,input);
            DeviceCmdAgent.getInstance().updateGroupName(request, new ActionCallback() {
                @Override
                protected void onFinish(boolean isSuccess, String msg) {
                    if(isSuccess){
                        MethodUtils.showToast(context,""+msg);
                    }else {
                        editSuccess(type,input);
                    }
                    PDialogUtil.stopProgress();
                }
            });
        }else if(type == EDIT_EDIT_VIRTUALSERVER_IP || type == EDIT_EDIT_VIRTUALSERVER_PORT){
            // The virtual-server fields send no request: the value is handed back as a sticky
            // VirtualServerEvent tagged with this type, and the screen closes.
            EventBus.getDefault().postSticky(new VirtualServerFragment.VirtualServerEvent(this.type, input));
            getActivity().onBackPressed();
        }else if(type == EDIT_EXLINK_ACCESS_NUMBER){
            PDialogUtil.startProgress(context, "");
            // The text is sent as entered, after passing the 6 to 60 check above.
            DeviceCmdAgent.getInstance().setExtLinkUserLimit(input, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int errorCode, String errorMsg, String data) {
                    if(isSuccess()) {
                        editSuccess(type, input);
                    }else{
                        MethodUtils.showToast(context, "" + errorMsg);
                    }
                    PDialogUtil.stopProgress();
                }
            });
        }
    }

    /**
     * Closes the screen first and then posts a sticky EditNameEvent with the type and value;
     * because it is sticky, a subscriber that registers after the back navigation still receives
     * it.
     */
    private void editSuccess(int type, String value){
        getActivity().onBackPressed();
        EventBus.getDefault().postSticky(new EditNameEvent(type, value));
    }

    /**
     * Accepts whole numbers from 6 to 60 inclusive: "6" and "60" pass and "5" fails. Unparseable
     * text such as "" or "7.5" leaves nValue at 0, so it fails too.
     */
    public boolean checkExLinkLimitValue(String value){
        boolean bResult = false;
        int nValue = 0;
        try{
            nValue = Integer.parseInt(value);
        }catch(Throwable t) {
        }
        bResult = ((6 <= nValue) && (60 >= nValue));
        return bResult;
    }
}
