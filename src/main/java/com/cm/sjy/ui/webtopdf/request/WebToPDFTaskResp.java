package com.cm.sjy.ui.webtopdf.request;

import com.cm.sjy.ui.webtopdf.model.WebToPDFModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the device's URL-to-PDF tasks, as answered by getUrlToPdfList. List starts empty,
 * never null, so readers can loop even when the answer has no list.
 */
public class WebToPDFTaskResp {

    public List<WebToPDFModel> List = new ArrayList<>();
}
