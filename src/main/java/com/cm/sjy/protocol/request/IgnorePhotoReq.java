/*
 * Applies an ignore type to the listed file ids.
 */
package com.cm.sjy.protocol.request;

import java.util.ArrayList;
import java.util.List;

public class IgnorePhotoReq {

    public int type;
    public List<Integer> fileIds = new ArrayList<>();

    public IgnorePhotoReq(int type,List<Integer> list) {
        this.type = type;
        // Replaces the initial empty list, so a null argument leaves fileIds null.
        fileIds = list;
    }
}
