/*
 * Hosts a WebView inside a fragment. initData configures it from the "url" and "title" arguments.
 * With no network it shows the error state; otherwise it resets session cookies, adds cookies
 * saved in the "cookie_share" preferences, and loads the page. A WebChromeClient keeps the title
 * and close menu in step with the history, and sends file-upload requests to a system picker whose
 * result comes back through onActivityResult. A WebViewClient replaces the loading view on page
 * finish, loads a bundled error page with a "client" JavaScript bridge on error, and sends some
 * URL schemes to other apps, setting goToOutSideWebApp so onResume can close the progress dialog.
 */
package com.cm.sjy.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.KeyboardUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.WebViewDownLoadListener;
import com.cm.weixiangji.R;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 所有的WebView Fragment的父类
 */
public class BaseWebFragment extends BackFragment {
    /**
     * url comes from the arguments; failingUrl is set by onReceivedError and read by the
     * JavaScript reload bridge.
     */
    protected String url, failingUrl;
    @ViewInject(R.id.webView)
    protected WebView webView;
    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;

    /**
     * Pending upload callbacks: the first for the single-Uri openFileChooser path, the second for
     * onShowFileChooser. Each is held until onActivityResult answers it, then set to null so it is
     * answered once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    /**
     * Request codes that let onActivityResult tell which pending callback a picker result belongs
     * to.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;

    private boolean mShouldOverrideUrlLoading = false;


    //是否跳转到其他app(此时应关闭loading,如微信)
    private boolean goToOutSideWebApp = false;

    /**
     * Uses caller-built arguments as given; initWebSetting reads url and title only when the
     * bundle holds a "url" key.
     */
    public static BaseWebFragment newInstance(Bundle args) {
        BaseWebFragment hInfoWebFragment = new BaseWebFragment();
        hInfoWebFragment.setArguments(args);
        return hInfoWebFragment;
    }

    /**
     * Packs url and title under the keys initWebSetting reads.
     */
    public static BaseWebFragment newInstance(String url,String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title",title);
        BaseWebFragment webViewFragment = new BaseWebFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }


    @Override
    protected void initView() {
        // The loading view stays until onPageFinished switches to content, or until the no-network
        // branch switches to error.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    @Override
    protected void initData() {
        // super runs first so the base setup is done before the WebView is configured and loaded.
        super.initData();
        initWebSetting();
    }


    private void initWebSetting() {
        Bundle bundle = getArguments();
        // Without a "url" key, url stays null and the empty-url branch below loads the bundled
        // error page.
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
            setTitle(bundle.getString("title"));
        }
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Appending "" passes the string "null" instead of a null title.
                setTitle(title + "");
                // The close item is enabled only while the WebView has history to go back to; menu
                // is the one captured in onCreateOptionsMenu and may still be null.
                if (canBack()) {
                    MethodUtils.setMenuStatus(menu, true);
                } else {
                    MethodUtils.setMenuStatus(menu, false);
                }
            }

