/*
 * Request naming a remote-control key and a command name. The no-argument constructor and the
 * setters let it be filled one field at a time, and toString prints both values.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 控制远程操控按钮请求
 *
 */
public class RemoterCtrKeyRequest implements Serializable{

	private static final long serialVersionUID = 4887982086613966900L;
	private int keyValue; // 操控按钮：上 355；下 354；左 105；右 106
	private String cmdName;

	public RemoterCtrKeyRequest(){

	}

    public RemoterCtrKeyRequest(int keyValue, String cmdName) {
        this.keyValue = keyValue;
        this.cmdName = cmdName;
    }

    public int getKeyValue() {
        return keyValue;
    }

	public void setKeyValue(int keyValue) {
		this.keyValue = keyValue;
	}

	public String getCmdName() {
		return cmdName;
	}

	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}

	@Override
	public String toString() {
		return "RemoterCtrKeyRequest [keyValue=" + keyValue + ", cmdName=" + cmdName + "]";
	}

}
