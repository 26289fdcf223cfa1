/*
 * Page of album files; getRespSize reports how many CMFile entries listPath holds, 0 when empty.
 */
package com.cm.sjy.ui.photoalbum.service;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoFileListResp extends V3BasePageResp {

	public List<CMFile> listPath = new ArrayList<CMFile>();

	@Override
	public int getRespSize() {
		return listPath.size();
	}

}
