/*
 * Section row that couples a LocalFileItem with transfer task information of type TaskInfo, plus a
 * count and a task state.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.download.TaskState;

import java.io.Serializable;

public abstract class AbsTaskSection<TaskInfo> extends AbsFileSection<LocalFileItem> implements Serializable {
    public TaskInfo mTaskInfo;
    public int mNum;
    /**
     * Starts as TaskState.OTHER; header rows keep it, with mTaskInfo and mItem left null.
     */
    public TaskState taskState = TaskState.OTHER;

    public AbsTaskSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }

    public AbsTaskSection(LocalFileItem item, TaskInfo taskInfo) {
        this(item, 0, taskInfo);
    }

    public AbsTaskSection(LocalFileItem item, int itemType, TaskInfo taskInfo) {
        super(item, itemType);
        this.mTaskInfo = taskInfo;
    }


}
