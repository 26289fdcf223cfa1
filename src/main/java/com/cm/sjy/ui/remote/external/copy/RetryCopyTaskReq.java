/*
 * Builds a retry request that either targets all failed operations through the isAll flag or lists
 * specific operation ids. The ids are added one at a time with addCurOperId.
 */
package com.cm.sjy.ui.remote.external.copy;

import java.util.ArrayList;
import java.util.List;

public class RetryCopyTaskReq {
    private boolean isAll = false;
    /**
     * Starts as an empty list so that addCurOperId works at once. Passing null to setCurOperIds
     * would make later adds fail.
     */
    private List<Long> curOperIds = new ArrayList<>();

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public List<Long> getCurOperIds() {
        return curOperIds;
    }

    public void setCurOperIds(List<Long> curOperIds) {
        this.curOperIds = curOperIds;
    }

    public void addCurOperId(long id) {
        curOperIds.add(id);
    }
}
