/*
 * Holds only a member list, which starts empty, with no paging fields.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入分享页面的返回体
 */
public class GetV2UserListResp {
    public List<Member> list = new ArrayList<>();
}
