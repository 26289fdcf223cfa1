/*
 * Holds a device serial, a local account name and a password, with the creation time in
 * milliseconds stamped by the constructor. isSuccess is true only when all three strings are
 * non-empty, and getD returns "" in place of a null serial.
 */
package com.cm.sjy.ui.newuser.localaccount;

import com.cm.sjy.utils.StringUtils;

/**
 * 本地账号信息
 */
public class LocalInfoModel {

    /**
     * 设备sn
     */
    public String d;
    /**
     * 账号
     */
    public String a;
    /**
     * 密码
     */
    public String p;
    /**
     * 创建时间
     */
    public long t = 0;


    public LocalInfoModel(String d, String a, String p) {
        this.d = d;
        this.a = a;
        this.p = p;
        t = System.currentTimeMillis();
    }

    public boolean isSuccess() {
        return !(StringUtils.isEmptyOrNull(d) || StringUtils.isEmptyOrNull(a) || StringUtils.isEmptyOrNull(p));
    }

    /**
     * 设备sn
     */
    public String getD() {
        return d == null ? "" : d;
    }
}
