/*
 * Runs a multi-step account-cancellation flow in which this one fragment class starts new
 * instances of itself, each with a different status argument. The four screens are normal (agree,
 * then ask the server), success (confirm logout), error (list the devices returned by the check)
 * and finish (log out). normalPageAction asks the server whether logout is allowed, stores the
 * returned device list and flag in static fields, and starts a new instance whose status depends
 * on them. That next instance reads the same statics in initView and onClick. Because initView
 * reads the status from arguments, every instance must be built through newInstance.
 */
package com.cm.sjy.ui.more.userInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.PrivacyPolicyDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.home.v3.V3DevicesAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import views.OnLineImageView;
import views.PrivacyTextView;

/*
 *申请注销
 */
public class CancleAccountFragment extends BackFragment {

    /**
     * 正常页面
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 申请成功页面
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * 申请失败页面
     */
    public static final int STATUS_ERROR = 2;
    /**
     * 申请完成页面
     */
    public static final int STATUS_ACTION_FINISH = 5;

    /**
     * Views bound by the xUtils injector from fragment_cancleaccount; initView sets their text
     * according to the current status.
     */
    @ViewInject(R.id.cancle_account_title)
    TextView cancle_account_title;
    @ViewInject(R.id.cancle_account_content)
    TextView cancle_account_content;
    @ViewInject(R.id.device_list_layout)
    LinearLayout deviceList;
    @ViewInject(R.id.cancle_account_btn)
    TextView cancle_account_btn;
    @ViewInject(R.id.privacy)
    PrivacyTextView privacy;

    /**
     * Screen mode copied from the "status" argument in initView; onClick, backListener and
     * onKeyDownChild all branch on it.
     */
    int status = 0;

    /**
     * Set by the privacy checkbox callback; while it is false the normal screen's button only
     * shows a toast.
     */
    private boolean checkReadPrivacy = false;

    //离线设备联网本地待销毁的数量
    double hdtStandbySum = 0;
    /**
     * Both sums stay 0 unless the success or error screen reads them from its arguments; the error
     * screen forwards them unchanged to the success instance it starts from onClick.
     */
    double btdStandbySum = 0;

