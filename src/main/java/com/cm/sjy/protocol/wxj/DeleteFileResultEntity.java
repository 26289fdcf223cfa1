package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 删除文件的结果: the files that could not be deleted.
 */
public class DeleteFileResultEntity {
    private List<String> failList;
}
