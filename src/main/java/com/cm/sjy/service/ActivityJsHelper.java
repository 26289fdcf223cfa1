/*
 * Bridges JavaScript in a WebFragment's page to native actions. The page calls bridgeCmd with a
 * JSON string, and its cmd field picks an action: opening Taobao, checking whether WeChat or
 * Alipay is installed, sharing, copying text, closing the page, going home or reloading. Install
 * checks answer by loading a javascript: URL that calls the callback name the page supplied.
 * JavascriptInterface methods run on a WebView background thread, so WebView and activity work is
 * posted through runOnUiThread or xUtils' x.task().post. After the switch, the optional
 * CmdCallBack also receives the parsed bean.
 */
package com.cm.sjy.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.activity.WebParamBean;
import com.cm.sjy.ui.webview.WebFragment;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ShareSdkUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.SystemUtils;
import com.google.gson.Gson;

import org.xutils.x;

public class ActivityJsHelper {


    /**
     * Public cmd values; the other cmd names are declared lower down with package access.
     */
    public static final String CHCEK_WEIXIN = "checkWeiXinInstalled";

    public static final String CHCEK_ALIPAY = "checkAliPayInstalled";

    public static final String RELOAD = "reload";

    /**
     * Reused for every bridge call and re-created in bridgeCmd if it is ever null.
     */
    Gson gson = new Gson();

    WebFragment webFragment;

    CmdCallBack cmdCallBack;

    /**
     * cmdCallBack may be null, and bridgeCmd then skips the extra notification.
     */
    public ActivityJsHelper(WebFragment webFragment, CmdCallBack cmdCallBack) {
        this.webFragment = webFragment;
        this.cmdCallBack = cmdCallBack;
    }

    @JavascriptInterface
    public void bridgeCmd(String param) {
        // Null or empty input is dropped before any parsing.
        if (StringUtils.isEmpty(param)) {
            return;
        }
        if (gson == null) {
            gson = new Gson();
        }
        WebParamBean webParamBean = gson.fromJson(param, WebParamBean.class);
        String cmd = webParamBean.getCmd();
        // A cmd that matches no case runs no built-in action but still reaches cmdCallBack below.
        switch (cmd) {
            case GO_TAOBAO_SHOP://去淘宝
                webFragment.getActivity().runOnUiThread(() -> {
                    LogUtils.i("去淘宝商品详情-->");
                    totaoBao(webFragment.getActivity());
                });
                break;
            case CHCEK_WEIXIN:
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean installed = isWeixinInstalled(WorkApp.getContext());
                        // The boolean is concatenated as a literal; for example, with cbn "onWx"
                        // and WeChat present this builds javascript:onWx(true);
                        String callBackJs = "javascript:" + webParamBean.getCbn() + "(" + installed + ");";
                        LogUtils.i("callBackJs:" + callBackJs);
                        webFragment.getWebView().loadUrl(callBackJs);
                    }
                });
                break;
            case CHCEK_ALIPAY:
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean installed = isAliPayInstalled(WorkApp.getContext());
                        String callBackJs = "javascript:" + webParamBean.getCbn() + "(" + installed + ");";
                        LogUtils.i("callBackJs:" + callBackJs);
                        webFragment.getWebView().loadUrl(callBackJs);
                    }
                });
                break;
            case SHARE_ITEM://分享
                // The whole param object from the page is passed to the share helper.
                ShareSdkUtils.shareInvite(webFragment.getActivity(), webParamBean.getParam());
                break;
            case COPY_INVOICE://复制口令
            // Both copy commands put param.text on the clipboard.
            case COPY_ITEM:
                SystemUtils systemUtils = new SystemUtils();
                systemUtils.copy(webFragment.getActivity(), webParamBean.getParam().getText());
                break;
            case CLOSE_PAGE://关闭
                webFragment.getActivity().runOnUiThread(() -> {
                    LogUtils.i("关闭H5界面-->");
                    webFragment.getActivity().finish();
                });
                break;
            case TO_MAIN_PAGE://返回主页
                webFragment.getActivity().runOnUiThread(() -> {
                    LogUtils.i("回到首页-->");
                    MethodUtils.startMainActivityV2(webFragment.getActivity());
                    // The main screen is started before this activity finishes, so the user lands
                    // there rather than on the previous screen.
                    webFragment.getActivity().finish();
                });
                break;
            case RELOAD://reload刷新
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        webFragment.reloadWebView();
                    }
                });
                break;
        }
        // Runs after the switch for every cmd, including the async ones, whose posted work may not
        // have run yet.
        if (cmdCallBack != null) {
            cmdCallBack.bridgeCmd(webParamBean);
        }
    }

    @JavascriptInterface
    public void showToast(String txt) {
        MethodUtils.showToast(webFragment.getActivity(), txt);
    }


    /**
     * 监测手机是否安装微信
     */
    public static boolean isWeixinInstalled(Context mContext) {
        return checkPackage(mContext, "com.tencent.mm");
    }

    /**
     * A package counts as installed when the package manager returns its ApplicationInfo; a null
     * or empty name returns false without a lookup. GET_UNINSTALLED_PACKAGES also matches packages
     * removed while keeping their data.
     */
    public static boolean checkPackage(Context context, String strPackageName) {
        if (strPackageName == null || "".equals(strPackageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(strPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAliPayInstalled(Context context) {
        // Alipay is detected by whether any activity resolves the alipays scheme, not by package
        // name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Lets the host react to each parsed bridge command after the built-in handling.
     */
    public interface CmdCallBack {
        void bridgeCmd(WebParamBean webParamBean);
    }

    /**
     * The page's readMore cmd triggers the Taobao item action.
     */
    static final String GO_TAOBAO_SHOP = "readMore";

    static final String COPY_ITEM = "copyItem";

    static final String SHARE_ITEM = "shareItem";

    static final String COPY_INVOICE = "copyInvoice";

    static final String CLOSE_PAGE = "closePage";

    static final String TO_MAIN_PAGE = "toMainPage";

    /**
     * Opens one fixed Taobao item. Without the Taobao app, it sends a plain VIEW intent for the
     * item URL; with it, it targets the app's detail activity, using the same URL as data.
     */
    void totaoBao(Context context) {
        boolean hasTb = checkPackage(context, "com.taobao.taobao");
        if (!hasTb) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start even from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://item.taobao.com/item.htm?spm=2827p.1.14.16.28377270Lk0P2D&id=665460937584&ns=1&abbucket=20#detail"));
            context.startActivity(intent);
            return;
        }

        // The launch intent is only a base; its action, target class and data are overwritten
        // below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
        intent.setAction("Android.intent.action.VIEW");
        intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
        Uri content_url = Uri.parse("https://item.taobao.com/item.htm?spm=2827p.1.14.16.28377270Lk0P2D&id=665460937584&ns=1&abbucket=20#detail");
        intent.setData(content_url);
        context.startActivity(intent);
    }
}
