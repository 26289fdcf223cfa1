/*
 * Shows the outcome screen after a device is added, and runs the bind request that decides which
 * outcome applies. There are two modes, chosen by which factory built the fragment: the normal add
 * result, which depends on whether the user became the owner, and the face-to-face result, which
 * depends on success or failure. initView reads the arguments and sets the logo, texts and
 * buttons. onClick, or the back key, then leaves or moves on. The static bindDevice gathers the
 * server's answer in an anonymous listener and hands the flags to a BindDeviceCallBack once the
 * request finishes.
 */
package com.cm.sjy.ui.device.add;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.BindDeviceV2Resp;
import com.cm.sjy.ui.newuser.autologin.AutoDeviceConnectActivity;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DeviceAddResultFragment extends BaseSupportFragment {
    @ViewInject(R.id.logo)
    ImageView logo;
    @ViewInject(R.id.device_result_tips_txt)
    TextView device_result_tips_txt;
    @ViewInject(R.id.device_result_tips_txt_hint)
    TextView device_result_tips_txt_hint;
    @ViewInject(R.id.btn_next)
    TextView btn_next;
    @ViewInject(R.id.btn)
    TextView btn;
    /**
     * True when the user ended up as the device's owner; it makes the main button continue to the
     * device connection flow instead of closing the screen.
     */
    private boolean isOwer = false;
    private String deviceSn = "";
    /**
     * Set only by newInstanceFaceToFace; it switches initView to the success/fail layout.
     */
    boolean faceToFace = false;
    boolean isSuccess = false;

    /**
     * Builds the normal result screen; the face-to-face flags are left unset, so they read false.
     */
    public static DeviceAddResultFragment newInstance(String deviceSn,boolean isOwer) {
        DeviceAddResultFragment fragment = new DeviceAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceSN", deviceSn);
        bundle.putBoolean("DEVIVE_ISOWER", isOwer);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Builds the face-to-face result screen; no owner flag is stored, so isOwer reads false and
     * the main button always closes the activity.
     */
    public static DeviceAddResultFragment newInstanceFaceToFace(String deviceSn,boolean isSuccess,boolean faceToFace) {
        DeviceAddResultFragment fragment = new DeviceAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceSN", deviceSn);
        bundle.putBoolean("FaceToFace",faceToFace);
        bundle.putBoolean("success",isSuccess);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_add_result;
    }

    @Override
    protected void initView() {
        // Each key has a default, so a fragment built by either factory, which sets only some
        // keys, still gets defined values.
        deviceSn = getArguments().getString("deviceSN", "");
       isOwer = getArguments().getBoolean("DEVIVE_ISOWER", false);
        isSuccess = getArguments().getBoolean("success", false);
        faceToFace=getArguments().getBoolean("FaceToFace", false);
        // Face-to-face mode hides the secondary button in both outcomes; only failure swaps in the
        // fail logo and shows the extra error hint.
        if(faceToFace){
            btn_next.setVisibility(View.GONE);
            if(isSuccess){
                device_result_tips_txt_hint.setVisibility(View.GONE);
                device_result_tips_txt.setText(R.string.face_to_face_success);
                btn.setText(R.string.string_ok);
            }else{
                logo.setImageResource(R.drawable.add_device_fail);
                device_result_tips_txt_hint.setVisibility(View.VISIBLE);
                device_result_tips_txt.setText(R.string.face_to_face_fail);
                device_result_tips_txt_hint.setText(R.string.face_to_face_fail_error_tip);
                btn.setText(R.string.repeat_file_restart);
            }
        }else{
            // For a normal add, the owner case shows the second button and a continue label, and
            // the non-owner case shows a plain OK with one button.
            if (isOwer) {
                device_result_tips_txt.setText(MethodUtils.getString(R.string.device_add_result_yyz_title));
                device_result_tips_txt_hint.setText(MethodUtils.getString(R.string.device_add_result_yyz_hint));
                btn.setText(MethodUtils.getString(R.string.device_add_result_yyz_btn));
                btn_next.setVisibility(View.VISIBLE);
            } else {
                device_result_tips_txt.setText(MethodUtils.getString(R.string.device_add_result_syz_title));
                device_result_tips_txt_hint.setText(MethodUtils.getString(R.string.device_add_result_syz_hint));
                btn.setText(MethodUtils.getString(R.string.ok_string));
                btn_next.setVisibility(View.GONE);
            }
        }
    }

    @Event({R.id.btn_next, R.id.btn})
    private void onClick(View v) {
        // Repeated taps on the same view within the debounce window are dropped, so the activity
        // is not finished or started twice.
        if (ViewClickUtil.isFastDoubleClick(v.getId())){
            return;
        }
        if (v.getId() == R.id.btn) {
            // Owners go on to connect the device, passing the serial and mode 2; everyone else
            // just closes the add flow.
            if (isOwer) {
                AutoDeviceConnectActivity.startActivityLoginOtherDevice(context, deviceSn,2);
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.btn_next) {

            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        getActivity().finish();
        return true;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    /**
     * Sends the bind request for a serial and key and reports the outcome once, from onFinish. The
     * listener stores the latest isSuccess, isOwer and info values through onResult. isNewSuccess
     * becomes true only when the success body was parsed. If no handler records anything, the
     * callback receives false, false, an empty string and false. An exception thrown while
     * starting the request is only logged, and callBack is not invoked from here.
     */
    public static void bindDevice(Context context, String sn, String key, BindDeviceCallBack callBack) {

        try {
            DeviceCmdAgent.getInstance().bindDeviceV2(sn, key, new WXJHttpBaseInter() {
                private boolean isOwer = false;
                private boolean isSuccess = false;
                private String info = "";
                private boolean isNewSuccess = false;

                // Overwrites all three reported values at once, so whichever handler runs last
                // decides what onFinish passes on.
                private void onResult(boolean isSuccess, boolean isOwer, String info) {
                    this.isOwer = isOwer;
                    this.isSuccess = isSuccess;
                    this.info = info;
                }

                @Override
                public void onFailure(StateException error, String msg) {
                    // The failure text is shown as a toast and is also kept as the info string for
                    // the callback.
                    MethodUtils.showToast(context, msg + "");
                    onResult(false, false,  msg );
                }

                @Override
                public void onHttpBaseSuccess(int errorCode, String msg, String data) throws JSONException {
                    // A null response falls into the else branch below and is treated as an owner
                    // bind.
                    BindDeviceV2Resp bindDeviceV2Resp = new Gson().fromJson(data, BindDeviceV2Resp.class);
                    //type 为空或为 BIND_OWNER_SUCCESS 时按主人绑定处理
                    boolean is1AutoDeviceV3 =bindDeviceV2Resp!=null&& (!TextUtils.isEmpty(bindDeviceV2Resp.type) && (!"BIND_OWNER_SUCCESS".equals(bindDeviceV2Resp.type)));
                    // Any other non-empty type, for example a type other than BIND_OWNER_SUCCESS,
                    // counts as a successful bind without ownership and keeps the server message.
                    if(is1AutoDeviceV3){
                        onResult(true, false, msg);
                    }else{
                        onResult(true, true, MethodUtils.getString(R.string._set_bind_success_title));
                    }
                    // Marks that the success body was parsed, whichever ownership branch was
                    // taken.
                    isNewSuccess = true;
                }

                @Override
                public void onHttpBaseFinished(int errorCode, String msg, String data) {
                    LogUtil.i(errorCode + ";" + msg + ";" + data);
                    super.onHttpBaseFinished(errorCode, msg, data);
                    // The two owner codes and the in-use code still count as success, with owner
                    // and non-owner texts; any other code is reported as a failure with a toast.
                    if (errorCode == ExceptionCom.BleResponseCode.IS_DEVICE_OWNER || errorCode == ExceptionCom.BleResponseCode.WAN_IS_DEVICE_OWNER) {
                        onResult(true, true, MethodUtils.getString(R.string.add_device_success_is_ower));
                    } else if(errorCode == ExceptionCom.BleResponseCode.IS_DEVICE_USE){
                        onResult(true, false, MethodUtils.getString(R.string.add_device_success_is_use));
                    } else {
                        onResult(false, false, "" + msg);
                        MethodUtils.showToast(context, msg);
                    }
                }

                @Override
                public void onFinish() {
                    callBack.onResult(isSuccess, isOwer, info, isNewSuccess);
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }


    }

    /**
     * Receives the bind outcome: success, ownership, a display message, and whether the success
     * body was parsed.
     */
    public interface BindDeviceCallBack {
        void onResult(boolean isSuccess, boolean isOwer, String info, boolean isNewSuccess);
    }

}
