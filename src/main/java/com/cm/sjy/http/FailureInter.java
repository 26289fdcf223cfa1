package com.cm.sjy.http;

/**
 * 网络请求失败接口
 */
public interface FailureInter {

	/**
	 * 失败时回调
	 */
	public void onFailure(StateException error, String message);

}
