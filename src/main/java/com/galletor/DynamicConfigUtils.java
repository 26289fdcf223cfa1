/*
 * Runs China Telecom one-key login through CtAuth. onLogin initialises the SDK and requests a
 * pre-login, and only when that returns result 0 does it open the authorisation page. The page is
 * built from two configs: one maps layout and view ids and adds two extra clickable views, and the
 * other styles the privacy checkbox, dialog and agreement text. Every outcome goes through
 * OnUmcResultListener: a failed pre-login calls onError, and page results call onOnekeyLogin,
 * onOtherLogin, closePage or showToast. isYDLSuccess is the only mutable state and is shared
 * process-wide.
 */
package com.galletor;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.PrivacyAgreementConfig;
import cn.com.chinatelecom.account.sdk.ResultListener;

import com.com.thridlibs.R;
import com.galletor.utils.MCViewClickUtil;

import org.json.JSONObject;

/**
 * 电信一键登录相关信息
 */
public class DynamicConfigUtils {
    /**
     * Log tag, used when the auth page reports a result that no earlier branch handled.
     */
    private static final String TAG = DynamicConfigUtils.class.getSimpleName();
    /**
     * Set to true after a successful pre-login; the shown code only ever assigns true, so once set
     * it stays true for the process.
     */
    public static boolean isYDLSuccess = false;
    /**
     * Credentials passed to CtAuth init on every initSDK call.
     */
    public static final String APPID_DX = "YOUR_CT_APP_ID";
    public static final String APPSECRET_DX = "YOUR_CT_APP_SECRET";

    /**
     * 初始化
     */
    public static void initSDK(Context application) {
        // This runs on every onLogin call as well as from GalleTorManager.init, so init may be
        // called more than once in a session.
        CtAuth.getInstance().init(application, APPID_DX, APPSECRET_DX, true);//初始化Sdk
    }

    /**
     * 登录方法
     */
    public static void onLogin(Context context, boolean isDestroy, OnUmcResultListener onUmcResultListener) {
        // Initialises before each login, so the pre-login below works even when init was never
        // called separately.
        initSDK(context);
        // 预登录，成功后拉起授权页
        CtAuth.getInstance().requestPreLogin(null, s -> {
            // The pre-login callback gets a JSON string; result 0 opens the page, and any other
            // value ends in onError without showing a page.
            try {
                JSONObject result = new JSONObject(s);
                // optInt returns 0 when the key is absent, so a response with no result field
                // takes the success branch.
                int resultCode = result.optInt("result");
                if (resultCode == 0) {
                    isYDLSuccess = true;
                    openDynamicAuthActivity(context, onUmcResultListener);
                } else {
                    if (onUmcResultListener != null) {
                        onUmcResultListener.onError();
                    }
                }
            } catch (Throwable throwable) {
                // Invalid JSON, or an exception thrown while opening the page, lands here and is
                // reported as onError.
                throwable.printStackTrace();
                if (onUmcResultListener != null) {
                    onUmcResultListener.onError();
                }
            }
        });
    }