    /**
     * Builds an instance without standby sums, used for the normal and finish screens.
     */
    public static CancleAccountFragment newInstance(int status) {
        Bundle bundle = new Bundle();
        CancleAccountFragment fragment = new CancleAccountFragment();
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries both standby sums to the success and error screens; parameter order is hdt then btd,
     * matching the bundle keys.
     */
    public static CancleAccountFragment newInstance(int status, double hdtStandbySum, double btdStandbySum) {
        Bundle bundle = new Bundle();
        CancleAccountFragment fragment = new CancleAccountFragment();
        bundle.putInt("status", status);
        bundle.putDouble("hdtStandbySum", hdtStandbySum);
        bundle.putDouble("btdStandbySum", btdStandbySum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setTitle(R.string.more_user_cancal_account_title);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cancleaccount;
    }

    @Override
    protected void initView() {
        // A missing "status" argument falls back to the normal screen.
        int status = getArguments().getInt("status", STATUS_NORMAL);
        this.status = status;
        if (status == STATUS_NORMAL) {
            // Opening the normal screen resets the static device list and online flag so a new
            // check starts empty; the static flag keeps its old value until the next reply.
            deviceModelList = new ArrayList<>();
            hasOnlineDevice = false;
            privacy.setVisibility(View.VISIBLE);
            privacy.setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
                @Override
                public void onPrivacyClick(String agreementTitle, String agreementUrl) {
                    // Taps inside the debounce window are ignored so the policy dialog opens only
                    // once.
                    if (ViewClickUtil.isFastDoubleClick(1000L, 1000L)) {
                        return;
                    }
                    // The base host depends on LogUtils.isWyxj and passes through
                    // WXJDeviceHttpConfigs.server before the page name is appended; the dialog
                    // gets this built URL rather than the one handed to the callback.
                    String url = com.cm.sjy.http.WXJDeviceHttpConfigs.server(LogUtils.isWyxj ? "http://203.0.113.9:3112/"
                            : "https://www.company.example/") + "logout.html";
                    PrivacyPolicyDialog.showPrivacy(context, agreementTitle, url);
                }

                @Override
                public void onCheckBoxClick(boolean isChecked) {
                    //隐私协议
                    checkReadPrivacy = isChecked;
                }
            });
            cancle_account_title.setText(R.string.more_user_cancal_account_content_title);
            cancle_account_content.setText(R.string.more_user_cancal_account_content);
            cancle_account_btn.setText(R.string.more_user_cancal_account_btn);
        } else if (status == STATUS_SUCCESS) {
            // The success screen reads the static device list filled by normalPageAction; with no
            // devices and both sums 0 it shows the plain confirmation text.
            btdStandbySum = getArguments().getDouble("btdStandbySum", 0);
            hdtStandbySum = getArguments().getDouble("hdtStandbySum", 0);
            if (deviceModelList.isEmpty() && btdStandbySum == 0 && hdtStandbySum == 0) {
                cancle_account_title.setText(R.string.more_user_cancal_account_content_success_title);
                cancle_account_content.setText(R.string.more_user_cancal_account_success_content);
                cancle_account_btn.setText(R.string.more_user_cancal_account_success_btn);
            } else {
                cancle_account_title.setText(R.string.more_user_cancal_account_content_success_title2);
                StringBuffer content = new StringBuffer();
                if (!deviceModelList.isEmpty()) {
                    if (btdStandbySum != 0 || hdtStandbySum != 0) {
                        content.append("1、");
                    }
                    content.append(MethodUtils.getString(R.string.more_user_cancal_account_success_content2_1));
                }
                if (btdStandbySum != 0 || hdtStandbySum != 0) {
                    if (!deviceModelList.isEmpty()) {
                        content.append("2、");
                    }
                    // Sums become strings by concatenating a double, so a value of 2 prints as
                    // "2.0".
                    content.append(String.format(MethodUtils.getString(R.string.more_user_cancal_account_success_content2_2), btdStandbySum + "", hdtStandbySum + ""));
                }
                cancle_account_content.setText(content.toString());
                cancle_account_content.setTextColor(Color.parseColor("#FE502E"));
                cancle_account_btn.setText(R.string.more_user_cancal_account_success_btn2);
            }
        } else if (status == STATUS_ERROR) {
            btdStandbySum = getArguments().getDouble("btdStandbySum", 0);
            hdtStandbySum = getArguments().getDouble("hdtStandbySum", 0);
            cancle_account_title.setText(R.string.more_user_cancal_account_content_error_title);
            cancle_account_content.setText(R.string.more_user_cancal_account_error_content);
            cancle_account_btn.setText(R.string.more_user_cancal_account_error_btn);
            // The error screen also renders the static device list below its message.
            addDeviceList();
        } else if (status == STATUS_ACTION_FINISH) {
            cancle_account_title.setText(R.string.more_user_cancal_account_content_finish_title);
            cancle_account_content.setText(R.string.more_user_cancal_account_finish_content);
            cancle_account_btn.setText(R.string.more_user_cancal_account_finish_btn);
        }
    }

    /**
     * Static so that one instance's server result reaches the instance it starts; each reply with
     * a flag replaces it, and opening a normal screen empties it.
     */
    public static List<DeviceModel> deviceModelList = new ArrayList<>();
    /**
     * Server flag from the last check; together with hasOnlineDevice it decides whether the error
     * screen's button goes back or on to success.
     */
    public static boolean flag = false;
    /**
     * True only when the last check returned at least one online device.
     */
    public static boolean hasOnlineDevice = false;

