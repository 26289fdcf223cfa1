/*
 * Callback base for user-triggered operations. Creating one shows a progress dialog and onFinish
 * hides it. A non-success server code or a transport failure shows the generic operation-failed
 * toast, while successful responses go to the subclass's onHttpFinish.
 */
package com.cm.sjy.http;

import android.content.Context;

import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.http.RequestParams;

public abstract class OperationWXJHttpBaseInter extends WXJHttpBaseInter {
	Context context = null;
	/**
	 * The progress dialog starts here, at construction, and only onFinish stops it.
	 */
	public OperationWXJHttpBaseInter(Context context){
		this.context = context;
		PDialogUtil.startProgress(context);
	}
	
	@Override
	public void onFinish() {
		PDialogUtil.stopProgress();
	}

	@Override
	public void onHttpBaseSuccess(int state, String info, String str) throws JSONException {
		onHttpFinish(state, info, str);
	}

	@Override
	public void onHttpBaseFinished(int state, String info, String str) {
		// The parent's login-state handling runs first, then the failure toast appears for every
		// code.
		super.onHttpBaseFinished(state, info, str);
		MethodUtils.showToast(context,R.string.operation_fail);
	}

	@Override
	public void onHttpBaseInfo(int state, String info, RequestParams params) {
		super.onHttpBaseInfo(state, info, params);
	}
	
	public abstract void onHttpFinish(int state, String info, String str);

	@Override
	public void onFailure(StateException e, String info) {
		MethodUtils.showToast(context, R.string.operation_fail);
	}

}
