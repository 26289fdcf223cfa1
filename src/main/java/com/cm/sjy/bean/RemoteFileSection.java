/*
 * Section entry for remote file lists. An item wraps one ListPathEntity, while a header carries
 * its title, a time value and the file count of its section. The item constructor leaves time and
 * sectionFileNum at 0.
 */
package com.cm.sjy.bean;

import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;

import java.io.Serializable;

public class RemoteFileSection extends CMBaseSectionBean<GetFileListFromClassProtocolResponse.ListPathEntity> implements Serializable {

    private static final long serialVersionUID = 9055790753639597441L;
    public long time;

    public int sectionFileNum;

    public RemoteFileSection(GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity, int sectionId) {
        super(listPathEntity, sectionId);
    }

    public RemoteFileSection(boolean isHeader, String header,int sectionId, long time, int sectionFileNum) {
        super(isHeader, header, sectionId);
        this.time = time;
        this.sectionFileNum = sectionFileNum;
    }


}