    /**
     * Inflates one item_device_v3 row per device into device_list_layout, with swipe disabled and
     * no side margins on the content; an empty list leaves the layout untouched.
     */
    private void addDeviceList() {
        if (!deviceModelList.isEmpty()) {
            deviceList.setVisibility(View.VISIBLE);
            // When the server allowed logout and every listed device is offline, the button gets
            // the text for continuing (see the error branch in onClick).
            if (!hasOnlineDevice && flag) {
                cancle_account_btn.setText(R.string.more_user_cancal_account_success_btn3);
            }
            for (DeviceModel deviceModel : deviceModelList) {
                View item = View.inflate(context, R.layout.item_device_v3, null);
                ConstraintLayout constraintLayout = item.findViewById(R.id.card_bg);
                constraintLayout.setBackgroundResource(R.color.v3_color_10282828);
                ConstraintLayout content = item.findViewById(wspeer.R.id.content);
                ViewGroup.MarginLayoutParams contentInfo = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                contentInfo.leftMargin = 0;
                contentInfo.rightMargin = 0;
                content.setLayoutParams(contentInfo);
                EasySwipeMenuLayout easySwipeMenuLayout = item.findViewById(R.id.eastswipe);
                easySwipeMenuLayout.setCanLeftSwipe(false);
                // The row is added before its params are read because, inflated with a null root,
                // it only gets LinearLayout.LayoutParams from addView.
                deviceList.addView(item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                layoutParams.topMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                item.setLayoutParams(layoutParams);
                TextView txt_device_name = (TextView) item.findViewById(R.id.txt_device_name);
                txt_device_name.setText(deviceModel.getDeviceOwnerName());
                TextView txt_device_sn = (TextView) item.findViewById(R.id.txt_device_sn);
                txt_device_sn.setText(deviceModel.deviceSN);
                ImageView imageView = item.findViewById(R.id.image_device_icon);
                imageView.setImageResource(CMDeviceUtils.deviceDrawableResSmall(deviceModel.deviceSN));
                OnLineImageView onLineImageView = item.findViewById(R.id.txt_device_status);
                onLineImageView.setOnline(deviceModel.isCommOnline());
                TextView txt_is_current_device = item.findViewById(R.id.txt_is_current_device);
                // The row is tagged as current when its SN matches the app's current device, else
                // as most recent when it matches V3DevicesAdapter's lately-device SN; otherwise
                // the tag is hidden.
                if (deviceModel.deviceSN.equals(WorkApp.getDeviceModel().deviceSN)) {
                    txt_is_current_device.setText(MethodUtils.getString(R.string.string_current_));
                    txt_is_current_device.setVisibility(View.VISIBLE);
                } else {
                    String latelyDevice = V3DevicesAdapter.getLatelyDevice();
                    if (StringUtils.isEmptyOrNull(latelyDevice)) {
                        txt_is_current_device.setVisibility(View.GONE);
                    } else {
                        if (deviceModel.deviceSN.equals(latelyDevice)) {
                            txt_is_current_device.setText(MethodUtils.getString(R.string.string_current_lately));
                            txt_is_current_device.setVisibility(View.VISIBLE);
                        } else {
                            txt_is_current_device.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Event(value = {R.id.cancle_account_btn}, type = View.OnClickListener.class)
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (status) {
            case STATUS_ACTION_FINISH:
                // On the finish screen the button logs out locally.
                WorkApp.localLogOut(true);
                break;
            case STATUS_NORMAL:
                // The normal screen requires the privacy checkbox before contacting the server.
                if (!checkReadPrivacy) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.privacy_text_all_noclick_tip));
                    return;
                }
                MethodUtils.onUMengEvent(context, "EVENT_395_1");
                normalPageAction();
                break;
            case STATUS_SUCCESS:
                successPageAction();
                break;
            case STATUS_ERROR:
                // On the error screen, any online device or a refusing flag pops back to user
                // info; only flag true with all devices offline continues to the success screen
                // with the same sums.
                if (hasOnlineDevice || !flag) {
                    errorPageAction();
                } else {
                    start(CancleAccountFragment.newInstance(STATUS_SUCCESS, hdtStandbySum, btdStandbySum));
                }
                break;
        }
    }

    /**
     * On the finish screen the toolbar back button logs out locally instead of popping.
     */
    @Override
    protected void backListener(View v) {
        if (status == STATUS_ACTION_FINISH) {
            WorkApp.localLogOut(true);
        } else {
            super.backListener(v);
        }
    }

    /**
     * On the finish screen every key event, not just back, is consumed and logs out.
     */
    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (status == STATUS_ACTION_FINISH) {
            WorkApp.localLogOut(true);
            return true;
        } else {
            return super.onKeyDownChild(keyCode, event);
        }
    }

    /**
     * Shows a progress dialog, calls isCanLogout and routes on the JSON reply; onFinish hides the
     * dialog.
     */
    private void normalPageAction() {
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().isCanLogout(new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int tag, String id, String data) throws JSONException {
                JSONObject jb = new JSONObject(data);
                // A reply without "flag" is treated as a refusal, and the id text is shown as a
                // toast.
                if (jb.has("flag")) {
                    flag = jb.optBoolean("flag");
                    double hdtSum = 0;
                    double btdSum = 0;
                    if (jb.has("hdtStandbySum")) {
                        hdtSum = jb.optDouble("hdtStandbySum");
                    }
                    if (jb.has("btdStandbySum")) {
                        btdSum = jb.optDouble("btdStandbySum");
                    }

                    // This local list shadows the static one; online entries go in first, then
                    // offline ones, and hasOnlineDevice turns true on the first online entry.
                    List<DeviceModel> deviceModelList = new ArrayList<>();
                    hasOnlineDevice = false;
                    if (jb.has("onlineSnList")) {
                        JSONArray array = jb.optJSONArray("onlineSnList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            DeviceModel deviceModel = new DeviceModel();
                            deviceModel.deviceSN = object.optString("sn");
                            deviceModel.setDeviceOwnerName(object.optString("deviceName"));
                            deviceModel.lanHttpStatus = Constants.DeviceNetWorkStatus.ONLINE;
                            deviceModelList.add(deviceModel);
                            hasOnlineDevice = true;
                        }
                    }
                    if (jb.has("offlineSnList")) {
                        JSONArray array = jb.optJSONArray("offlineSnList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            DeviceModel deviceModel = new DeviceModel();
                            deviceModel.deviceSN = object.optString("sn");
                            deviceModel.setDeviceOwnerName(object.optString("deviceName"));
                            deviceModel.lanHttpStatus = Constants.DeviceNetWorkStatus.OFFLINE;
                            deviceModelList.add(deviceModel);
                        }
                    }

                    // The static list is replaced with a fresh copy before start, so the new
                    // instance's initView sees this reply.
                    CancleAccountFragment.deviceModelList = new ArrayList<>();
                    CancleAccountFragment.deviceModelList.addAll(deviceModelList);
                    // Routing: flag true with only offline devices goes to error, where the button
                    // then leads on to success. Flag true with an online device or no devices goes
                    // to success, and flag false goes to error. For example, flag true with one
                    // offline device gives ERROR, and with one online device gives SUCCESS.
                    if (flag) {
                        if (!hasOnlineDevice && !deviceModelList.isEmpty()) {
                            start(CancleAccountFragment.newInstance(STATUS_ERROR, hdtSum, btdSum));
                        } else {
                            start(CancleAccountFragment.newInstance(STATUS_SUCCESS, hdtSum, btdSum));
                        }
                    } else {
                        start(CancleAccountFragment.newInstance(STATUS_ERROR, hdtSum, btdSum));
                    }
                } else {
                    MethodUtils.showToast(context, id);
                }
            }

            @Override
            public void onFailure(StateException exp, String msg) {
                MethodUtils.showToast(context, msg);
            }
        });
    }

