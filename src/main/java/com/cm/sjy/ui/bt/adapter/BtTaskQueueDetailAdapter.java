/*
 * Shows each string in the list as a circular image in the row's head view, passing it to the
 * shared WorkApp.finalBitmap loader on every bind.
 */
package com.cm.sjy.ui.bt.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;

import java.util.List;

public class BtTaskQueueDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

	public BtTaskQueueDetailAdapter(List<String> data) {
		super(R.layout.item_bt_task_queue_detail, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, String item) {
		WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.img_head), item);
	}
}