            // These overloads carry no @Override; each narrower form forwards to the
            // three-argument one with defaults.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, null);
            }

            // acceptType and capture are ignored: the picker always asks for any openable type,
            // and the callback waits for onActivityResult.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null before it is replaced, so the
                // earlier request does not stay open.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;
                // createIntent builds the picker intent from the page's own chooser parameters.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM and database storage are on, pages may open windows, and LOAD_NO_CACHE
        // below makes pages load from the network instead of the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Subclasses can turn zoom and wide viewport off through canZoom; the empty-url branch
        // below also turns them off.
        if (canZoom()) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, compatibility mode lets an HTTPS page load some HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        LogUtils.i("url-->" + url);
        // Downloads started by a page are handed to WebViewDownLoadListener.
        webView.setDownloadListener(new WebViewDownLoadListener(context));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page, including the bundled error page, replaces the loading view
                // with content and rebuilds the toolbar.
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                LogUtils.i("url:" + url);
                initToolbar(null);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error title is set and the failed load stopped before the bundled error page
                // is loaded in its place.
                LogUtil.e("webview错误-->" + errorCode + "," + description);
                setTitle(R.string.error_html);
                view.stopLoading();
                view.clearView();
                //加载本地的错误页面
                view.loadUrl("file:///android_asset/404.html");
                //记录当前址址,重新加载用
                BaseWebFragment.this.failingUrl = failingUrl;
                // Exposes JsOperation to page scripts under the name "client"; it is added again
                // on each error.
                view.addJavascriptInterface(new JsOperation(), "client");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i("shouldOverrideUrlLoading:"+url);
                // Returning true keeps the WebView from loading the URL; returning super leaves
                // the default handling. URLs with this prefix go to CMIntentUtils.openWalletApp,
                // and a false result or an exception shows the open_wallet_fail toast.
                if (url.startsWith("btrw://")) {
                    try {
                        boolean b = CMIntentUtils.openWalletApp(context, url);
                        if(!b) {
                            showToast(R.string.open_wallet_fail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.open_wallet_fail);
                    }
                    return true;
                } else if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    // For the two external-app schemes a progress dialog is shown and an
                    // ACTION_VIEW intent fired. If no app handles it, the dialog closes and the
                    // URL is still not loaded; on success goToOutSideWebApp lets onResume close
                    // the dialog on return.
                    PDialogUtil.startProgress(context);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PDialogUtil.stopProgress();
                        return true;
                    }
                    goToOutSideWebApp = true;
                    return true;
                } else if(url.contains(".cume.cc/share?")){
                    // For share links matched by the substring test, checkUrl returns a register
                    // URL and a code. If a share id is found, an empty code falls back to the
                    // cached one for that share id, getShareInfo runs with an empty callback, and
                    // the WebView skips the load. Without a register URL or share id the dialog
                    // closes and default loading goes on.
                    PDialogUtil.startProgress(context);
                    String[] strings = ExLinkHelper.instance().checkUrl(url);
                    String registerShareUrl = strings[0];
                    String code = strings[1];
                    if(!StringUtils.isEmptyOrNull(registerShareUrl)) {
                        String shareId = ExLinkHelper.instance().checkExLinkShareId(registerShareUrl);
                        if(!StringUtils.isEmptyOrNull(shareId)) {
                            String cacheCode =
                                    StringUtils.isEmptyOrNull(code)?ExLinkInfoTransLogic.instance().getCodeByShareIdInCache(shareId):code;
                            ExLinkHelper.instance().getShareInfo(context, shareId, info -> {
                            }, cacheCode);
                            goToOutSideWebApp = true;
                            return true;
                        } else {
                            PDialogUtil.stopProgress();
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } else {
                        PDialogUtil.stopProgress();
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation of this overload calls the String overload above, so
                // the scheme handling still applies on API 21 and up.
                LogUtils.i(request != null ? request.getUrl().toString() : "");
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // With no network the page is never loaded, and the error state replaces the loading view
        // set in initView.
        if (MethodUtils.getCurNetworkStatus(WorkApp.workApp) == MethodUtils.None_NetWork) {
            setTitle(R.string.error_html);
            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
        } else {
            // A null or empty url shows a toast and loads the bundled error page with zoom turned
            // back off.
            if (com.blankj.utilcode.util.StringUtils.isEmpty(url)) {
                MethodUtils.showToast(context, getStr(R.string.open_web_fail));
                webView.loadUrl("file:///android_asset/404.html");
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setUseWideViewPort(false);
            } else {
                // Below API 21, CookieSyncManager must exist before it is used; API 21 and up use
                // flush instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(context);
                }
                CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Session cookies are cleared before the saved ones are set, so the page opens
                    // with only persistent cookies plus those from preferences.
                    cookieManager.removeSessionCookies(null);
                    cookieManager.flush();
                } else {
                    cookieManager.removeSessionCookie();
                    CookieSyncManager.getInstance().sync();
                }
                cookieManager.setAcceptCookie(true);

                SharedPreferences cookieinfo = context.getSharedPreferences("cookie_share", Context.MODE_PRIVATE);
                // Saved cookies are stored under cookie_key1 up to cookie_key{cookie_size}. A size
                // of 0 or a missing size skips the loop, and empty entries are skipped.
                int cookieSize = cookieinfo.getInt("cookie_size", 0);

                for (int i = 1; i <= cookieSize; i++) {
                    String cookie = cookieinfo.getString("cookie_key" + i, "");
                    if (!com.blankj.utilcode.util.StringUtils.isEmpty(cookie)) {
                        int startNum = url.indexOf("//") + 2;
                        String domain = url.substring(startNum, url.length());
                        int slash = domain.indexOf("/");
                        if (slash >= 0) {
                            domain = domain.substring(0, slash);
                        }
                        LogUtils.i(domain);
                        cookieManager.setCookie(domain, cookie);
                    }
                }
                // Loading comes after the cookies are set so the first request carries them.
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by the external-app and share branches; closes the progress dialog they opened once
        // the user returns.
        if (goToOutSideWebApp) {
            PDialogUtil.stopProgress();
        }
    }

    @Override
    protected void setBack() {
        // The toolbar arrow hides an open keyboard, then steps back through WebView history. Only
        // when no history is left does it hand over to the activity's back handling.
        setNavigationIcon(R.drawable.common_arrows_left);
        setNavigationOnClickListener(v -> {
            if (KeyboardUtils.isOpen(context)) {
                KeyboardUtils.hideKeyboard(context, v);
            }
            if (canBack()) {
                goBack();
            } else {
                _mActivity.onBackPressed();
            }
        });
        if (mToolbar != null) {
            LogUtils.i(TAG+"初始化左上角按钮,具备返回键功能");
        }
    }


    /**
     * Like canBack, does nothing once the activity is gone or finishing, or after onDestroy has
     * nulled webView.
     */
    public void goBack() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (webView != null) {
                webView.goBack();
            }
        }
    }

    public boolean canBack() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (webView != null && webView.canGoBack()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭当前界面
     */
    protected void finish() {
        // Closes the whole host activity, not only this fragment; the close menu item calls it.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    protected int getMenuLayoutResId() {
        // The close menu is used only if history exists when the menu is built; later changes only
        // enable or disable it through onReceivedTitle.
        if (canBack()) {
            return R.menu.menu_close;
        } else {
            return super.getMenuLayoutResId();
        }
    }

    Menu menu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Kept so onReceivedTitle can enable or disable the close item.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Uri result;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Single-Uri path: a cancelled pick or missing intent sends null, and the callback is
            // then cleared.
            if (null == mUploadMessage) return;
            if (intent == null || resultCode != Activity.RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5) return;
            // parseResult turns the result code and intent into a Uri array, or null when the pick
            // was cancelled.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMessage5 = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every destroy clears all cookies, including those set from preferences during loading.
        CookieSyncManager.createInstance(WorkApp.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webView != null) {
            // Clients are detached and JavaScript turned off before destroy so no more callbacks
            // reach this fragment. webView is set to null so goBack and canBack treat it as gone.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 是否可以放大缩小
     */
    protected boolean canZoom() {
        // Subclasses return false to keep zoom, zoom controls and wide viewport off.
        return true;
    }

    /**
     * js通信接口
     */
    private class JsOperation {

        /**
         * 重新加载
         */
        @JavascriptInterface
        public void reload() {
            // Bridge methods are called on a WebView background thread, so the load is posted to
            // the UI thread; it reloads failingUrl, the last URL that failed.
            getActivity().runOnUiThread(() -> {
                LogUtils.i("重新加载-->" + failingUrl);
                webView.loadUrl(failingUrl);
            });

        }

    }

}
