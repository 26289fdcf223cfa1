/*
 * Carries a list of file ids for a batch action, optionally with a device path; subclasses add the
 * fields each action needs.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class BaseActionReq {
    public List<Integer> fileIds;
    public String extrelDevicePath;

    public BaseActionReq(List<Integer> value) {
        fileIds = value;
    }

    public BaseActionReq(List<Integer> fileIds, String extrelDevicePath) {
        this.fileIds = fileIds;
        this.extrelDevicePath = extrelDevicePath;
    }
}
