/*
 * Carries the coupon ids to delete, with a getter and setter for the package-private list.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class DeleteMyCouponsReq {
    List<Integer> coupons_id;

    public List<Integer> getCoupons_id() {
        return coupons_id;
    }

    public void setCoupons_id(List<Integer> coupons_id) {
        this.coupons_id = coupons_id;
    }

    public DeleteMyCouponsReq(List<Integer> coupons_id) {
        this.coupons_id = coupons_id;
    }
}
