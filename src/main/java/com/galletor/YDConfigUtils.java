/*
 * Runs China Mobile one-key login through an AuthnHelper the caller supplies. setAuthPageConfig
 * first installs a theme whose content view is an inflated custom layout with other-login and
 * WeChat buttons. loginAuth then starts the flow with the app id and key. The result code string
 * picks the callback: 200020 calls closePage, 103000 calls onOnekeyLogin with type 1, and anything
 * else calls showToast.
 */
package com.galletor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.com.thridlibs.R;
import com.galletor.utils.MCViewClickUtil;

import org.json.JSONObject;

public class YDConfigUtils {

    public static final String APPID_YD = "YOUR_CM_APP_ID";
    public static final String APPKEY_YD = "YOUR_CM_APP_KEY";

    public static void Login(Context context, boolean isDetachActivity, AuthnHelper authnHelper, OnUmcResultListener onUmcResultListener) {
        // Called before loginAuth so the theme is in place when the page opens.
        setAuthPageConfig(context, authnHelper, onUmcResultListener);
        authnHelper.loginAuth(APPID_YD, APPKEY_YD, (num, jobj) -> {

            String resultCode = jobj.optString("resultCode", "");
            String desc = jobj.optString("resultDesc", "");
            System.out.println("resultCode：" + num + "  resultDesc：" + resultCode + " " + desc);
            if (resultCode.equals("200020")) {  //返回键
                onUmcResultListener.closePage();  //关闭页面
            } else if (resultCode.equals("103000")) {
                // The flag repeats the code check, so it is true whenever this branch runs.
                onUmcResultListener.onOnekeyLogin(jobj, 1, "103000".equals(resultCode));
            } else {    //其他 无效操作
                // The code string is parsed to int for showToast; for example, code "123" with
                // description d calls showToast(123, d).
                onUmcResultListener.showToast(Integer.parseInt(resultCode), desc);
            }
        });
    }

    public static void setAuthPageConfig(Context context, AuthnHelper authnHelper, OnUmcResultListener onUmcResultListener) {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(rl);
        // Casts context to Activity, so callers pass an Activity. The layout is inflated against a
        // full-size RelativeLayout only to get layout params and is not attached to it.
        View myLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.mc_yd_layout, relativeLayout, false);
        // Both buttons drop taps that isFastDoubleClick flags and skip a null listener.
        myLayout.findViewById(R.id.ct_account_other_login_way).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MCViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                if (onUmcResultListener != null) {
                    onUmcResultListener.onOtherLogin();
                }
            }
        });

        myLayout.findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MCViewClickUtil.isFastDoubleClick()) {
                    return;
                }

                if (onUmcResultListener != null) {
                    onUmcResultListener.onWeChat();
                }

            }
        });

        // Builds the theme in one chain: number size, colour and offset, then login button text,
        // image, size and margins, then the privacy settings.
        authnHelper.setAuthThemeConfig(new AuthThemeConfig.Builder()
                // 设置自定义布局
                .setAuthContentView(myLayout)
                .setNumberSize(24)
                .setNumberColor(0xff282828)
                .setNumFieldOffsetY(200)
                .setLogBtnText("本机号码一键登录", 0xffffffff, 16)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setLogBtnOffsetY(360)
                .setLogBtn(10000, 48)
                .setLogBtnMargin(32, 32)
                .setLogBtnClickListener(new LoginClickListener() {
                    // Both login-click hooks have empty bodies.
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                    }
                })
                .setCheckedImgPath("")
                .setUncheckedImgPath("")
                .setCheckBoxImgPath("", "", 12, 12)
                .setPrivacyState(false) // 默认是否选中
                .setPrivacyAlignment("", "", "", "", "")
                .setPrivacyText(1, 0xff666666, 0xff0085d0, false)
                .setPrivacyOffsetY(100000)
                .build());
    }


    /**
     * Same rounding as the telecom helper's conversion: 10 dp at density 3.0 gives 30.0 + 0.5,
     * cast to 30.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
