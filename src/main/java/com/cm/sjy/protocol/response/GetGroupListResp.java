/*
 * Group list with its own paging fields, declared here rather than inherited from BaseResp.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取分组列表返回体
 */
public class GetGroupListResp {
    public List<Group> list = new ArrayList<>();
    public int totalNum;
    public int pageNo;
    public int totalPages;
}
