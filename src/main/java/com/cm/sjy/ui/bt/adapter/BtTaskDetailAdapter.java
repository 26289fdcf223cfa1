/*
 * Binds each file of a BT task into a row. For each file it picks a type icon, sets a status text
 * from the file's status code and fills a size line. The edit flag switches every row between a
 * selection checkbox and the progress bar. setEdit does not notify the adapter, so callers must
 * refresh the list after changing it.
 */
package com.cm.sjy.ui.bt.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.bt.BtTaskDetailBean;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CombinedProgressBar;
import com.cm.weixiangji.R;

import java.util.List;

public class BtTaskDetailAdapter extends BaseQuickAdapter<BtTaskDetailBean, BaseViewHolder> {
    private boolean edit = false;

    public BtTaskDetailAdapter(List<BtTaskDetailBean> data) {
        super(R.layout.item_bt_task_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BtTaskDetailBean item) {
        helper.setText(R.id.txt_file_name, item.getFileName()).setVisible(R.id.cb_selected, isEdit()).setVisible(R.id.pb,
                !isEdit());

        int ico = R.drawable.download_wed; // 默认为网页图标

        if (StringUtils.isEmptyOrNull(item.getFileName())) {
            ico = R.drawable.download_wed;
        } else {

            // Prefixing with an empty string yields a String before the upper-case extension is
            // taken. The icon then comes from both the MIME type and that suffix.
            String fileName = "" + item.getFileName();
            String suffix = MethodUtils.getExtensionUpper(fileName);
            String cmType = item.getMime_type();

            ico = CMExtensionUtils.getInstance().getDrawableIdV2(cmType, suffix);
        }
        helper.setImageResource(R.id.img_thumb, ico);

        String state = "";

        String title;
        // From here ico no longer holds a drawable but is reused as a flag, and only the success
        // case sets it to 1.
        ico = 0;// 1 表示已完成
        title = MethodUtils.getString(R.string._status_wait);

        CombinedProgressBar pb = helper.getView(R.id.pb);
        // The bar is hidden first so a recycled row keeps no bar from an earlier item; only the
        // downloading case shows it again.
        pb.setVisibility(View.GONE);

        // Status codes with no matching case fall to the default and show the waiting text. While
        // downloading, state stays empty and the progress bar carries the information instead.
        switch (item.getStatus()) {

            case Constants.BtTaskDetailState.STATUS_DOWNLOADING: // 下载中，只显示进度条
                MethodUtils.getString(R.string.download_bt_downloading);
                pb.setVisibility(View.VISIBLE);
                pb.setState(CombinedProgressBar.State.RUNNING, R.drawable.bg_transulucent, item.getProgress());

                break;
            case Constants.BtTaskDetailState.STATUS_SUCCESS: // 已完成
                ico = 1;
                state = MethodUtils.getString(R.string._status_success);
                break;
            case Constants.BtTaskDetailState.STATUS_FAIL: // 下载失败
                state = MethodUtils.getString(R.string._status_failure);
                break;
            case Constants.BtTaskDetailState.STATUS_PAUSE: // 暂停
                state = MethodUtils.getString(R.string._status_pause);
                break;
            case Constants.BtTaskDetailState.STATUS_WAIT: // 等待下载
                state = MethodUtils.getString(R.string._status_wait);
                break;
            case Constants.BtTaskDetailState.STATUS_CONNECTING: // 连接中
                state = MethodUtils.getString(R.string.status_connecting);
                break;
            default:
                state = title;
                break;
        }

        // A finished file shows only its total size. Any other status shows the received size and
        // the total size, formatted and joined by a slash.
        if (ico == 1) {
            helper.setText(R.id.txt_des, String.format("%1$s", CMConvertUtils.byte2FitMemorySize(item.getFileSize())));
        } else {
            helper.setText(R.id.txt_des, CMConvertUtils.byte2FitMemorySize(item.getRecvSize()) + "/" + CMConvertUtils.byte2FitMemorySize(item.getFileSize()));
        }
        helper.setText(R.id.txt_state, state);


    }


    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
