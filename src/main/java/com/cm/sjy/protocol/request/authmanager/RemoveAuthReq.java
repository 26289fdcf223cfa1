/*
 * Holds a list of serial numbers, kept private and set only through the constructor.
 */
package com.cm.sjy.protocol.request.authmanager;

import java.util.List;

public class RemoveAuthReq {

    private List<String> serialNumbers;

    public RemoveAuthReq(List<String> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }
}
