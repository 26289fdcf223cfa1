/*
 * Key-only variant of the remote key request: keyValue alone, set by the constructor and printed
 * by toString.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 控制远程操控按钮请求102->板子
 */
public class RemoterCtrKeyRequest2 implements Serializable{


	private int keyValue; // 操控按钮：上 355；下 354；左 105；右 106

	public RemoterCtrKeyRequest2(int keyValue) {
		this.keyValue = keyValue;
	}

	@Override
	public String toString() {
		return "RemoterCtrKeyRequest2{" +
				"keyValue=" + keyValue +
				'}';
	}
}
