/*
 * Header fragment for choosing a directory when handling repeated files. It shows a fixed title
 * and a line naming the current disk. newInstance packs the caller's values into the argument
 * Bundle. initView later reads the "diskName" entry back and formats it into the header text. Both
 * TextViews are bound by xUtils through @ViewInject, so they must be injected before initView
 * writes to them.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

public class RepeatFileSelectHeaderDirFragment extends BaseSupportFragment {

    @ViewInject(R.id.txt_title)
    private TextView mTxtTitle;
    private SMoveEvent mEvent;

    /**
     * Values go in the argument Bundle so a recreated fragment still has them. The key strings
     * used here must match the ones initView reads.
     */
    public static RepeatFileSelectHeaderDirFragment newInstance(SMoveEvent data,String diskName) {
        Bundle args = new Bundle();
        args.putSerializable("DATA",data);
        args.putString("diskName",diskName);
        RepeatFileSelectHeaderDirFragment fragment = new RepeatFileSelectHeaderDirFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initView() {
        mTxtTitle.setText(R.string.dir_repeate_file);
        Bundle bundle=getArguments();
        String diskName = bundle.getString("diskName");
        // The disk name is the only format argument of R.string.current_disk_name.
        txt_head_curr_disk.setText(MethodUtils.getString(R.string.current_disk_name,new Object[]{diskName}));
    }

    @Override
    protected void initToolbar(View inView) {
        super.initToolbar(inView);
        setBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_repeat_file_select_dir_head;
    }
    /**
     * Bound by xUtils like mTxtTitle; initView depends on this binding already having happened.
     */
    @ViewInject(R.id.txt_head_curr_disk)
    TextView txt_head_curr_disk;

}
