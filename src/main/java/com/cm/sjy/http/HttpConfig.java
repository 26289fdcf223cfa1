package com.cm.sjy.http;

/**
 * 其他接口地址
 */
public class HttpConfig {
	/** 广告点击上报 */
	public static final String AdTrack = WXJDeviceHttpConfigs.URL.BASE_URL + "AdTrack";
	/** 坐标转地址(geocode), the coordinates "lat,lng" are appended */
	public static final String GOOGLE_MAP = WXJDeviceHttpConfigs.server("https://maps.googleapis.com/") + "maps/api/geocode/json?language=zh-CN&sensor=false&latlng=";
}
