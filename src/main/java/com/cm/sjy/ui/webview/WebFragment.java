/*
 * Builds a general web page from its fragment arguments. initView chooses the address (the
 * caller's WEB_VIEW_URL, else the fixed address of the WEB_VIEW page type) and a first title.
 * initData registers the "client" JavaScript bridge and then hands over to the base class.
 * getWebView and reloadWebView give callers access to the page once the fragment has set it up.
 */
package com.cm.sjy.ui.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.cm.sjy.base.BaseWebFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.WXJHttpConfig;
import com.cm.sjy.service.ActivityJsHelper;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

/**
 * 通用网页：按 WEB_VIEW 类型打开协议、帮助、反馈等页面，或直接打开 WEB_VIEW_URL
 */
public class WebFragment extends BaseWebFragment {

    /**
     * The arguments are read only in initView: WEB_VIEW (page type), and optionally WEB_VIEW_URL
     * and WEB_VIEW_TITLE.
     */
    public static WebFragment getInstance(Bundle args) {
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(args);
        return webFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        // Without arguments, url stays as the base class holds it and no title is set.
        if (bundle == null) {
            return;
        }
        // A missing WEB_VIEW falls back to the user-agreement page.
        int webType = bundle.getInt("WEB_VIEW", Constants.WebViewType.USER_AGREEMENT);
        String webUrl = bundle.getString("WEB_VIEW_URL");
        // A URL given by the caller wins; otherwise the page type picks the fixed page.
        url = StringUtils.isEmpty(webUrl) ? urlOfType(webType) : webUrl;
        String title = bundle.getString("WEB_VIEW_TITLE");
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        } else if (titleOfType(webType) != 0) {
            // The page's own title replaces this once it has loaded.
            setTitle(titleOfType(webType));
        }
        LogUtils.i("webType:" + webType + " url:" + url);
    }

    /**
     * 页面类型对应的固定地址，未知类型返回 null(显示打开失败)
     */
    private String urlOfType(int webType) {
        switch (webType) {
            case Constants.WebViewType.USER_AGREEMENT:
                return WXJHttpConfig.URL_PERMIT;
            case Constants.WebViewType.USER_AGT:
                return WXJHttpConfig.USER_AGT;
            case Constants.WebViewType.BIT_RICE_USER_AGT:
                return WXJHttpConfig.BIT_RICE_USER_AGT;
            case Constants.WebViewType.SHOP_DEVICE_JD:
                return WXJHttpConfig.jdUrl;
            case Constants.WebViewType.HELP:
                // HELP and HELP_FEEDBACK put the current user's code into their address format, so
                // each user gets their own page.
                return String.format(WXJHttpConfig.HELP, WorkApp.getUserMe().getUserCode());
            case Constants.WebViewType.HELP_FEEDBACK:
                return String.format(WXJHttpConfig.HELP_FEEDBACK, WorkApp.getUserMe().getUserCode());
            default:
                return null;
        }
    }

    /**
     * 固定页面在网页标题到达前显示的标题，没有则为 0
     */
    private int titleOfType(int webType) {
        switch (webType) {
            case Constants.WebViewType.USER_AGREEMENT:
                return R.string.string_privacy_policy_title;
            case Constants.WebViewType.USER_AGT:
                return R.string.string_user_agreement_title;
            case Constants.WebViewType.HELP:
                return R.string.fragment_more_help;
            default:
                // Types without a fixed title, such as SHOP_DEVICE_JD or HELP_FEEDBACK, give 0,
                // and initView then sets no title.
                return 0;
        }
    }

    @Override
    protected void initData() {
        // The page's bridge calls (share, copy, close, reload...) arrive through the "client" object.
        webView.addJavascriptInterface(new ActivityJsHelper(this, null), "client");
        // The bridge is added before this call because a WebView exposes an added interface only
        // to pages loaded after it was added.
        super.initData();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 重新加载当前页面
     */
    public void reloadWebView() {
        // Before the base class has created the page there is nothing to reload, so the call does
        // nothing.
        if (webView != null) {
            webView.reload();
        }
    }
}
