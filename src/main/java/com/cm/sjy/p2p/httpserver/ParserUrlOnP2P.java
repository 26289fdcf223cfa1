/*
 * Parses a URL into its path, stored under the key "URL", and its query parameters, all in one map
 * filled once by the constructor. Each getter then reads one named parameter and returns a default
 * when it is absent or, for numbers, unparsable. Values are stored as they appear, with no URL
 * decoding.
 */
package com.cm.sjy.p2p.httpserver;

import com.cm.sjy.config.SmallType;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

/**
 * http大文件下载(url解析器)
 */
public class ParserUrlOnP2P {

    /**
     * Later duplicate keys overwrite earlier ones.
     */
    private HashMap<String, String> strUrlParas = new HashMap<>();

    private String requestUrl;

    public ParserUrlOnP2P(String url) {
        requestUrl = url;
        parser(url);
    }


    /**
     * 解析
     */
    private void parser(String url) {
        strUrlParas.clear();
        if (url == null) {
            return;
        }
        String[] arr = null;
        String params = null;
        // Only the text between the first and second "?" is taken as the query, e.g. "a?b=1?c=2"
        // keeps only "b=1".
        if (url.contains("?")) {
            arr = url.split("\\?");
            url = arr[0];
            params = arr[1];
        } else {
            // Without "?", the whole string is parsed as parameters and also stored as "URL".
            params = url;
        }
        strUrlParas.put("URL", url);
        if (params.contains("&")) {
            arr = params.split("&");
        } else {
            arr = new String[]{params};
        }
        for (String str : arr) {
            if (str.contains("=")) {
                // "k=a=b" stores "a"; "k=" splits into one part and stores ""; "=v" stores v under
                // an empty key.
                String[] pair = str.split("=");
                if (pair.length == 1) {
                    strUrlParas.put(pair[0], "");
                } else {
                    String key = pair[0];
                    String value = pair[1];
                    strUrlParas.put(key, value);
                }
            } else {
                // Items without "=" go under "errorParam", so only the last one is kept.
                strUrlParas.put("errorParam", str);
            }
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(strUrlParas);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * 是否是P2p链接
     */
    public static boolean isP2PUrl(String url) {
        // Needs an http(s) prefix and either a _fileId or a _filePath marker anywhere in the
        // string.
        return url != null && url.toLowerCase(Locale.CHINA).startsWith("http") &&
                (url.contains("_fileId") || url.contains("_filePath"));
    }

    public int getFileId() {
        String str = strUrlParas.get("_fileId");
        if (str != null) {
            try {
                // A missing or non-numeric value yields -1.
                return Integer.parseInt(str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public String getOwnerId() {
        String str = strUrlParas.get("_accessId");
        if (str != null) {
            return str;
        }
        return "";
    }

    public int getSmall() {
        String str = strUrlParas.get("_isSmall");
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Defaults to SmallType.THUMBNAIL when the parameter is absent or unparsable.
        return SmallType.THUMBNAIL;
    }

    public int getStorageType() {
        String str = strUrlParas.get("storageType");
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getFilePath() {
        String str = strUrlParas.get("_filePath");
        // The literal text "null" counts as absent.
        if (str != null && !str.equals("null")) {
            return str;
        }
        return "";
    }

    public String getMD5() {
        String str = strUrlParas.get("_imgName");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String getFileName() {
        String str = strUrlParas.get("_realName");
        if (str != null) {
            return str;
        }
        return "";
    }

    public int getFileCatetory() {
        String str = strUrlParas.get("_fileCatetory");
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getGroupId() {
        String str = strUrlParas.get("_groupId");
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public String getPeerType() {
        String str = strUrlParas.get("peerType");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String getExLink() {
        String str = strUrlParas.get("_exLink");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String getCommId() {
        String str = strUrlParas.get("_commId");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String getDeviceId() {
        String str = strUrlParas.get("_deviceId");
        if (str != null) {
            return str;
        }
        return "";
    }

    public boolean isPeerTypeImage() {
        String peerType = getPeerType();
        if (StringUtils.isEmptyOrNull(peerType)) {
            return false;
        }
        // Only the exact value "image", as appended by NettyP2PService, returns true.
        return peerType.equals("image");
    }

    public String exLinkCommId() {
        // Returns _commId only for external share links, and null otherwise rather than "".
        if (!StringUtils.isEmptyOrNull(exLinkShareId())) {
            return getCommId();
        }
        return null;
    }

    public String exLinkShareId() {
        String str = strUrlParas.get("_exLinkShareId");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String exLinkShareCode() {
        String str = strUrlParas.get("_exLinkShareCode");
        if (str != null) {
            return str;
        }
        return "";
    }

    public String shareExLinkCode() {
        String str = strUrlParas.get("code");
        if (str != null) {
            return str;
        }
        return "";
    }

    public boolean isAFVideo() {
        String afVideo = strUrlParas.get("afVideo");
        if (StringUtils.isEmptyOrNull(afVideo)) {
            return false;
        }
        // Only the exact lowercase "true" counts.
        return afVideo.equals("true");
    }

    public String cmdName() {
        String str = strUrlParas.get("_cmdName");
        if (str != null) {
            return str;
        }
        return "";
    }
}
