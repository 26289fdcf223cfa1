/*
 * Builds xUtils request parameters that carry the app's session. For login-like URIs the
 * constructor wipes the stored session and lets xUtils capture new cookies; for other URIs it
 * sends the cookies saved in the "cookie_share" preferences as a Cookie header. Those preferences
 * hold a count under "cookie_size" and entries "cookie_key1" to "cookie_keyN". cookies() joins the
 * entries, getImageCodeTokenKey() parses a token out of that joined string, loadCookiesInWeb()
 * copies them into a WebView, and setImageOptionsCookies() caches a cookie string in imageCookie.
 */
package com.cm.sjy.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.image.ImageOptions;

public class NetParams extends RequestParams {
	
	public NetParams(String uri) {
		super(uri);
		// Cookies start off; only login-like URIs, and getAuthCodeToken when nothing is stored,
		// turn xUtils cookie handling back on.
		setUseCookie(false);
		// follow redirects manually via the Location header
		setRedirectHandler(request -> {
			RequestParams params = request.getParams();
			String location = request.getResponseHeader("Location");
			// Without a Location header the params are returned with their URI unchanged.
			if (!StringUtils.isEmptyOrNull(location)) {
				params.setUri(location);
			}
			return params;
		});
		
		setMaxRetryCount(5);
		// The persistent xUtils store is emptied on every construction, so an earlier response's
		// cookies are never reused implicitly; the session travels only through the explicit
		// header or a fresh login.
		DbCookieStore.INSTANCE.removeAll();
		if (isLoginAction(uri)) {
			// Clearing the preference cookies before a login keeps the new session's cookies from
			// mixing with the previous ones.
			clearCookies();
			DbCookieStore.INSTANCE.removeAll();
			setUseCookie(true);
		} else {
			// A positive stored count means a session exists, and cookies() builds the header
			// value from its entries.
			if (WorkApp.getContext().getSharedPreferences("cookie_share",Context.MODE_PRIVATE).getInt("cookie_size", 0) > 0) {
				addHeader("Cookie", cookies());
			} else {
				if (uri.endsWith("getAuthCodeToken")) {
					setUseCookie(true);
				}
				LogUtils.i(uri+" 2--> setUseCookie");
			}
		}
		addHeader("X-Cume", "appVersion=" + getRealAppVersionName());
	}


	
	/**
	 * For "2.3.1_beta" the split gives two parts and "2.3.1" is returned; "2.3_a_b" splits into
	 * three parts and is returned unchanged, as are null and names without "_".
	 */
	public String getRealAppVersionName(){
		String appVersion = MethodUtils.getAppVersionName();
		if (appVersion != null && appVersion.contains("_")){
			String[] splits = appVersion.split("_");
			if (splits.length == 2) {
				appVersion = splits[0];
			}
		}
		return appVersion;

	}

	public void addDevCookie() {
		addHeader("devCookie",LocalLoginHelper.getInstance().getDevCookies());
	}

	/**
	 * A null or empty URI returns false; otherwise this is a case-sensitive suffix test that
	 * accepts both "login" and "Login".
	 */
	public static boolean isLoginAction(String uri) {
		if (StringUtils.isEmptyOrNull(uri)) {
			return false;
		}
		return uri.endsWith("login")
			|| uri.endsWith("Login")
			|| uri.endsWith("bindDeviceLogin")
			|| uri.endsWith("registerV3")
			|| uri.endsWith("weChatAssociate");
	}

	/**
	 * Reads entries 1..cookie_size in order, skips empty ones and joins the rest with ";". An
	 * entry is also skipped when its text already occurs anywhere in the joined string, so entries
	 * "a=1", "a=1", "b=2" give "a=1;b=2". Returns "" when nothing is stored.
	 */
	public static String cookies() {
		StringBuilder cookies = new StringBuilder();
		SharedPreferences sp = WorkApp.getContext().getSharedPreferences("cookie_share", Context.MODE_PRIVATE);
		int cookiesize = sp.getInt("cookie_size", 0);
		if (cookiesize > 0) {
			for (int i = 1; i <= cookiesize; i++) {
				String key = "cookie_key" + i;
				String value = sp.getString(key, "");
				if (!StringUtils.isEmpty(value)) {
					if (!cookies.toString().contains(value)) {
						if (!StringUtils.isEmpty(cookies.toString())) {
							cookies.append(";");
						}
						cookies.append(value);
					}
				}
			}
		}
		return cookies.toString();
	}

