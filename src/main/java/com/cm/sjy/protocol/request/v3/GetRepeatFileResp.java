/*
 * Paged response for repeated files, adding to the shared V3 page fields. It carries the list of
 * RepeatFileModel entries, an overall repeat count, the total repeat space and a repeat type code,
 * all filled through plain setters.
 */
package com.cm.sjy.protocol.request.v3;

import com.cm.sjy.bean.repeatfile.RepeatFileModel;

import java.util.List;

public class GetRepeatFileResp extends V3BasePageResp {
    private List<RepeatFileModel> listPath;
    private int totalRepeatCount;
    /**
     * Held as a long so that values past the int range fit.
     */
    private long totalRepeatSpace;

    private int repeatType;

    public List<RepeatFileModel> getListPath() {
        return listPath;
    }

    public void setListPath(List<RepeatFileModel> listPath) {
        this.listPath = listPath;
    }

    public int getTotalRepeatCount() {
        return totalRepeatCount;
    }

    public void setTotalRepeatCount(int totalRepeatCount) {
        this.totalRepeatCount = totalRepeatCount;
    }

    public long getTotalRepeatSpace() {
        return totalRepeatSpace;
    }

    public void setTotalRepeatSpace(long totalRepeatSpace) {
        this.totalRepeatSpace = totalRepeatSpace;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }
}
