/*
 * Handles the server's answer on whether one-key login may be used, carrying the operator type
 * from LoginActivity's network check. Only a non-null result whose JSON has state set to true
 * calls checkOneKeyLoginIsSuccess. A missing or false state, a null result, or a failed request
 * all call onekeyLoginErrorToOtherLogin instead.
 */
package com.cm.sjy.ui.newuser.login;

import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;

import org.json.JSONException;
import org.json.JSONObject;

class OneKeyVerifyCallBack extends WXJHttpBaseInter {

    final LoginActivity activity;
    final int operatorType;

    OneKeyVerifyCallBack(LoginActivity activity, int operatorType) {
        this.activity = activity;
        this.operatorType = operatorType;
    }

    @Override
    public void onHttpBaseSuccess(int state, String msg, String result) throws JSONException {
        if(result!=null) {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.has("state")) {//没有此字段则切换到其他方式登录
                if (jsonObject.optBoolean("state")) {//state为true 走一键登录的逻辑
                    activity.checkOneKeyLoginIsSuccess(operatorType);
                    return;
                }
            }
        }
        activity.onekeyLoginErrorToOtherLogin();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(StateException code, String msg) {
        activity.onekeyLoginErrorToOtherLogin();
    }
}
