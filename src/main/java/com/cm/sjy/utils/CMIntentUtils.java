package com.cm.sjy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.data.http.WXJHttpConfig;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.exlink.ExLinkCheckSuccessDialog;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.webview.WebViewActivity;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 页面跳转: web pages of the app, the shop, the wallet app and the page a web link asked for.
 */
public class CMIntentUtils {

    /**
     * 打开网页 of the given kind (Constants.WebViewType) in the app's web page.
     */
    public static void openWeb(FragmentActivity context, int webType, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW", webType);
        intent.putExtra("WEB_VIEW_URL", url);
        context.startActivity(intent);
    }

    /**
     * 商城
     */
    public static void newShop(SupportActivity context) {
        openWeb(context, Constants.WebViewType.SHOP_DEVICE_JD, WXJHttpConfig.jdUrl);
    }

    /**
     * 打开钱包App with the link; false when no app on the phone takes it.
     */
    public static boolean openWalletApp(SupportActivity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The page address with the session of the logged-in account, so the web page knows the user.
     */
    public static String urlAddCookies(String url) {
        String sid = NetParams.getImageCodeTokenKey();
        if (StringUtils.isEmptyOrNull(url) || StringUtils.isEmptyOrNull(sid)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "sid=" + Uri.encode(sid);
    }

    /**
     * Whether the address is a web page of the app's own server or of the vendor's domain, whose
     * links the app takes (http or https).
     */
    private static boolean isServerUrl(String url) {
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        Uri target = Uri.parse(url);
        String host = target.getHost();
        if (host == null || !("https".equalsIgnoreCase(target.getScheme()) || "http".equalsIgnoreCase(target.getScheme()))) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(WXJDeviceHttpConfigs.URL.SERVER).getHost())
                || host.toLowerCase().endsWith(".vendor-cloud.example");
    }

    /**
     * 打开网页链接要求的页面 (MainActivity.startAppOpenPage): the forum, or the external link of the
     * address. It waits until the main page is there and a user is logged in; isFromSplash marks
     * the call of the start page, which waits for the main page to ask again.
     */
    public static void openAppPage(boolean isFromSplash) {
        int page = MainActivity.startAppOpenPage;
        if (page == Constants.StartAppOpenPage.NULL) {
            return;
        }
        if (isFromSplash && !AllActivity.HasMainPage()) {
            return;
        }
        if (isFromSplash) {
            // The start page is still on top here; the page opens over the main page once the
            // start page has finished.
            org.xutils.x.task().post(() -> openAppPage(false));
            return;
        }
        if (!CMDeviceUtils.isLoginNoToast()) {
            return;
        }
        Activity top = AllActivity.getTopActivity();
        if (!(top instanceof SupportActivity)) {
            return;
        }
        Uri uri = MainActivity.mStartAppOpenPageMap.remove(page);
        MainActivity.startAppOpenPage = Constants.StartAppOpenPage.NULL;
        if (page == Constants.StartAppOpenPage.BBS) {
            String url = uri == null ? null : uri.getQueryParameter("url");
            if (StringUtils.isEmptyOrNull(url) || !isServerUrl(url)) {
                url = WXJDeviceHttpConfigs.URL.SERVER + "bbs";
            }
            openWeb((SupportActivity) top, Constants.WebViewType.URL, url);
        } else if (page == Constants.StartAppOpenPage.EXLINK && uri != null) {
            String shareId = ExLinkHelper.instance().checkExLinkShareId(uri.toString());
            if (!StringUtils.isEmptyOrNull(shareId)) {
                new ExLinkCheckSuccessDialog((SupportActivity) top, shareId, uri.getQueryParameter("code")).show();
            }
        }
    }
}
