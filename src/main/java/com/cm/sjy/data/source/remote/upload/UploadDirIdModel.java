/*
 * Maps the xUtils database table upload_uuid_dirid, where each row ties an upload uuid under a
 * deviceId and accessId to a remote uploadDirId.
 */
package com.cm.sjy.data.source.remote.upload;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 上传uuid对应的dirId存储表model
 */
@Table(name = "upload_uuid_dirid")
public class UploadDirIdModel {

    /**
     * Primary key column of the table.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "deviceId")
    public String deviceId;
    @Column(name = "accessId")
    public String accessId;
    @Column(name = "uuid")
    public String uuid;
    /**
     * New objects start with 0 until another id is assigned.
     */
    @Column(name = "uploadDirId")
    public int uploadDirId = 0;

}
