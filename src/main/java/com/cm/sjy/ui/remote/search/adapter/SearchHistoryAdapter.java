/*
 * Binds each search-history entry to one row of the item_search_history_new layout, showing its
 * search key as the row's only text.
 */
package com.cm.sjy.ui.remote.search.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.WXJSearchHistoryBean;
import com.cm.weixiangji.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseQuickAdapter<WXJSearchHistoryBean, BaseViewHolder> {
    public SearchHistoryAdapter(List<WXJSearchHistoryBean> data) {
        super(R.layout.item_search_history_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WXJSearchHistoryBean item) {
        // Prefixing an empty string means a null key is shown as the text "null" rather than
        // passing null to setText.
        helper.setText(R.id.txt_name, "" + item.getSearch_key());
    }
}
