/*
 * Callback contract shared by the three operator helpers; the type passed to onOnekeyLogin is 0
 * from the CtAuth path, 1 from YDConfigUtils and 2 from LTConfigUtils.
 */
package com.galletor;

import org.json.JSONObject;

public interface OnUmcResultListener {

    // 登录成功
    void onSuccess();

    // 登录失败
    void onError();

    // 切换其他登录方式
    void onOtherLogin();

    // 关闭当前页面
    void closePage();

    // 一键登录成功
    void onOnekeyLogin(JSONObject jsonObject, int type, boolean isFlag);


    // 微信登录
    void onWeChat();

    void showToast(int resultCode, String msg);
}
