/*
 * Request carrying a volume level and a command name, with a no-argument constructor and setters
 * for filling it one field at a time.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 设置远程音量请求
 *
 */
public class RemoterCtrSetVolumeRequest implements Serializable{

	private static final long serialVersionUID = 4887982086613966900L;
	private int volume;
	private String cmdName;

	public RemoterCtrSetVolumeRequest(){

	}

	public RemoterCtrSetVolumeRequest(int volume, String cmdName) {
		this.volume = volume;
		this.cmdName = cmdName;
	}

	/**
	 * Reads volume; this getter and setKeyValue are the only accessors for that field.
	 */
	public int getKeyValue() {
		return volume;
	}

	public void setKeyValue(int volume) {
		this.volume = volume;
	}

	public String getCmdName() {
		return cmdName;
	}

	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}

	@Override
	public String toString() {
		return "RemoterCtrMonitorRequest [volume=" + volume + ", cmdName=" + cmdName + "]";
	}

}
