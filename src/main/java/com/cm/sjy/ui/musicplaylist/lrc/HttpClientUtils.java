/*
 * Builds a GET address from a base address plus URL-encoded query parameters, sends it with
 * HttpURLConnection and returns the body decoded as UTF-8. Every failure, including a status other
 * than 200, is logged and turned into null, so callers need only a null check.
 */
package com.cm.sjy.ui.musicplaylist.lrc;

import android.net.Uri;

import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 歌词、专辑图的 GET 请求。
 * The scheme and host of each address go through WXJDeviceHttpConfigs.server, so the configured
 * server (sjy.server.url) takes their place when it is set.
 */
public class HttpClientUtils {
    private static final String TAG = "HttpClientUtils";
    private static final int TIME_OUT = 10 * 1000;

    /**
     * 拼上参数发 GET 请求,返回响应文本;失败或非 200 返回 null
     */
    public static String httpGetRequest(String url, Map<String, Object> params) {
        HttpURLConnection connection = null;
        try {
            Uri uri = Uri.parse(url);
            String base = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
            String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
            // Drops the leading slash, since the base already ends with one and a double slash
            // would follow.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            StringBuilder builder = new StringBuilder(WXJDeviceHttpConfigs.server(base)).append(path);
            if (params != null && !params.isEmpty()) {
                boolean first = true;
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // The first parameter opens the query with "?" and each later one is joined
                    // with "&". Keys and values are encoded as UTF-8, and a null value becomes the
                    // text "null" through String.valueOf.
                    builder.append(first ? "?" : "&");
                    first = false;
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(builder.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // Any status other than 200 is treated as failure and returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "httpGetRequest " + url + " code:" + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collects the whole body in 4 KB chunks before decoding, so a multi-byte character
            // split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.e(TAG, "httpGetRequest " + url + " " + e);
            return null;
        } finally {
            // Runs on every exit path: success, the non-200 return and the exception branch.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
