package com.cm.sjy.http;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 请求体(WXJBaseReqProtocol)的组装与签名
 * <p>
 * Every request carries the app id, the time, the account (accessId/userId), the current device,
 * the command name and the data; the sign is the md5 of the values of these fields in the order
 * of their sorted names, followed by the app key.
 */
public class HttpJsonData {

	/**
	 * 基本请求体(JSON): the envelope of the current account and device without data; callers put
	 * "data" into it.
	 */
	public static JSONObject getJsonBase() {
		JSONObject jsonObject = new JSONObject();
		WXJBaseReqProtocol<Object> base = getWXJBaseReqProtocol("", null);
		try {
			jsonObject.put(WXJBaseReqProtocol.KeyName.AppId, base.getAppId());
			jsonObject.put(WXJBaseReqProtocol.KeyName.TimeStamp, base.getTimeStamp());
			jsonObject.put(WXJBaseReqProtocol.KeyName.userId, base.getUserId());
			jsonObject.put(WXJBaseReqProtocol.KeyName.deviceId, base.getDeviceId());
			jsonObject.put(WXJBaseReqProtocol.KeyName.accessId, base.getAccessId());
			jsonObject.put(WXJBaseReqProtocol.KeyName.cmdName, base.getCmdName());
			jsonObject.put(WXJBaseReqProtocol.KeyName.reqType, base.getReqType());
			jsonObject.put(WXJBaseReqProtocol.KeyName.v, base.getV());
			jsonObject.put(WXJBaseReqProtocol.KeyName.sign, base.getSign());
		} catch (JSONException e) {
			LogUtils.e(e.toString());
		}
		return jsonObject;
	}

	/**
	 * 当前账号、当前设备的请求
	 */
	public static <T> WXJBaseReqProtocol<T> getWXJBaseReqProtocol(String cmdName, T data) {
		return getWXJBaseReqProtocol(WorkApp.accessId, cmdName, data);
	}

	/**
	 * 指定账号、当前设备的请求
	 */
	public static <T> WXJBaseReqProtocol<T> getWXJBaseReqProtocol(String accessId, String cmdName, T data) {
		return getWXJBaseReqProtocol(accessId, cmdName, WorkApp.getDeviceModel().getDeviceId(), data);
	}

	/**
	 * 指定账号、指定设备的请求
	 */
	public static <T> WXJBaseReqProtocol<T> getWXJBaseReqProtocol(String accessId, String cmdName, String deviceId, T data) {
		return getWXJBaseReqProtocol(accessId, cmdName, deviceId, data, false);
	}

	/**
	 * 指定账号、指定设备的请求, isExternalLink marks a request made as the owner of an external
	 * link.
	 */
	public static <T> WXJBaseReqProtocol<T> getWXJBaseReqProtocol(String accessId, String cmdName, String deviceId, T data, boolean isExternalLink) {
		WXJBaseReqProtocol<T> protocol = new WXJBaseReqProtocol<>();
		protocol.setAppId(Constants.WXJ.AppId);
		protocol.setTimeStamp(System.currentTimeMillis());
		protocol.setAccessId(accessId == null ? "" : accessId);
		protocol.setUserId(accessId == null ? "" : accessId);
		protocol.setDeviceId(deviceId == null ? "" : deviceId);
		protocol.setCmdName(cmdName == null ? "" : cmdName);
		protocol.setReqType(Constants.WXJ.newRequestType);
		protocol.setExternalLink(isExternalLink);
		protocol.setData(data);
		protocol.setSign(sign(protocol));
		return protocol;
	}

	/**
	 * md5 of the field values sorted by field name, then the app key.
	 */
	private static String sign(WXJBaseReqProtocol<?> protocol) {
		HashMap<String, Object> map = new HashMap<>();
		map.put(WXJBaseReqProtocol.KeyName.AppId, protocol.getAppId());
		map.put(WXJBaseReqProtocol.KeyName.TimeStamp, protocol.getTimeStamp());
		map.put(WXJBaseReqProtocol.KeyName.userId, protocol.getUserId());
		map.put(WXJBaseReqProtocol.KeyName.deviceId, protocol.getDeviceId());
		map.put(WXJBaseReqProtocol.KeyName.accessId, protocol.getAccessId());
		map.put(WXJBaseReqProtocol.KeyName.cmdName, protocol.getCmdName());
		map.put(WXJBaseReqProtocol.KeyName.reqType, protocol.getReqType());
		map.put(WXJBaseReqProtocol.KeyName.v, protocol.getV());
		map.put(WXJBaseReqProtocol.KeyName.data, protocol.getData() == null ? "{}" : JsonHelpUtil.formatGson().create().toJson(protocol.getData()));
		List<String> keys = new ArrayList<>(map.keySet());
		Collections.sort(keys);
		StringBuilder query = new StringBuilder();
		for (String key : keys) {
			query.append(map.get(key));
		}
		query.append(LocalLoginHelper.getInstance().getAppKey());
		return MD5.md5(query.toString());
	}
}
