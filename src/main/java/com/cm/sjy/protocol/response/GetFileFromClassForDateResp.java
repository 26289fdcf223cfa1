/*
 * Date-grouped file response with an overall count and paging, then Level0 groups that each carry
 * their own count and file list. All of these lists start empty.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期分类下的文件返回体
 */
public class GetFileFromClassForDateResp {
    public int fileNum;// 该日期下总文件数（如传文档，图片，视频）
    public int pageNo;
    public int totalPages;
    public List<Level0> listPath = new ArrayList<>();

    public static class Level0 {
        public int fileNum;
        public List<CMFile> list = new ArrayList<>();
    }
}
