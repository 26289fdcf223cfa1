package com.cm.sjy.ui.users.v3;

import java.util.List;

/**
 * 设置群组请求的参数
 */
public class EditGroupReq {
    /**
     * 设置的群组列表
     */
    public List<String> gName;
    /**
     * 用户id
     */
    public String userId;
}
