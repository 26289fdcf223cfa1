/*
 * Repeated-file entry, marked as a file at construction, that formats one of two timestamps and
 * compares by id only.
 */
package com.cm.sjy.bean.repeatfile;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.DateType;
import com.cm.sjy.utils.MethodUtils;

public class RepeatFileModel extends BaseFileItem {
    public int recordId;
    public boolean isDelete;

    public int index;

    public boolean groupEnd = false;

    public RepeatFileModel() {
        isFile = true;
    }

    @Override
    public String getTime(int type) {
        // SORT_LASTMODIFIED selects lastModified; any other type selects createTime.
        return MethodUtils.formatCurrentTime5(type == DateType.SORT_LASTMODIFIED ? lastModified : createTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if(obj == null || getClass() != obj.getClass())
            return false;
        else{
            RepeatFileModel repeatFileModel = (RepeatFileModel) obj;
            // Equal only to an instance of exactly this class whose id matches under ==; recordId,
            // index and the flags are ignored.
            return !(this.id != repeatFileModel.id);
        }
    }
}
