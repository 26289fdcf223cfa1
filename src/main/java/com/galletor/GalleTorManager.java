/*
 * Singleton that picks an operator login flow. checkNet asks the China Mobile AuthnHelper for
 * network and operator type and reports operator 1, 2 or 3 only for network types 1 or 3,
 * otherwise -1. oneKeyLogin then sends 1 to YDConfigUtils, 2 to LTConfigUtils and 3 to
 * DynamicConfigUtils. The caller-set activity field is what loginBtnStatus and isAgree act on.
 * mAuthnHelper is assigned only in checkNet, so the type-1 path relies on checkNet having run
 * first.
 */
package com.galletor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.com.thridlibs.R;
import com.sdk.mobile.manager.login.cucc.OauthActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class GalleTorManager {

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GalleTorManager manager;

    private Activity activity;

    AuthnHelper mAuthnHelper;


    /**
     * LTConfigUtils reads this each time it builds its page config, so a change made before a
     * login applies to that page.
     */
    public static String protocolUser = "http://www.baidu.com";                       //设置用户协议地址
    public static String protocolPrivacy = "http://www.baidu.com";                    //设置隐私协议地址


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity(){
        return this.activity;
    }

    private SharedPreferences settings;


    /**
     * Initialises only the telecom SDK; the mobile helper is obtained in checkNet and the unicom
     * SDK in LTConfigUtils.Login.
     */
    public void init(Context context) {
        DynamicConfigUtils.initSDK(context);
    }

    /**
     * 按钮登录的状态
     *
     * @param isChecked 是否点击
     */
    public void loginBtnStatus(boolean isChecked) {
        // Branches on which SDK page is current; on the CtAuth page the login button is enabled or
        // disabled directly.
        if (activity instanceof AuthActivity) {
            View confirm = activity.findViewById(R.id.ct_account_login_btn);
            confirm.setEnabled(isChecked);
            confirm.setClickable(isChecked);
        } else if (activity instanceof LoginAuthActivity) {
            try {
                // On the China Mobile page, reads the declared field j by reflection and sets that
                // CheckBox; a missing field, a wrong type or a null value is caught and only
                // printed.
                Field checkBoxField = activity.getClass().getDeclaredField("j");
                checkBoxField.setAccessible(true); // 设置些属性是可以访问的
                CheckBox checkBox = (CheckBox) checkBoxField.get(activity);
                checkBox.setChecked(isChecked);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (activity instanceof OauthActivity) {

        }
    }

    public boolean isAgree() {
        // Needs activity set beforehand; reads a file named package name + ".share" and returns
        // true when the key was never written.
        SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName() + ".share", Context.MODE_PRIVATE);
        return settings.getBoolean("agressPrivacyPloicy", true);
    }


    public static GalleTorManager getInstance() {
        if (manager == null) {
            synchronized (GalleTorManager.class) {
                if (manager == null) {
                    manager = new GalleTorManager();
                }
            }
        }
        return manager;
    }

    /**
     * 一键登录
     *
     * @param context             上下文
     * @param onUmcResultListener 回调结果
     */
    public void oneKeyLogin(Context context, boolean isDestroy, OnUmcResultListener onUmcResultListener) {
        // The callback picks the flow; -1, or any value other than 1 to 3, calls onError.
        checkNet(context, new OnNetResultListener() {
            @Override
            public void onResult(int type) {
                if (type == 1) {
                    YDConfigUtils.Login(context, isDestroy, mAuthnHelper, onUmcResultListener);
                } else if (type == 2) {
                    LTConfigUtils.Login(context, isDestroy, onUmcResultListener);
                } else if (type == 3) {
                    DynamicConfigUtils.onLogin(context, isDestroy, onUmcResultListener);
                } else {
                    onUmcResultListener.onError();
                }
            }
        });
    }


    /**
     * 一键登录
     *
     * @param context             上下文
     * @param type                运营商类型
     * @param isDestroy           返回是否销毁
     * @param onUmcResultListener 回调结果
     */
    public void oneKeyLogin(Context context, int type, boolean isDestroy, OnUmcResultListener onUmcResultListener) {
        // Skips detection; with type 1 the helper gets mAuthnHelper as last set by checkNet, which
        // is null if checkNet never ran.
        if (type == 1) {
            YDConfigUtils.Login(context, isDestroy, mAuthnHelper, onUmcResultListener);
        } else if (type == 2) {
            LTConfigUtils.Login(context, isDestroy, onUmcResultListener);
        } else if (type == 3) {
            DynamicConfigUtils.onLogin(context, isDestroy, onUmcResultListener);
        } else {
            onUmcResultListener.onError();
        }
    }


    /**
     * 检测网络及运营商类型，不支持时回调 -1
     */
    public void checkNet(Context context, OnNetResultListener onNetResultListener) {
        AuthnHelper.setDebugMode(true);
        mAuthnHelper = AuthnHelper.getInstance(context);
        // Both values arrive as strings and are parsed to int, and a non-numeric string throws
        // NumberFormatException out of checkNet. For example, operatorType "2" with networkType
        // "3" reports 2, while networkType "2" reports -1 for any operator.
        mAuthnHelper.setOverTime(3000);
        JSONObject jsonObject = mAuthnHelper.getNetworkType(context);
        //运营商
        int yunyingshang = 0;
        if (jsonObject != null) {
            yunyingshang = Integer.parseInt(jsonObject.optString("operatorType", "0"));
            // 网络
            int type = Integer.parseInt(jsonObject.optString("networkType", "0"));
            if ((type == 1 || type == 3) && (yunyingshang == 1 || yunyingshang == 2 || yunyingshang == 3)) {
                onNetResultListener.onResult(yunyingshang);
                return;
            }
        }
        // Also reached when getNetworkType returns null.
        onNetResultListener.onResult(-1);
    }

    public interface OnNetResultListener {
        void onResult(int type);
    }
}
