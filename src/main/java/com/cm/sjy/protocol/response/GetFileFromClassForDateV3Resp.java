/*
 * V3 paged response carrying a file list that starts empty rather than null.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

/**
 * V3协议，按日期分类下的文件返回体
 */
public class GetFileFromClassForDateV3Resp extends V3BasePageResp {
    public List<CMFile> listPath = new ArrayList<>();
}