    /**
     * Both configs are built against the same listener, so the extra page views and the final
     * result report to one callback target.
     */
    public static void openDynamicAuthActivity(final Context mContext, OnUmcResultListener onUmcResultListener) {
        AuthPageConfig config = getAuthPageConfig(onUmcResultListener);
        AuthViewConfig uiConfig = getAuthViewDynamicConfig(mContext);
        CtAuth.getInstance().openAuthActivity(mContext, config, uiConfig, new ResultListener() {
            @Override
            public void onResult(String s) {
                // These defaults survive a parse failure: for a non-JSON response, result stays 0
                // and msg stays 登录失败, so the method ends with showToast(0, "登录失败"). After a
                // successful parse, a missing msg becomes an empty string instead.
                String msg = "登录失败";
                int result = 0;
                try {
                    JSONObject object = new JSONObject(s);
                    result = object.optInt("result", result);
                    msg = object.optString("msg", "");
                    // 切换认证
                    if (result == 80201) {
                        // Each early return happens only with a non-null listener; with a null
                        // listener the code falls through to the log line and the null-checked
                        // showToast, which then does nothing.
                        if (onUmcResultListener != null) {
                            onUmcResultListener.onOtherLogin();
                            return;
                        }
                    } else if (result == 0) {
                        // 登录成功回调
                        if (onUmcResultListener != null) {
                            // Type 0 marks this telecom path, apart from types 1 and 2 used by the
                            // other helpers.
                            onUmcResultListener.onOnekeyLogin(object, 0, true);
                            // After reporting success, a second pre-login is requested with no
                            // listener, so its result is not handled.
                            CtAuth.getInstance().requestPreLogin(null, null);
                            return;
                        }
                    } else if (result == 80200) {
                        // 页面关闭
                        onUmcResultListener.closePage();
                        return;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // Reached for any result other than 0, 80200 and 80201, including parse failures;
                // for example, result 5 with msg "x" logs the raw response and then calls
                // showToast(5, "x").
                Log.i(TAG, "result ----------> " + s);
                // 登录失败回调
                if (onUmcResultListener != null) {
                    onUmcResultListener.showToast(result, msg);
                }
            }
        });
    }

    /**
     * The id list tells CtAuth which view in the custom layout plays each built-in role; the
     * privacy dialog and webview layouts get id lists the same way.
     */
    private static AuthPageConfig getAuthPageConfig(OnUmcResultListener onUmcResultListener) {
        AuthPageConfig.Builder builder = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(R.layout.ct_account_auth_activity_dynamic)
                .setAuthActivityViewIds(
                        R.id.ct_account_nav_goback,
                        R.id.ct_account_desensphone,
                        R.id.ct_account_brand_view,
                        R.id.ct_account_login_btn,
                        R.id.ct_account_login_loading,
                        R.id.ct_account_login_text,
                        R.id.ct_account_other_login_way,
                        R.id.ct_auth_privacy_checkbox,
                        R.id.ct_auth_privacy_text_dynamic)
                .setPrivacyDialogLayoutId(R.layout.ct_account_privacy_dialog_dynamic)
                .setPrivacyDialogViewIds(
                        R.id.ct_account_dialog_privacy_dynamic,
                        R.id.ct_account_dialog_cancel,
                        R.id.ct_account_dialog_confirm)
                .setWebviewActivityLayoutId(R.layout.ct_account_privacy_webview_activity)
                .setWebviewActivityViewIds(
                        R.id.ct_account_webview_goback,
                        R.id.ct_account_progressbar_gradient,
                        R.id.ct_account_webview)
                .setExtendView1(R.id.wechat_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flagged by isFastDoubleClick is dropped before it reaches the
                        // listener; the other-login view below is guarded the same way.
                        if (MCViewClickUtil.isFastDoubleClick()) {
                            return;
                        }
                        if (onUmcResultListener != null) {
                            onUmcResultListener.onWeChat();
                        }

                    }
                })
                .setExtendView2(R.id.other_login_way, new View.OnClickListener() {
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
        //拉起授权页动画
        builder.setStartActivityTransition(0, 0);
        //关闭授权页动画
        builder.setFinishActivityTransition(0, 0);
        return builder.build();
    }

    /**
     * Binds the privacy checkbox, the dialog container and the two privacy text views to their
     * drawables and to the agreement config; the text ids are the same ones registered in
     * getAuthPageConfig.
     */
    private static AuthViewConfig getAuthViewDynamicConfig(Context context) {
        AuthViewConfig.Builder builder = new AuthViewConfig.Builder()

                // 自定义隐私条款勾选框 及图标大小
                .setPrivacyCheckBox(R.id.ct_auth_privacy_checkbox, R.drawable.ct_account_auth_privacy_checkbox, 0)
                //dialog区域
                .setDialogView(R.id.ct_account_dialog_layout, R.drawable.ct_account_dialog_conner_bg, 0xff0090ff, 16)

                // 自定义隐私条款条文内容设置
                .setPrivacyTextViewConfig(
                        R.id.ct_auth_privacy_text_dynamic,  // 弹窗及授权页隐私条款virtualId
                        R.id.ct_account_dialog_privacy_dynamic, // dialog 条文id
                        getPrivacyAgreementConfig())
                //隐私协议页面
                .setPrivacyWebviewActivity(R.id.ct_account_webview_nav_layout, R.id.ct_account_webview_nav_title);

        return builder.build();
    }

    /**
     * 隐私协议分条款设置
     */
    private static PrivacyAgreementConfig getPrivacyAgreementConfig() {
        // Builds a fresh config on each call, with separate fields for the on-page privacy line
        // and the dialog text; colours are ARGB ints with full alpha.
        PrivacyAgreementConfig config = new PrivacyAgreementConfig();
        // 文字部分可以填$CAT来替代运营商协议名称,$OAT来替代其他协议名称
        // 页面隐私详情相关配置
        config.privacyText = "我已阅读并同意$CAT及$OAT";
        config.dialogCustomAgreementTitleColor = 0xff0090ff;
        config.privacyTextColor = 0xff000000;
        config.privacyTextSize = 12;
        // 运营商协议名称颜色
        config.operatorAgreementTitleColor = 0xff0090ff;
        // 自定义协议
        config.customAgreementTitle = "《用户协议和隐私政策》";
        // This link is separate from GalleTorManager.protocolUser and protocolPrivacy; changing
        // those does not affect this page.
        config.customAgreementLink = "https://www.baidu.com";
        config.customAgreementTitleColor = 0xff0090ff;
        // 弹窗隐私详情配置
        config.dialogPrivacyText = "登录即同意$CAT及$OAT";
        config.dialogPrivacyTextColor = 0xff000000;
        config.dialogPrivacyTextSize = 16;
        config.dialogOperatorAgreementTitleColor = 0xff0090ff;
        return config;
    }


    /**
     * Converts dp to pixels using the screen density, adding 0.5 before the int cast to round to
     * nearest for non-negative values: 16 dp at density 2.75 gives 44.0 + 0.5 = 44.5, cast to 44.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
