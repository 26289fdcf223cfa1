/*
 * Shows an agreement page in a WebView and records the user's answer. The arguments bundle
 * supplies the url and title. getHttpData configures the WebView, installs load and scroll
 * listeners, and loads the url unless there is no network. Reaching the bottom of the page sets
 * canEnable, and only then can agree post a sticky RegisterUrlEvent(url, true) and close the
 * activity. If the fragment is destroyed without that, onDestroy posts isAgree false instead, so
 * the opener receives one answer per visit.
 */
package com.cm.sjy.ui.newuser.register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.register.RegisterUrlEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.WebViewDownLoadListener;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import wspeer.R;

public class RegisterUrlContentFragment extends BackFragment  {

    @ViewInject(com.cm.weixiangji.R.id.webView)
    private WebView webView;
    @ViewInject(com.cm.weixiangji.R.id.btn_update)
    private Button okView;

    private String url;
    /**
     * Set once the bottom of the page has been reached, by scrolling or because the page fits
     * the view; "agree" is refused until then.
     */
    private boolean canEnable = false;
    @ViewInject(R.id.bottom)
    private LinearLayout bottom;
    @ViewInject(com.cm.weixiangji.R.id.stateview)
    private MultiStateView multiStateView;
    Bundle bundle;
    @Override
    protected int getContentView() {
        return com.cm.weixiangji.R.layout.fragment_register_url;
    }


    /**
     * Expects the "url" and "title" keys that RegisterUrlFragment puts in the bundle it passes
     * through.
     */
    public static RegisterUrlContentFragment newInstance(Bundle bundle) {
        RegisterUrlContentFragment registerUrlFragment = new RegisterUrlContentFragment();
        registerUrlFragment.setArguments(bundle);
        return registerUrlFragment;
    }

    @Override
    protected void initView() {
         bundle = getArguments();
        setTitle(bundle.getString("title"));
        // Starts in the loading state; onPageFinished switches to content, and the no-network
        // branch switches to error.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
         getHttpData();
    }

    private void getHttpData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);// 启用数据库
        webSettings.setDomStorageEnabled(true);
        // The agree button stays clickable, and only its colour signals readiness. onClick
        // enforces canEnable with a toast.
        okView.setEnabled(true);
        okView.setTextColor(getColor(com.cm.weixiangji.R.color.sub_txt));

        webView.setDownloadListener(new WebViewDownLoadListener(context));
        // 添加WebViewClient监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Returning false lets the WebView itself follow links instead of handing them to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                LogUtils.i("url:"+url);
                bottom.setVisibility(View.VISIBLE);
                // A page that already fits the view never scrolls, so it counts as read on load.
                if (webView.getContentHeight() > 0
                        && webView.getContentHeight() * webView.getScale() - 100 <= webView.getHeight() + webView.getScrollY()) {
                    canEnable = true;
                    okView.setTextColor(getColor(com.cm.weixiangji.R.color.txt_dialog_confire));
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) //当网页加载失败时进行页面的重置并显示错误信息。
            {
                LogUtil.e("webview错误-->"+errorCode+","+description);
                setTitle(com.cm.weixiangji.R.string.error_html);
                view.stopLoading();
                view.clearView();
                // Replaces the failed page with the bundled 404 asset; canEnable still depends on
                // reaching the bottom of that page.
                view.loadUrl("file:///android_asset/404.html");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Re-injects the footer and header scripts on every resource load of the page.
                hidenFooter(view);
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Worked example: a content height of 2000 at scale 1.5 is 3000 px, and the 100 px
                // slack brings it to 2900. With a 1200 px view, the bottom counts as reached once
                // scrollY is at least 1700.
                if (webView.getContentHeight() * webView.getScale() - 100 <= webView.getHeight() + webView.getScrollY()) {
                    canEnable = true;
                        okView.setTextColor(getColor(com.cm.weixiangji.R.color.txt_dialog_confire));
                }
            }
        });
        url = bundle.getString("url");

        // With no network the url is never loaded, so canEnable stays false and agree is refused.
        if(MethodUtils.getCurNetworkStatus(WorkApp.workApp)==MethodUtils.None_NetWork){
            setTitle(com.cm.weixiangji.R.string.error_html);
            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
        }else {
            webView.loadUrl(url);
        }

    }

    private void hidenFooter(WebView view) {
        // Defines and calls a script that removes the first element with class footer. It then
        // runs one that disables pointer events on the first element having both classes header
        // and clearfix.
        view.loadUrl("javascript:function androidfooter() {var value = document.getElementsByClassName('footer');var div = value[0];div.remove();}");
        view.loadUrl("javascript:androidfooter();");
        view.loadUrl("javascript:function androidcontext() {var value = document.getElementsByClassName('header clearfix');var div = value[0];div.style.cssText = \"pointer-events: none;\";}");
        view.loadUrl("javascript:androidcontext();");
    }

    /**
     * Set only by a successful agree, so onDestroy does not also post a refusal.
     */
    boolean btnClick = false;

    @Event({com.cm.weixiangji.R.id.btn_update, com.cm.weixiangji.R.id.btn_no_update
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case com.cm.weixiangji.R.id.btn_update:
                if (!canEnable) {
                    showToast("阅读完毕后方可点击\"同意\"");
                    return;
                }
                btnClick = true;
                // Posting it sticky lets RegisterFragment receive the answer even if it subscribes
                // after this post.
                EventBus.getDefault().postSticky(new RegisterUrlEvent(url,true));
                getActivity().finish();
                break;
            // Declining just finishes the activity; the refusal itself is posted from onDestroy.
            case com.cm.weixiangji.R.id.btn_no_update:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exit without agreeing, including back navigation, reports isAgree false for this
        // url.
        if(!btnClick)
            EventBus.getDefault().postSticky(new RegisterUrlEvent(url,false));
    }



}
