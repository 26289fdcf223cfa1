/*
 * Paged response listing the CMFile entries of one activity record, initialized to an empty list.
 */
package com.cm.sjy.ui.dynamic.service;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

public class ActionDetailResp extends V3BasePageResp {
    public List<CMFile> list = new ArrayList<>();
}
