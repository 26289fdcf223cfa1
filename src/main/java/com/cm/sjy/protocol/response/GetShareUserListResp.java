/*
 * Member list for the share page, with paging fields declared here rather than inherited from
 * BaseResp.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入分享页面的返回体
 */
public class GetShareUserListResp {
    public List<Member> list = new ArrayList<>();

    public int totalNum;
    public int pageNo;
    public int totalPages;
}
