/*
 * Folder record stored in the "dir" table through xUtils annotations, with bucket_id as the
 * primary key; file and count are not columns. equals and hashCode use bucket_id alone, so beans
 * with the same id match in sets and maps whatever their other fields hold. Sorting puts folders
 * whose path contains "DCIM" first, then orders by display name ignoring case.
 */
package com.cm.sjy.bean;

import com.cm.sjy.utils.LogUtils;

import java.io.File;
import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "dir")
public class BucketBean implements Serializable, Comparable<BucketBean> {
    private static final long serialVersionUID = -1469095838893559770L;

    /* bucketId，也就是文件夹的id */
    @Column(name = ColumnName.bucket_id, isId = true)
    public String bucket_id;
    public File file;

    /**
     * 所在文件夹
     */

    @Column(name = ColumnName.display_name)
    public String display_name = "";


    /**
     * 文件数量
     */
    public int count = 0;

    /**
     * 文件封面
     */
    @Column(name = ColumnName.cover_path)
    public String cover_path = "";

    /**
     * 文件夹 绝对路径
     */
    @Column(name = ColumnName.path)
    public String path = "";

    @Column(name = ColumnName.status)
    public int status = 2;

    @Override
    public String toString() {
        return "BucketBean [display_name=" + display_name + ", count=" + count
                + "]";
    }


    @Override
    public int hashCode() {
        // Uses the same single field as equals; a null bucket_id hashes to 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((bucket_id == null) ? 0 : bucket_id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BucketBean other = (BucketBean) obj;
        if (bucket_id == null) {
            if (other.bucket_id != null)
                return false;
        } else if (!bucket_id.equals(other.bucket_id))
            return false;
        return true;
    }

    @Override
    public int compareTo(BucketBean another) {
        try {
            // contains is case-sensitive. "/storage/DCIM/Camera" sorts before "/storage/Download",
            // and two DCIM folders fall through to the name comparison.
            boolean inDCIM = this.path.contains("DCIM");
            boolean inDCIMAnother = another.path.contains("DCIM");
            if (inDCIM && !inDCIMAnother) {
                return -1;
            } else if (!inDCIM && inDCIMAnother) {
                return 1;
            } else {
                return display_name.compareToIgnoreCase(another.display_name);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return 0;
        }
    }

    public interface ColumnName {
        String bucket_id = "bucket_id";
        String display_name = "display_name";
        String cover_path = "cover_path";
        String path = "path";
        String status = "status";
    }
}
