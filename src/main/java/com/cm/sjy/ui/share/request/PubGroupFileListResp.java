/*
 * Paged response carrying the group's files in listPath, which starts as an empty list, plus an
 * offset.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

public class PubGroupFileListResp extends V3BasePageResp {

    public int offset = 0;
    public List<CMFile> listPath = new ArrayList<>();
}
