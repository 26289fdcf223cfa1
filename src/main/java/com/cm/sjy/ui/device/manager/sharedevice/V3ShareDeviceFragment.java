/*
 * Fetches and shows a QR code for joining the current device, with a retry button when that fails.
 * loadQRCode is the only entry point. It cancels any pending refresh, hides retry, and then loads
 * either the cloud invite code or a face-to-face authorisation from the device, depending on the
 * FaceToFace argument. A face-to-face code is rebuilt from the device's JSON with local address
 * fields filled in and is reloaded after effectTime seconds via refreshRunnable. onDestroy removes
 * that callback, and showQRCode and showError both return early once the fragment is detached.
 */
package com.cm.sjy.ui.device.manager.sharedevice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.remote.device.DeviceQRCode;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.request.v3.FaceToFaceAuthReq;
import com.cm.sjy.protocol.wxj.GetDeviceQrcodeResp;
import com.cm.sjy.ui.device.CodeUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows a QR code for another user to join the current device.
 * <p>
 * Face-to-face (the owner, on the same network as the device): the device hands out a short-lived
 * authorisation and the QR carries "FaceToFaceBind://" plus the device's local address, which the
 * other phone's scanner sends the bind request to (see BindDeviceUI). Otherwise the cloud's invite
 * QR (a URL with shareDevice=SN) is shown, and scanning it sends a bind application.
 */
public class V3ShareDeviceFragment extends BaseSupportFragment {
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

    private boolean faceToFace;
    /**
     * Asks for an authorisation valid for effectTime seconds; a new code is fetched when it ends.
     */
    private FaceToFaceAuthReq authReq = new FaceToFaceAuthReq();
    /**
     * A single instance is kept so the same callback can be removed before each reload and in
     * onDestroy.
     */
    private Runnable refreshRunnable = this::loadQRCode;

    public static V3ShareDeviceFragment newInstance(boolean faceToFace) {
        Bundle args = new Bundle();
        args.putBoolean("FaceToFace", faceToFace);
        V3ShareDeviceFragment fragment = new V3ShareDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_add_result;
    }

    @Override
    protected void initView() {
        // Without the argument the fragment falls back to the invite code.
        faceToFace = getArguments().getBoolean("FaceToFace", false);
        device_result_tips_txt.setText(faceToFace ? R.string.share_device_face_to_face : R.string.add_person);
        device_result_tips_txt_hint.setText(CMDeviceUtils.getDeviceName());
        btn.setText(R.string.string_retry);
        // Retry stays hidden until showError makes it visible.
        btn.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        loadQRCode();
    }

    private void loadQRCode() {
        // Removing first means a retry or reload made while a refresh is pending leaves only one
        // timer queued.
        x.task().removeCallbacks(refreshRunnable);
        btn.setVisibility(View.GONE);
        if (faceToFace) {
            loadFaceToFaceCode();
        } else {
            loadInviteCode();
        }
    }

    private void loadInviteCode() {
        DeviceQRCode.getInstance().getDeviceQrcode(new DeviceQRCode.LoadQRCodeCallback() {
            @Override
            public void onLoadedQRCode(GetDeviceQrcodeResp param) {
                showQRCode(param.qrcodeUrl);
            }

            @Override
            public void onNoQRCode(String errorMsg) {
                showError(errorMsg);
            }
        });
    }

    private void loadFaceToFaceCode() {
        DeviceCmdAgent.getInstance().getFaceToFaceCode(authReq, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                // Once detached, nothing is drawn and no refresh is scheduled.
                if (!isAdded()) {
                    return;
                }
                showQRCode("FaceToFaceBind://" + faceToFaceData(data));
                // effectTime is in seconds: a value of 60 queues the next load 60000 ms later, and
                // 1000L makes the product a long.
                x.task().postDelayed(refreshRunnable, authReq.getEffectTime() * 1000L);
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String data) {
                super.onHttpBaseFinished(code, msg, data);
                // A reply handled here is shown as a failure with its message, which brings up the
                // retry button.
                showError(msg);
            }

            @Override
            public void onFailure(StateException e, String errorMsg) {
                showError(errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The device's answer carries the authorisation (uuid); the address fields the scanner needs
     * are taken from the current device where the answer has none.
     */
    private String faceToFaceData(String data) throws JSONException {
        // Empty data still yields a complete object, built entirely from the current device's
        // values.
        JSONObject object = StringUtils.isEmptyOrNull(data) ? new JSONObject() : new JSONObject(data);
        DeviceModel device = WorkApp.getDeviceModel();
        putIfEmpty(object, "deviceId", device.getDeviceId());
        putIfEmpty(object, "ownerId", WorkApp.getUserMe().getAccessId());
        putIfEmpty(object, "locationIp", device.getCheckConnectIp(true));
        putIfEmpty(object, "port", device.getCheckConnectPort(true));
        // protocol is stored as a string, like every other field put into the object.
        putIfEmpty(object, "protocol", String.valueOf(device.protocol));
        putIfEmpty(object, "deviceSN", device.deviceSN);
        return object.toString();
    }

    private void putIfEmpty(JSONObject object, String key, String value) throws JSONException {
        // optString returns "" for a missing key, so absent and empty keys are both filled, while
        // non-empty values from the device are kept.
        if (StringUtils.isEmptyOrNull(object.optString(key))) {
            // null becomes "", so each key ends up present in the encoded text.
            object.put(key, value == null ? "" : value);
        }
    }

    private void showQRCode(String content) {
        if (!isAdded()) {
            return;
        }
        // A square code the size of the ImageView's fixed width; wrap_content and match_parent are
        // not positive, so those fall back to 600 px.
        int size = logo.getLayoutParams().width > 0 ? logo.getLayoutParams().width : 600;
        Bitmap bitmap = CodeUtils.createImage(content, size, size, null);
        // A null bitmap means the content could not be turned into a QR image.
        if (bitmap == null) {
            showError(getStr(R.string.parse_data_exception));
            return;
        }
        logo.setImageBitmap(bitmap);
        btn.setVisibility(View.GONE);
    }

    private void showError(String msg) {
        if (!isAdded()) {
            return;
        }
        LogUtils.i("V3ShareDeviceFragment:" + msg);
        logo.setImageResource(R.drawable.add_device_fail);
        // With an empty message no toast appears, but the failure image and retry button are still
        // shown.
        if (!StringUtils.isEmptyOrNull(msg)) {
            MethodUtils.showToast(context, msg);
        }
        btn.setVisibility(View.VISIBLE);
    }

    @Event(R.id.btn)
    private void onRetry(View v) {
        // Quick repeated taps are ignored so only one load starts.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        loadQRCode();
    }

    @Override
    public void onDestroy() {
        x.task().removeCallbacks(refreshRunnable);
        super.onDestroy();
    }
}
