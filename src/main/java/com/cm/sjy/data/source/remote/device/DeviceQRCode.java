/*
 * Fetches the device's invite QR code and reports it through LoadQRCodeCallback, keeping the last
 * valid response in a static singleton. getDeviceQrcode issues the request through DeviceCmdAgent.
 * A parsed response with a non-empty qrcodeUrl is cached and delivered through onLoadedQRCode, and
 * every other result is reported through onNoQRCode. refreshQRCode only marks the cached copy as
 * stale.
 */
package com.cm.sjy.data.source.remote.device;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.GetDeviceQrcodeResp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;

/**
 * 绑定子账号二维码 缓存
 **/
public class DeviceQRCode {

    private static DeviceQRCode instance;
    private GetDeviceQrcodeResp mResp;//数据与缓存
    /**
     * Set by refreshQRCode and cleared whenever refreshCache stores a fresh response.
     */
    private boolean mCacheIsDirty = false;//缓存数据是否有效

    private DeviceQRCode() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static DeviceQRCode getInstance() {
        if (instance == null) {
            synchronized (DeviceQRCode.class) {
                if (instance == null) {
                    instance = new DeviceQRCode();
                }
            }
        }
        return instance;
    }

    public interface LoadQRCodeCallback {
        void onLoadedQRCode(GetDeviceQrcodeResp param);
        void onNoQRCode(String errorMsg);
    }

    /*****************************************************************************************
     * Desc 获取二维码
     *****************************************************************************************/
    public void getDeviceQrcode(LoadQRCodeCallback callback) {
        // callback is dereferenced on every result path, so it must not be null.
        try {
            DeviceCmdAgent.getInstance().getInviteQrcode(new WXJHttpBaseInter() {

                @Override
                public void onFailure(StateException exception, String message) {
                    LogUtils.i(MethodUtils.getString(R.string._gson_failure));
                    callback.onNoQRCode(message);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onHttpBaseSuccess(int wxCode, String wxMsg, String wxData) throws JSONException {
                    try {
                        // A malformed body throws and is reported as a parse error, while a body
                        // without qrcodeUrl yields the generic failure message.
                        GetDeviceQrcodeResp resp = GsonUtils.createGson().fromJson(wxData, GetDeviceQrcodeResp.class);
                        if (resp != null && !TextUtils.isEmpty(resp.qrcodeUrl)) {
                            refreshCache(resp);
                            callback.onLoadedQRCode(resp);
                        } else {
                            String msg = MethodUtils.getString(R.string._gson_failure);
                            LogUtils.i(msg);
                            callback.onNoQRCode(msg);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                        callback.onNoQRCode(WorkApp.getContext().getString(R.string.parse_data_exception));
                    }
                }

                @Override
                public void onHttpBaseFinished(int wxCode, String wxMsg, String wxData) {
                    // This path also ends in onNoQRCode, passing the server's wxMsg as the reason.
                    super.onHttpBaseFinished(wxCode, wxMsg, wxData);
                    callback.onNoQRCode(wxMsg);
                }
            });
        } catch (Exception e) {
            // Only errors raised while issuing the request land here; they are logged and the
            // callback is not notified.
            LogUtils.e(e.toString());
        }
    }
    /*****************************************************************************************
     * Desc 更新二维码缓存
     *****************************************************************************************/
    public void refreshQRCode() {
        mCacheIsDirty = true;
    }

    private void refreshCache(GetDeviceQrcodeResp param) {
        mResp = param;
        mCacheIsDirty = false;
    }
}
