/*
 * Lazily created singleton that reports WorkApp.connectService and shows a toast when it is false.
 */
package com.cm.sjy.http;

import android.content.Context;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * http禁止帮助类，在手机未连上我们的设备时，弹出toast提示，让用户连接设备
 */
public class SHttpHelper {

	private static final String TAG = "SHttpHelper";
	private static SHttpHelper instance;

	private SHttpHelper() {

	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards.
	 */
	public static SHttpHelper getInstance() {
		if (instance == null) {
			synchronized (SHttpHelper.class) {
				if (instance == null) {
					instance = new SHttpHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * The return value is the flag itself; the toast is only a side effect for the false case.
	 */
	public boolean isCanConnectService(Context context) {
		if (!WorkApp.connectService) {
			MethodUtils.showToast(
					context,
					MethodUtils.getString(R.string.cannot_connect_service_tip));
		}
		return WorkApp.connectService;
	}


}
