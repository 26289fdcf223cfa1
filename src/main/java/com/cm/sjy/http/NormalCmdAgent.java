/*
 * Wraps a request object and URL into a WXJBaseReqProtocol through HttpJsonData and hands it to
 * the HttpBus singleton. Each method builds the same request and differs only in the HttpBus entry
 * point, and so in transport and in whether the result arrives through the callback or as a return
 * value.
 */
package com.cm.sjy.http;

import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;

public class NormalCmdAgent {
	public static <T> void post(String cmd, T requestObject, String url,
								WXJHttpBaseInter inter) {
		WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol(url, requestObject);
		HttpBus.getInstance().startHttpWAN(cmd, req, inter);
	}

	public static <T> String postAsync(String cmd, T requestObject, String url) {
		WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol(url, requestObject);
		// The caller gets the response's data field back directly from startHttpBySync instead of
		// through a callback.
		return HttpBus.getInstance().startHttpBySync(cmd, req).data;
	}


	public static <T> void get(String cmd, T requestObject, String url,
                              WXJHttpBaseInter inter) {
		WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol(url, requestObject);
		HttpBus.getInstance().startHttpByGet(cmd, req, inter);
	}

	public static <T> void getWan(String cmd, T requestObject, String url,
								  WXJHttpBaseInter inter) {
		WXJBaseReqProtocol req = HttpJsonData.getWXJBaseReqProtocol(url, requestObject);
		HttpBus.getInstance().startHttpByGetWan(cmd, req, inter);
	}


}
