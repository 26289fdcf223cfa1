/*
 * Paged response of CMFile entries with a getter and setter for listPath; it starts empty, but
 * setListPath can replace it with any list, null included.
 */
package com.cm.sjy.ui.photoalbum.service;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

public class HomeActionPhotoListResp extends V3BasePageResp {

    private List<CMFile> listPath = new ArrayList<CMFile>();

    public List<CMFile> getListPath() {
        return listPath;
    }

    public void setListPath(List<CMFile> listPath) {
        this.listPath = listPath;
    }
}
