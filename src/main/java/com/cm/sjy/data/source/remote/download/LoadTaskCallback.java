/*
 * Returns the loaded list of tasks to the caller at once.
 */
package com.cm.sjy.data.source.remote.download;

import java.util.List;

public interface LoadTaskCallback<T> {
    void onLoadedTask(List<T> modelList);
}
