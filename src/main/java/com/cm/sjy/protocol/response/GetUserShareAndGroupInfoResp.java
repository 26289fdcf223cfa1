/*
 * Share count, a list of group name strings that starts empty, and a wxname string.
 */
package com.cm.sjy.protocol.response;

import java.util.ArrayList;
import java.util.List;

public class GetUserShareAndGroupInfoResp {

    public int shareNum;
    public List<String> groups = new ArrayList<>();
    public String wxname;
}
