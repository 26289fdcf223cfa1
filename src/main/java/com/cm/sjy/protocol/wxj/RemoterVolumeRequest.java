/*
 * Request body holding only a volume level, set once in the constructor.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 设置远程音量请求
 *
 */
public class RemoterVolumeRequest implements Serializable{

	private int volume;

	public RemoterVolumeRequest(int volume) {
		this.volume = volume;
	}
}
