package com.cm.sjy.bean.activity;

import java.io.Serializable;

/**
 * 活动收益记录: amount (a decimal as text) of a kind (type), with its date and remark.
 */
public class ActivityIncomeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long create_date;
    private String amount;
    private String type;
    private String remark;

    public long getCreate_date() {
        return create_date;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }
}
