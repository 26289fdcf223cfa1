package com.cm.sjy.http;

/**
 * 同步请求的结果: the reply's code, info and data; a request that got no reply has code -1 and
 * the error text in info.
 */
public class HttpSyncModel {
	public int code = -1;
	public String info;
	public String data;

	public HttpSyncModel() {
	}

	public HttpSyncModel(int code, String info, String data) {
		this.code = code;
		this.info = info;
		this.data = data;
	}
}
