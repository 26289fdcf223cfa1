package com.cm.sjy.protocol.request.authmanager;

import com.cm.sjy.protocol.request.PagingeReq;

/**
 * 授权设备列表请求: one page of the devices of a kind ("allow" for authorised, "noAllow" for
 * unauthorised); the kind is also the command name.
 */
public class OwnerMsgListReq extends PagingeReq {
    private transient String cmd;

    public OwnerMsgListReq(int pageNo, int pageSize, String cmd) {
        super(pageNo, pageSize);
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }
}
