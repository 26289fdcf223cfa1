/*
 * Member list for the share screen, starting empty, plus an isAll flag.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入分享界面，用户列表返回体
 */
public class GetFileShareUserListResp {
    public List<Member> userList = new ArrayList<>();
    public boolean isAll;
}