	/**
	 * Extracts the session token (the part after "sid=s%3A" up to the first dot) from the stored cookies.
	 * @return the token, or an empty string when no cookie is stored
	 */
	public static String getImageCodeTokenKey() {
		String cookie = cookies();
		if (StringUtils.isEmptyOrNull(cookie)) {
			return "";
		}
		// The prefix depends on LogUtils.isWyxj, giving "wyxj.sid=s%3A" or "wxj.sid=s%3A".
		String domin = LogUtils.isWyxj ? "wyxj" : "wxj";
         String keyStr = domin + ".sid=s%3A";
		String imageCodeTokenKey = "";
		// For "wxj.sid=s%3Aabc.def" the remainder "abc.def" is cut at its first dot, giving "abc";
		// without the prefix the result stays "".
		if (cookie.indexOf(keyStr) != -1) {
			cookie = cookie.substring(cookie.indexOf(keyStr) + keyStr.length(), cookie.length());
			int index = cookie.indexOf(".");
			cookie = cookie.substring(0, index);
			imageCodeTokenKey = cookie;
		}
		return imageCodeTokenKey;
	}


	/**
	 * Empties the WebView cookie jar, then installs each stored cookie for the host of
	 * cumeBoxHomeUrl. Before Lollipop, CookieSyncManager has to exist before CookieManager is used
	 * and is synced explicitly; later versions use removeAllCookies and flush instead.
	 */
	public static void loadCookiesInWeb(Activity activity, WebView mywebview, String cumeBoxHomeUrl) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 5.0
			CookieSyncManager.createInstance(activity);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(mywebview, true); //允许第三方cookie
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					LogUtils.d("removeAllCookies value: " + value);
				}
			});

			cookieManager.removeSessionCookies(null);
			cookieManager.flush();

		} else {
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}

		cookieManager.setAcceptCookie(true);
		SharedPreferences sp = activity.getSharedPreferences("cookie_share", Context.MODE_PRIVATE);
		int cookiesize = sp.getInt("cookie_size", 0);
		if (cookiesize > 0) {
			for (int i = 1; i <= cookiesize; i++) {
				String key = "cookie_key" + i;
				String cookie = sp.getString(key, "");
				if (!StringUtils.isEmpty(cookie)) {
					LogUtils.i(cookie);
					try {
						// host part of the url
						String str = cumeBoxHomeUrl.substring(cumeBoxHomeUrl.indexOf("//") + 2,
								cumeBoxHomeUrl.length());
						String middleurl = str.substring(0, str.indexOf("/"));
						LogUtils.i(middleurl + " , " + cookie);
						// Hosts under either matched parent domain get the cookie set on the same
						// parent-domain literal, while any other host gets it on the exact host.
						if (middleurl.contains(".vendor-cloud.example")){
							cookieManager.setCookie(".vendor-cloud.example", cookie);
						} else if (middleurl.contains(".vendor-box.example")) {
							cookieManager.setCookie(".vendor-cloud.example", cookie);
						} else {
							cookieManager.setCookie(middleurl, cookie);
						}
					} catch (Throwable e) {
					}
				}

			}
		}
	}

	public static void clearCookies() {
		SharedPreferences preferences = WorkApp.getContext().getSharedPreferences("cookie_share", Context.MODE_PRIVATE);
		// All keys are removed, cookie_size included, so later constructors take the no-cookie
		// branch; apply() writes asynchronously.
		preferences.edit().clear().apply();
	}
	
	/**
	 * Null until setImageOptionsCookies first assigns it.
	 */
	public static String imageCookie;

	/**
	 * With local login the device cookies are taken as they are; otherwise stored cookies replace
	 * the cached value only when non-empty, so an empty store keeps the old value.
	 */
	public static void setImageOptionsCookies(boolean isUseLocalLogin) {
		if (isUseLocalLogin) {
			imageCookie = LocalLoginHelper.getInstance().getDevCookies();
		} else {
			String cookie = NetParams.cookies();
			if (!StringUtils.isEmptyOrNull(cookie)) {
				imageCookie = cookie;
			}
		}
	}

}
