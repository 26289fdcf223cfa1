/*
 * Adds a synced file list, which starts empty, to the inherited paging fields.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面 同步文件列表
 */
public class GetUserShareFileResp extends BaseResp {
    public List<CMFile> list = new ArrayList<>(1);
}
