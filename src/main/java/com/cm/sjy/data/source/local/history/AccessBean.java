/*
 * Maps one row of remote_file_history: a file item serialized to JSON, recorded for an access id
 * and a device, with the time it was last opened. The unique index created with the table allows
 * only one row for each combination of fileId, accessId and deviceId.
 */
package com.cm.sjy.data.source.local.history;

import com.cm.sjy.base.WorkApp;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="remote_file_history", onCreated ="CREATE UNIQUE INDEX rfh_id ON remote_file_history(fileId,accessId,deviceId)")
public class AccessBean implements Serializable {

    public interface ColumnName {
        String id = "id";
        String fileId = "fileId";
        String fileJson = "fileJson";
        String accessId = "accessId";
        String deviceId = "deviceId";
        String lastAccess = "lastAccess";
        String lastModify = "lastModify";
    }

    /**
     * The int primary key is generated by the database, since xUtils auto-generates id columns by
     * default.
     */
    @Column(name = ColumnName.id, isId = true)
    public int id;

    @Column(name = ColumnName.fileId)
    public int fileId;

    /**
     * Defaults come from WorkApp's current device model at construction time, so a new bean
     * belongs to whichever device is selected when it is built.
     */
    @Column(name = ColumnName.accessId, property = "NOT NULL")
    public String accessId = WorkApp.getDeviceModel().getAccessId();
    @Column(name = ColumnName.deviceId, property = "NOT NULL")
    public String deviceId = WorkApp.getDeviceModel().getDeviceId();

    /**
     * Starts at creation time; AccessTableHelper sets it again on each save, and ordering and
     * trimming rely on it.
     */
    @Column(name = ColumnName.lastAccess)
    public long lastAccess = System.currentTimeMillis();

    @Column(name = ColumnName.lastModify)
    public long lastModify;

    @Column(name = ColumnName.fileJson, property = "NOT NULL")
    public String fileJson;

    public AccessBean() {
    }

    public AccessBean(int fileId, String fileJson) {
        this();
        this.fileId = fileId;
        this.fileJson = fileJson;
    }


}
