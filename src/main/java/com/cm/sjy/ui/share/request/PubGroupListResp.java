/*
 * Paged response whose listPath holds the groups; it starts empty, and the getter returns the
 * field itself rather than a copy.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.ui.share.model.PubGroupListModel;

import java.util.ArrayList;
import java.util.List;

public class PubGroupListResp extends V3BasePageResp {

    private List<PubGroupListModel> listPath = new ArrayList<>();

    public List<PubGroupListModel> getListPath() {
        return listPath;
    }
}
