/*
 * Base HTTP callback that reacts to server result codes with app-wide effects. dealLoginState,
 * reached from onHttpBaseFinished, sends an expired local-login token to LocalLoginHelper. It runs
 * a logout flow through showWindow for the three login-state codes unless AllActivity.topIsLogin()
 * is true. On code 2001 it disconnects the current device and opens the login or device-list
 * screen. onHttpBaseInfo uploads a diagnostic log for the login-state codes, with session header
 * and cookie values masked, and otherwise shows toasts for the update, sleep and 20014 states.
 */
package com.cm.sjy.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.log.core.LogApi;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.PushExtraResp;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public abstract class WXJHttpBaseInter implements HttpBaseInter {


	/*
	 * -1001-->other_device_login -1000-->require_login
	 * 2001-->device action timeout
	 */
	@Override
	public void onHttpBaseFinished(int state, String info, String str) {
		dealLoginState(state,info,str);
	}

	public void dealLoginState(int state, String info, String str) {
		switch (state) {
			case ExceptionCom.ServerResponseCode.DEVICE_LOCAL_LOGIN_TOKEN_TIME_OUT:
				LocalLoginHelper.getInstance().requetToDeviceCallback20403();
				break;
			case ExceptionCom.ServerResponseCode.REQUIRE_LOGIN:// 用户未登陆
				// Skipped while AllActivity.topIsLogin() is true, so a login screen already on top
				// gets no further logout prompt.
				if (!AllActivity.topIsLogin()) {
					LogUtils.i("WxjHttpBaseInter--> require_login logout");
					showWindow(WorkApp.getContext().getString(R.string.info_no_login));
				}
				break;
			case ExceptionCom.ServerResponseCode.OTHER_DEVICE_LOGIN:// 账户在其他设备登陆
				if (!AllActivity.topIsLogin()) {
					LogUtils.i("WxjHttpBaseInter--> other_device_login logout");
					showWindow(WorkApp.getContext().getString(R.string.info_other_device_login));
				}
				break;
			case ExceptionCom.ServerResponseCode.NO_USER:// 用户数据未加载
				if (!AllActivity.topIsLogin()) {
					LogUtils.i("WxjHttpBaseInter--> no_user logout");
					showWindow(WorkApp.getContext().getString(R.string.info_no_user));
				}
				break;
			case 2001:
				// Handled only when CMDeviceUtils accepts the current device serial and the user's
				// own exit action has not already succeeded; both remaining branches show the
				// server's info text before navigating away.
				if (CMDeviceUtils.canReceive2001ErrorToDeviceList(WorkApp.getDeviceModel().deviceSN)) {
				if (WorkApp.getDeviceModel().isUserExitDeviceActionSuccess) {
					LogUtils.i("WorkApp.getDeviceModel().isUserExitDeviceActionSuccess:true");
				} else if (LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()){
					//无网页端账号的本地登录，回到本地登录界面
					MethodUtils.showToast(AllActivity.getTopActivity(), info);
					String deviceId = WorkApp.getDeviceModel().getDeviceId();
					InfoTransLogic.getInstance().cancelConnect(deviceId);
					LoginActivity.startActivity(AllActivity.getTopActivity());
				} else {
					MethodUtils.showToast(AllActivity.getTopActivity(),info);
					DeviceListActivity.startActivity(AllActivity.getTopActivity(), true);
					InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
				}
				}
				break;
			default:
				break;
		}
	}

    public abstract void onFinish();

	/**
	 * Values of matching headers are written as "***" in the uploaded log; the match ignores case,
	 * so "COOKIE" is masked too.
	 */
	private static boolean isSessionHeader(String key) {
		return "Cookie".equalsIgnoreCase(key) || "devCookie".equalsIgnoreCase(key);
	}


	/**
	 * With no usable top activity the app logs out at once and only a toast is shown. Otherwise
	 * the info text, compared with the localized strings, picks the path: other-device and
	 * not-logged-in post a sticky UmengLogoutEvent, which a subscriber registering later still
	 * receives, and any other text gets a confirm dialog whose confirm button logs out.
	 */
	private void showWindow(String info) {

		Activity ac = AllActivity.getTopActivity();
		CoreService.checkCoreService();
		if (ac == null || ac.isFinishing()) {
			WorkApp.localLogOut();
			PDialogUtil.stopProgress();
			MethodUtils.showToast(WorkApp.getContext(), info);
			return;
		}


		
		PDialogUtil.stopProgress();

		if (WorkApp.getContext().getString(R.string.info_other_device_login).equals(info)) {
			EventBus.getDefault().postSticky(new UmengLogoutEvent(new PushExtraResp()));
		} else if (WorkApp.getContext().getString(R.string.info_no_login).equals(info)) {
			EventBus.getDefault().postSticky(new UmengLogoutEvent(WorkApp.getContext().getString(R.string.info_no_login)));
		} else {
			PDialogUtil.stopProgress();
			new ConfirmDialog(ac, null, info, new UpdateData() {
				@Override
				public void update() {
					WorkApp.localLogOut();
				}
				@Override
				public void cancel() {
				}
			}, true, MethodUtils.getString(R.string.i_konw)).show();
		}
	}

	@Override
	public void onHttpBaseInfo(int state, String info, RequestParams params) {
		try {
            LogUtils.i("onHttpBaseInfo-->"+state);
			if (!AllActivity.topIsLogin()) {
				// The log is built only off the login screen, for the three login-state codes,
				// with params present and a URI not ending in hasNew.json or getUserInfo; the
				// early return then skips the toast switch below.
				if ((state == ExceptionCom.ServerResponseCode.NO_USER||state==ExceptionCom.ServerResponseCode.REQUIRE_LOGIN||state==ExceptionCom.ServerResponseCode.OTHER_DEVICE_LOGIN )&& params!=null&&(!params.getUri().endsWith("hasNew.json"))&&(!params.getUri().endsWith("getUserInfo"))) {
					StringBuilder stringBuilder = new StringBuilder();
					if (params != null) {
						stringBuilder.append('\n');
						stringBuilder.append(params.getUri());
						stringBuilder.append('\n');
						stringBuilder.append(info);
						stringBuilder.append('\n');
						stringBuilder.append(state);
						stringBuilder.append(":");
						stringBuilder.append(state == ExceptionCom.ServerResponseCode.NO_USER? "用户数据加载出错" : state == ExceptionCom.ServerResponseCode.REQUIRE_LOGIN? "您还未登录" : "您的账号在别处登录,您被迫下线");
						int headerCount = params.getHeaders() == null ? 0 : params.getHeaders().size();
						if (headerCount > 0) {
							for (int i = 0; i < headerCount; i++) {
								if (params.getHeaders().get(i) != null) {
									String headerKey = params.getHeaders().get(i).key;
									stringBuilder.append('\n');
									stringBuilder.append(headerKey);
									stringBuilder.append(":");
									stringBuilder.append(isSessionHeader(headerKey) ? "***" : params.getHeaders().get(i).getValueStr());
								}
							}
						}
						SharedPreferences preferences = WorkApp.getContext().getSharedPreferences("cookie_share", Context.MODE_PRIVATE);
						int cookiesize = preferences.getInt("cookie_size", 0);
						for (int i = 1; i <= cookiesize; i++) {
							String key = "cookie_key" + i;
							String cookie = preferences.getString(key, "");
							if (!StringUtils.isEmpty(cookie)) {
								// Only cookie names are kept, so "sid=abc" becomes "sid=***" and
								// an entry without '=' becomes "=***"; the first entry opens the
								// session line and later ones follow after ";".
								stringBuilder.append(i == 1 ? "\n本地Session:" : ";");
								int nameEnd = cookie.indexOf('=');
								stringBuilder.append(nameEnd >= 0 ? cookie.substring(0, nameEnd) : "");
								stringBuilder.append("=***");
							}
						}
                    }

					new LogApi().uploadLog("DealLoginError", WXJHttpBaseInter.class.getSimpleName(), stringBuilder.toString(), 1);
					return;
				}
			}

			// Reached for all other codes, and for login-state codes that the log branch above did
			// not take.
			switch (state) {
				case ExceptionCom.ServerResponseCode.SERVICE_IS_UPDATE:
				case ExceptionCom.ServerResponseCode.CUMEBOX_IS_UPDATE:
					MethodUtils.showToast(AllActivity.getTopActivity(),MethodUtils.getString(R.string.service_is_update));
					break;
				case ExceptionCom.ServerResponseCode.DEVICE_IS_SLEEP:
					MethodUtils.showToast(AllActivity.getTopActivity(),MethodUtils.getString(R.string.device_is_sleep));
					break;
				case 20014:
					// package expired, only handled for CMP devices
					if (CMDeviceUtils.isCMP()) {
						TaoCanRequestHelper.toShowTaoCanTimeOutNoConnectDevice(AllActivity.getTopActivity());
					}
					break;
				default:
					break;
			}
		} catch (Exception e ){
			e.printStackTrace();
			LogUtil.i(e.toString());
		}
	}
}
