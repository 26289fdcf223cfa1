/*
 * Signs, verifies and decodes SecretReq envelopes and signs login headers. Signing collects a
 * fixed field set into a map, sorts the keys, concatenates the values in that order with no
 * separator, appends a secret key and takes the lowercase MD5 hex digest. Encoding replaces the
 * payload with Base64 of its JSON before the map is built, so the signature covers the encoded
 * payload; decoding reverses this. The secret comes from WsPeerManager unless the caller passes
 * one to getEncodeReq.
 */
package io.mitaren.util;

import android.util.Base64;

import com.google.gson.Gson;

import io.WsPeerManager;
import io.mitaren.LoginHeader;
import io.mitaren.ParameterizedTypeImpl;
import io.mitaren.model.SecretReq;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class SecretUtils {

    private SecretUtils() {
    }

    /**
     * Worked trace: time 14:30:25 gives "143025", dropping the first digit gives "43025", ranRes 7
     * gives "4302507", a leading digit 5 gives "54302507", and ranRes appended again gives
     * 543025077. The result is 9 digits when ranRes is below 10 and 10 digits otherwise.
     */
    public static long radomID() {
        long nowtime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String date = sdf.format(nowtime);
        date = date.substring(1);
        int ranRes = (int) (Math.random() * 100);
        if (ranRes < 10)
            date = date + "0" + ranRes;
        else
            date = date + ranRes;
        date = ((int) (Math.random() * 10)) + date;
        date += ranRes;
        return Long.parseLong(date);
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters; checked exceptions are
     * rethrown unchecked.
     */
    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static final char[] hexDigits = new char[]{'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 把字节数组转换为hex
     *
     * @param b byte array to convert to hex string
     * @return generated hex string
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask removes sign extension from the shift, so byte -1 (0xFF) yields "ff"
            // instead of an out-of-range index.
            sb.append(hexDigits[(b[i] >> 4) & 0x0f]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }


    /**
     * sign and isSupportTcp are left out, so the signature never covers itself. Null identity
     * fields become "" while other null values concatenate as the text "null".
     */
    private static HashMap<String, Object> getWXJBaseJsonKeyValue(SecretReq req) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(SecretReq.KeyName.AppId, req.getAppId());
        map.put(SecretReq.KeyName.cmdName, req.getCmdName());
        map.put(SecretReq.KeyName.reqType, req.getReqType());
        map.put(SecretReq.KeyName.TimeStamp, req.getTimeStamp());
        map.put(SecretReq.KeyName.v, req.getV());
        map.put(SecretReq.KeyName.data, req.getData());
        map.put(SecretReq.KeyName.dtype, req.getDtype());
        map.put(SecretReq.KeyName.userId, req.getUserId() == null ? "" : req.getUserId());
        map.put(SecretReq.KeyName.deviceId, req.getDeviceId() == null ? "" : req.getDeviceId());
        map.put(SecretReq.KeyName.accessId, req.getAccessId() == null ? "" : req.getAccessId());
        map.put(SecretReq.KeyName.language, req.getLanguage());
        return map;
    }

    private static HashMap<String, Object> getLoinginKeyValue(LoginHeader header) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("AppId", header.getAppId());
        map.put("ID", header.getID());
        map.put("TimeStamp", header.getTimeStamp());
        return map;
    }

    /**
     * 编码数据并签名
     */
    public static SecretReq getEncodeReq(SecretReq req, String... sign) {
        // Mutates and returns the same request. The timestamp and data are replaced before the map
        // is built, so both the new time and the Base64 payload are signed.
        req.setTimeStamp(System.currentTimeMillis());
        String sourceString = req.getData() == null ? "{}" : JsonUtils.toJson(req.getData());
        req.setData(Base64.encodeToString(sourceString.getBytes(), Base64.NO_WRAP));

        HashMap<String, Object> map = getWXJBaseJsonKeyValue(req);
        List<String> keys = new ArrayList<String>(map.keySet());
        // Natural String order puts uppercase first: AppId, TimeStamp, accessId, cmdName, data,
        // deviceId, dtype, language, reqType, userId, v.
        Collections.sort(keys);
        String query = "";
        for (int i = 0; i < keys.size(); i++) {
            query += map.get(keys.get(i));
        }

        // Only the first extra argument is used as the key; any further arguments are ignored.
        if (sign.length != 0) {
            query += sign[0];
        } else {
            query += WsPeerManager.getInstance().getAppKey();
        }


        req.setSign(md5(query));
        return req;
    }

    public static boolean isSinged(String json) {
        String query = "";
        try {
            // Parses with a plain Gson and always uses the WsPeerManager key, so a request signed
            // with a custom key passed to getEncodeReq fails here. MessageDigest.isEqual compares
            // in time independent of where the bytes differ.
            SecretReq req = new Gson().fromJson(json, SecretReq.class);
            String sign = req.getSign();
            HashMap<String, Object> map = getWXJBaseJsonKeyValue(req);
            List<String> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                query += map.get(keys.get(i));
            }
            query += WsPeerManager.getInstance().getAppKey();
            String resSign = md5(query);
            if (MessageDigest.isEqual(sign.getBytes("UTF-8"), resSign.getBytes("UTF-8"))) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("isSinged: " + e.getMessage());
        }
        return false;
    }

    /**
     * Parses with String as the payload type and Base64-decodes data back to text, e.g. "e30="
     * becomes "{}". The signature is not checked here, and any failure returns null.
     */
    public static SecretReq<String> getDecodeReq(String json) {
        SecretReq<String> req;
        try {
            req = JsonUtils.fromObjJson(JsonUtils.toJsonObject(json), new ParameterizedTypeImpl(SecretReq.class, new Class[]{String.class}));
            byte[] data = Base64.decode(req.getData(), Base64.NO_WRAP);
            req.setData(new String(data));
            return req;
        } catch (Exception e) {
            LogUtils.e("getDecodeReq: " + e.getMessage());
            return null;
        }
    }

    public static String decodeData(Object datas) {
        try {
            // A non-String payload is serialised to JSON first and that text is treated as Base64;
            // any failure falls back to "{}".
            String dataJson = datas instanceof String ? (String) datas : JsonUtils.toJson(datas);
            return new String(Base64.decode(dataJson, Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtils.e("getDecodeReq: " + e.getMessage());
        }
        return "{}";
    }

    /**
     * 登录头签名
     */
    public static LoginHeader getCodeLoginReq(LoginHeader header) {
        header.setTimeStamp(System.currentTimeMillis());
        HashMap<String, Object> map = getLoinginKeyValue(header);
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        String query = "";
        for (int i = 0; i < keys.size(); i++) {
            query += map.get(keys.get(i));
        }
        query += WsPeerManager.getInstance().getAppKey();
        header.setSignature((md5(query)));
        return header;
    }
}
