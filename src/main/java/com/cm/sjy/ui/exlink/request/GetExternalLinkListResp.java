/*
 * One page of external links with its page number and total pages; the list starts empty.
 */
package com.cm.sjy.ui.exlink.request;

import com.cm.sjy.ui.exlink.model.CMExLink;

import java.util.ArrayList;
import java.util.List;

public class GetExternalLinkListResp {
    public List<CMExLink> linkList=new ArrayList<>(1);
    public int pageNo;
    public int totalPages ;
}