    /**
     * Shows a bottom dialog with a single confirm item; choosing it calls confirmLogout, and a
     * successful reply starts the finish screen.
     */
    private void successPageAction() {
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_cancal_account_success_dialog_title), getStr(R.string.more_user_cancal_account_success_dialog_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> itemList) {
                itemList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.more_user_cancal_account_success_btn)).setActionNameColor(R.color.dialog_item_color_1));
                return super.datas(itemList);
            }

            @Override
            public void onItemClick(int position) {
                if (ViewClickUtil.isFastDoubleClick(position)) return;
                PDialogUtil.startProgress(context);
                DeviceCmdAgent.getInstance().confirmLogout(new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int tag, String id, String data) throws JSONException {
                        //去完成界面
                        start(CancleAccountFragment.newInstance(STATUS_ACTION_FINISH));
                    }

                    @Override
                    public void onHttpBaseFinished(int tag, String id, String data) {
                        MethodUtils.showToast(context, id);
                    }

                    @Override
                    public void onFailure(StateException exp, String msg) {
                        MethodUtils.showToast(context, msg);
                    }
                });
            }
        }).show();
    }

    /**
     * Pops back to AppUserInfoContentFragment, keeping it and dropping the cancellation screens
     * above it.
     */
    private void errorPageAction() {
        popTo(AppUserInfoContentFragment.class, false);
    }
}
