/*
 * Adds a per-date file count and a file list, which starts empty, to the inherited paging fields.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期分类返回体
 * 旧版
 */
public class GetDateOfFileListResp extends BaseResp {
    public int fileNum;// 该日期下总文件数（如传文档，图片，视频）
    public List<CMFile> listPath = new ArrayList<>();
}
