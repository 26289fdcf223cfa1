/*
 * Carries several external link ids in one request; it stores the caller's list reference as
 * given.
 */
package com.cm.sjy.ui.exlink.request;

import java.util.List;

//网络请求多个对象时候用的
public class ExternalListActionReq {
    public List<Integer> exterLinkIds;

    public ExternalListActionReq(List<Integer> ids){
        this.exterLinkIds=ids;
    }
}
