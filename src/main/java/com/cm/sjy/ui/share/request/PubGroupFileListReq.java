/*
 * Request for one page of a public group's files; the caller fills the public fields and the
 * constructor fixes the page size at 60.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.request.BaseReq;

public class PubGroupFileListReq extends BaseReq {

    public int condition = 0;
    public int groupId = 0;
    public String keyValue;
    public int offset = 0;//id
    public boolean isDir = false;
    public int fileId = 0;//当前文件夹id

    public PubGroupFileListReq(int protocol) {
        super(protocol);
        pageSize = 60;
    }
}
