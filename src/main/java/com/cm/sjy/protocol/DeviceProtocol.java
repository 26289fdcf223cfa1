/*
 * Integer codes 0 to 3 for the four pairings of http and https.
 */
package com.cm.sjy.protocol;

/**
 * 移动终端和wxj之间传输的协议格式
 *
 */
public interface DeviceProtocol {
	/**
	 * 0: http-http，1：https-https，2: http-https，3: https-http
	 */
	int nHttp_wHttp = 0;
	int nHttps_wHttps = 1;
	int nHttp_wHttps = 2;
	int nHttps_wHttp = 3;


}
