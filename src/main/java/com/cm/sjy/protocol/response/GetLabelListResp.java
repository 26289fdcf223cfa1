/*
 * Label list with paging; the count field is labelNum and the list field is the capitalized
 * Labels.
 */
package com.cm.sjy.protocol.response;

import com.cm.sjy.protocol.CMLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取标签列表返回体
 */
public class GetLabelListResp {
    public int labelNum;
    public int pageNo;
    public int totalPages;
    public List<CMLabel> Labels = new ArrayList<>(1);
}
