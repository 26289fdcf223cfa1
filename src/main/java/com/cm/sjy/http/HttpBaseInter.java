package com.cm.sjy.http;

import org.json.JSONException;
import org.xutils.http.RequestParams;

/**
 * 网络请求回调: a reply {code, info, data} with code 1 goes to onHttpBaseSuccess, any other code to
 * onHttpBaseFinished; onHttpBaseInfo sees every reply with its request first; a request that gets
 * no reply goes to onFailure.
 */
public interface HttpBaseInter extends FailureInter {

	/**
	 * 请求成功(code == 1)
	 */
	void onHttpBaseSuccess(int state, String info, String data) throws JSONException;

	/**
	 * 服务端返回失败(code != 1)
	 */
	void onHttpBaseFinished(int state, String info, String data);

	/**
	 * 每个返回的状态与请求参数
	 */
	void onHttpBaseInfo(int state, String info, RequestParams params);

}
