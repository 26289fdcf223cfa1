/*
 * Checks whether the current device has an active service package and turns the answer into
 * prompts. opendevicePackageState asks the server and keeps OpenEditionService's state cache in
 * step with the reply. It then either reports straight away or chains to freePackageState, which
 * adds the name of any gift package; both report through OpenDevicePackageStateCallBack.
 * checkHasFreePackage and toShowTaoCanTimeOutNoConnectDevice use that result to show a gift,
 * open-package or expiry dialog. These dialogs are held in static fields, so each kind is created
 * once until cleanTaoCanDialog dismisses and clears them.
 */
package com.cm.sjy.ui.openedition.service;

import android.app.Activity;
import android.content.Context;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.StateException;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.home.views.ViewHomeCmpNetLayout;
import com.cm.sjy.ui.openedition.taocan.OpenTaoCanTipsDialog;
import com.cm.sjy.ui.openedition.taocan.TaoCanTimeOutDialog;
import com.cm.sjy.ui.openedition.taocan.free.GiveFreePackageDialog;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TaoCanRequestHelper {

    /**
     * Set while toShowTaoCanTimeOutNoConnectDevice waits for an answer, so overlapping calls don't
     * start a second query; every exit of its callback resets it.
     */
    static boolean isRequest = false;

    /**
     * All three dialog fields are static, so every screen that calls this helper shares them.
     */
    public static TaoCanTimeOutDialog mTaoCanTimeOutDialog;
    public static GiveFreePackageDialog mGiveFreePackageDialog;
    public static OpenTaoCanTipsDialog mOpenTaoCanTipsDialog;
    /**
     * 查询设备开启套餐
     */
    public static void opendevicePackageState(OpenDevicePackageStateCallBack stateCallback, boolean... onlyCheckTaoCanState) {
        // Only the number of onlyCheckTaoCanState arguments matters: passing any value, true or
        // false, makes a failed check report its code directly instead of querying the gift
        // package. A success always reports IS_OPEN with no gift name.
        OpenEditionService.getInstance().opendevicePackageState(WorkApp.getDeviceModel().getDeviceId(), new ActionWithCodeCallBack() {

            @Override
            protected void onFinish(int code, String info, String data) {
                if (isSuccess()) {//套餐开启
                    if (stateCallback != null) {
                        stateCallback.onStatus(OpenEditionService.ResponseCode.IS_OPEN, null);
                    }
                } else {//套餐未开启
                    // Only NOT_OPEN clears the current device's cached state. For other failure
                    // codes the entry written by the response handlers below stays, and the expiry
                    // check later reads its day count from it.
                    if (code == OpenEditionService.ResponseCode.NOT_OPEN) {//未开通套餐
                        OpenEditionService.getInstance().addPackageState(null);
                    }
                    if (onlyCheckTaoCanState.length != 0) {//只检测设备是否开启套餐
                        if (stateCallback != null) {
                            stateCallback.onStatus(code, null);
                        }
                    } else {
                        // The original failure code is carried along, so the final callback still
                        // reports it after the gift query.
                        freePackageState(code, stateCallback);
                    }
                }
            }

            @Override
            public void onFailure(StateException exception, String errorInfo) {
                // Marks the result as IS_ERROR, the code that both dialog helpers treat as an
                // unknown error and ignore.
                code = OpenEditionService.ResponseCode.IS_ERROR;
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                // Both the success and the finished handlers parse data into the cache. If data is
                // null, Gson returns null and addPackageState then removes the current device's
                // entry.
                OpenDevicePackageStateResp resp = new Gson().fromJson(data, OpenDevicePackageStateResp.class);
                OpenEditionService.getInstance().addPackageState(resp);
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
                OpenDevicePackageStateResp resp = new Gson().fromJson(data, OpenDevicePackageStateResp.class);
                OpenEditionService.getInstance().addPackageState(resp);
            }
        });
    }

    /**
     * 查询赠送套餐
     *
     * @param taoCanState
     * @param stateCallback
     */
    public static void freePackageState(int taoCanState, OpenDevicePackageStateCallBack stateCallback) {
        // The gift query needs the device online and reachable by P2P or a near UPNP link. E.g.
        // online with P2P false but UPNP true goes ahead, while an offline device reports IS_ERROR
        // without sending a request.
        boolean isOnline = InfoTransLogic.getInstance().deviceIsOnline(100);
        boolean isP2P = InfoTransLogic.getInstance().isP2P();
        boolean isNear_UPNP = InfoTransLogic.getInstance().isNear_UPNP();
        if (!isOnline || (!isP2P && !isNear_UPNP)) {
            LogUtils.i("freePackageState---isOnline:" + isOnline + "isP2P:" + isP2P);
            if (stateCallback != null) {
                stateCallback.onStatus(OpenEditionService.ResponseCode.IS_ERROR, null);
            }
            return;
        }

        OpenEditionService.getInstance().freePackageState(WorkApp.getDeviceModel().getDeviceId(), new ActionWithCodeCallBack() {
            // Stays null unless a success response is parsed, so a failed gift query still reports
            // the package code, with a null name.
            String freePackageName = null;

            @Override
            protected void onFinish(int code, String info, String data) {
                LogUtils.i("getFreePackage:" + code + " info:" + info);
                if (stateCallback != null) {
                    // Reports taoCanState, the package check's code, not the gift query's own
                    // code.
                    stateCallback.onStatus(taoCanState, freePackageName);
                }
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                super.onHttpBaseSuccess(code, info, data);
                // Reads the gift name; a missing name field does not throw here.
                freePackageName = new JSONObject(data).optString("name");
            }
        });
    }

    /**
     * 查询套餐状态并提示
     */
    public static void checkHasFreePackage(BaseSupportFragment parentFragment, ViewHomeCmpNetLayout layout) {
        // Runs only for devices that CMDeviceUtils.isCMP accepts, and uses the fragment's activity
        // as the dialog host.
        if (CMDeviceUtils.isCMP()) {
            opendevicePackageState((state, freePackageName) -> {
                // Unknown errors show nothing. A gift name wins over the open-package tip, and an
                // active package pushes the cached state into the home layout instead.
                if (state == OpenEditionService.ResponseCode.IS_ERROR) return;//未知错误
                if (state != OpenEditionService.ResponseCode.IS_OPEN) {
                    if (!StringUtils.isEmptyOrNull(freePackageName)) {
                        // The null check means each dialog kind is created only once; in this
                        // class only cleanTaoCanDialog sets the field back to null.
                        if (mGiveFreePackageDialog == null) {
                            mGiveFreePackageDialog = new GiveFreePackageDialog(parentFragment.getActivity(), freePackageName);
                            mGiveFreePackageDialog.showPopupWindow();
                        }
                    } else {
                        if (mOpenTaoCanTipsDialog == null) {
                            mOpenTaoCanTipsDialog = new OpenTaoCanTipsDialog(parentFragment.getActivity());
                            mOpenTaoCanTipsDialog.showPopupWindow();
                        }
                    }
                } else {
                    layout.setOpenDevicePackageState(OpenEditionService.getInstance().getPackageState());
                }
            });
        }
    }

    static boolean noTaoCanTipsDialogShow() {
        // A null dialog counts as not showing, so this is true when none of the three prompts
        // exists or is on screen.
        return (
                mTaoCanTimeOutDialog == null || !mTaoCanTimeOutDialog.isShowing())
                && (mGiveFreePackageDialog == null || !mGiveFreePackageDialog.isShowing())
                && (mOpenTaoCanTipsDialog == null || !mOpenTaoCanTipsDialog.isShowing()
        );
    }

    public static void cleanTaoCanDialog() {
        // Each dialog is dismissed and its field nulled, so the next check may build and show a
        // fresh one.
        if (mTaoCanTimeOutDialog != null) {
            mTaoCanTimeOutDialog.dismiss();
            mTaoCanTimeOutDialog = null;
        }
        if (mGiveFreePackageDialog != null) {
            mGiveFreePackageDialog.dismiss();
            mGiveFreePackageDialog = null;
        }
        if (mOpenTaoCanTipsDialog != null) {
            mOpenTaoCanTipsDialog.dismiss();
            mOpenTaoCanTipsDialog = null;
        }
    }

    /**
     * 套餐过期提示
     *
     * @param mContext
     */
    public static void toShowTaoCanTimeOutNoConnectDevice(Context mContext) {
        try {
            // Skips the query while any prompt is on screen or an earlier query is pending. The
            // flag is set before the request, so a second call in the meantime returns at once.
            if (noTaoCanTipsDialogShow() && !isRequest) {
                isRequest = true;
                opendevicePackageState((state, freePackageName) -> {
                    if (state == OpenEditionService.ResponseCode.IS_ERROR) {//未知错误
                        isRequest = false;
                        return;
                    }
                    if (state != OpenEditionService.ResponseCode.IS_OPEN) {//未开启套餐
                        LogUtils.i("TaoCanRequestHelper---没用正在使用");
                        // Dialogs on this path attach to the current top activity, since there is
                        // no fragment here.
                        Activity topActivity = AllActivity.getTopActivity();
                        if (!StringUtils.isEmptyOrNull(freePackageName)) {//赠送套餐
                            if (mGiveFreePackageDialog == null) {
                                mGiveFreePackageDialog = new GiveFreePackageDialog(topActivity, freePackageName);
                                mGiveFreePackageDialog.showPopupWindow();
                            }
                        } else {//未赠送套餐
                            // Without a gift, NOT_OPEN gets the open-package tip, and every other
                            // non-open code is treated as expiry.
                            if (state == OpenEditionService.ResponseCode.NOT_OPEN) {//未开通套餐
                                if (mOpenTaoCanTipsDialog == null) {
                                    mOpenTaoCanTipsDialog = new OpenTaoCanTipsDialog(topActivity);
                                    mOpenTaoCanTipsDialog.showPopupWindow();
                                }
                            } else {//过期
                                OpenDevicePackageStateResp datas = OpenEditionService.getInstance().getPackageState();
                                if (datas != null) {
                                    // The expiry dialog needs a cached state whose day count is
                                    // zero or less. E.g. a cached day of 0 shows it, while a
                                    // cached day of 3, or no cached state, shows nothing.
                                    if (datas.getDay() <= 0) {
                                        if (mTaoCanTimeOutDialog == null) {
                                            mTaoCanTimeOutDialog = new TaoCanTimeOutDialog(topActivity);
                                            mTaoCanTimeOutDialog.showPopupWindow();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.i("TaoCanRequestHelper---套餐正在使用");
                    }
                    // Reached after every non-error branch, so the next call can query again.
                    isRequest = false;
                });
            }
        } catch (Throwable e) {
            // The catch resets the flag too, so an exception while starting the request does not
            // block later checks.
            e.printStackTrace();
            isRequest = false;
        }
    }

    public interface OpenDevicePackageStateCallBack {
        /**
         * state is IS_OPEN, IS_ERROR or the failure code from the package query; freePackageName
         * is set only when a gift query ran and returned a name.
         */
        void onStatus(int state, String freePackageName);
    }
}
