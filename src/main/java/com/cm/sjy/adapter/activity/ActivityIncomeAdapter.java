/*
 * Lists activity income records: each row shows the creation date formatted as yyyy.MM.dd and the
 * amount, converted with Double.valueOf and formatted by NumberUtils, followed by a space and the
 * type.
 */
package com.cm.sjy.adapter.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.activity.ActivityIncomeBean;
import com.cm.sjy.utils.NumberUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class ActivityIncomeAdapter extends BaseQuickAdapter<ActivityIncomeBean, BaseViewHolder> {
    public ActivityIncomeAdapter(List<ActivityIncomeBean> data) {
        super(R.layout.item_benefit_plan_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityIncomeBean item) {
        // The remark view is visible only for a non-empty remark, but its text is set in both
        // cases.
        helper.setText(R.id.item_benefit_plan_detail_date, StringUtils.longToString(item.getCreate_date(), "yyyy.MM.dd"))
                .setText(R.id.item_benefit_plan_detail_count, NumberUtils.getInstance().toDecimal(Double.valueOf(item.getAmount())) + " " + item.getType())
                .setVisible(R.id.item_benefit_plan_detail_remark, !StringUtils.isEmpty(item.getRemark()))
                .setText(R.id.item_benefit_plan_detail_remark, item.getRemark());
    }
}
