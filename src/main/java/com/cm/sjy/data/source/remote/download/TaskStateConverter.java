/*
 * xUtils column converter that stores TaskState as an INTEGER column through value() and reads the
 * int back through TaskState.valueOf(int); both directions must use the same numbering.
 */
package com.cm.sjy.data.source.remote.download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class TaskStateConverter implements ColumnConverter<TaskState> {
    @Override
    public TaskState getFieldValue(Cursor cursor, int index) {
        return TaskState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(TaskState fieldValue) {
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
