/*
 * Pairs a file's MD5 string with its size, both fixed at construction, so they travel together in
 * one check request.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class MD5CheckProtocol implements Serializable {
    private static final long serialVersionUID = 971862724364165624L;

    public String fileMd5;

    public long fileSize;



    public MD5CheckProtocol(String fileMd5, long fileSize) {
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
    }
}
