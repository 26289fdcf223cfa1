/*
 * Paged request for repeated files; selectRule is HOLD_NEW (0) by default, and HOLD_OLD (1) is the
 * other named value.
 */
package com.cm.sjy.protocol.request.v3;

public class GetRepeatFileReq extends BasePageReq {

    public static final int HOLD_NEW = 0;
    public static final int HOLD_OLD = 1;

    private int selectRule =HOLD_NEW;

    public int getSelectRule() {
        return selectRule;
    }

    public void setSelectRule(int selectRule) {
        this.selectRule = selectRule;
    }
}
