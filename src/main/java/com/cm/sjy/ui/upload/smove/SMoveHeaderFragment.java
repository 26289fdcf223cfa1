/*
 * Sticky header for the move destination picker. One styled line holds the action text, the
 * selected count and the current folder name from SMoveEvent, alongside an add-folder button and a
 * back button.
 */
package com.cm.sjy.ui.upload.smove;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpannableStringUtils;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.event.SMoveEvent;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件移动头Fragment
 */
public class SMoveHeaderFragment extends BaseSupportFragment {

    @ViewInject(R.id.img_thumb)
    private ImageView mImgThumb;

    @ViewInject(R.id.txt_title)
    private TextView mTxtTitle;

    private SMoveEvent mEvent;

    public static SMoveHeaderFragment newInstance(SMoveEvent event) {

        Bundle args = new Bundle();
        args.putSerializable("DATA", event);
        SMoveHeaderFragment fragment = new SMoveHeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_s_file_header;
    }

    @Override
    protected void initView() {
        // The event is read here, so the title shows the parentName that SMoveFragment stored for
        // this level.
        mEvent = (SMoveEvent) getArguments().getSerializable("DATA");
        setTitleDes(mEvent.parentName);

    }

    private void setTitleDes(String categoryName) {
        int selectCount = mEvent.selectedNum;

        // selectedNum fills the move_file format string, for example 3 selected items.
        String countDes = String.format(getStr(R.string.move_file), selectCount);
        String actionDes = getStr(R.string.move_file_choose);

        // The action text is 16 and the count and folder name are 12, with the true flag giving
        // sizes in dp. "" + categoryName shows a null name as "null".
        SpannableStringBuilder ssb = new SpannableStringUtils.Builder()
                .append(actionDes)
                .setFontSize(16, true)
                .append(countDes)
                .setFontSize(12, true)
                .append("" + categoryName)
                .setFontSize(12, true)
                .create();
        mTxtTitle.setText(ssb);
    }

    @Event(R.id.btn_add_new_folder)
    private void onClick2(View view) {
        // The safe-box flag is passed so the new folder is created in the same space as the move.
        showAddDirDialog(mEvent.isSafeBox);
    }

    @Event(R.id.img_go_back)
    private void onClick3(View view) {
        System.out.println("onBaseFragmentBottomSheetCloseEvent:" + getFragmentManager().getBackStackEntryCount());
        // With an empty back stack, back leaves through the activity; otherwise it pops one
        // directory level.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            _mActivity.onBackPressed();
        } else {
            getFragmentManager().popBackStack();

        }
    }

}
