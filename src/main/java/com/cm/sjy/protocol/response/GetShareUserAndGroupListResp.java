/*
 * Member and group lists for forced sharing, each starting empty with room for one.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.Group2;
import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 强制分享
 */
public class GetShareUserAndGroupListResp {
    public List<Member> userList = new ArrayList<>(1);
    public List<Group2> groupList = new ArrayList<>(1);
}
