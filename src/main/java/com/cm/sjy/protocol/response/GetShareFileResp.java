/*
 * Adds shared files and related members to the inherited paging fields; both lists start empty
 * with room for one.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享，分享给我的返回体
 */
public class GetShareFileResp extends BaseResp {

    public List<CMFile> fileList = new ArrayList<>(1);
    public List<Member> userList = new ArrayList<>(1);
}
