/*
 * Sticky header shown above the label picker. It displays a small "labels for N files" prefix
 * followed by the currently chosen label name(s) in larger text, and it is retitled whenever a
 * ChangeLabelEvent is posted. Its "new label" row opens the add-label dialog.
 */
package com.cm.sjy.ui.label;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpannableStringUtils;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.ChangeLabelEvent;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SLabelHeaderFragment extends BaseSupportFragment {
    private static final String DATA = "DATA";
    /**
     * Injected by the xUtils view annotations from fragment_s_label_header.
     */
    @ViewInject(R.id.img_thumb)
    private ImageView mImgThumb;

    @ViewInject(R.id.txt_title)
    private TextView mTxtTitle;

    /**
     * The picker's request, read from the arguments; its selectedNum feeds the title prefix.
     */
    private SelectObjLabelEvent mEvent;

    public static SLabelHeaderFragment newInstance(ClassficationBean bean, SelectObjLabelEvent data) {
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", bean);
        args.putSerializable(DATA, data);

        SLabelHeaderFragment fragment = new SLabelHeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_s_label_header;
    }

    @Override
    protected void initView() {
        // mEvent has to be read before setTitleDes, because the title formatting reads
        // mEvent.selectedNum.
        mEvent = (SelectObjLabelEvent) (getArguments().getSerializable(DATA));
        setTitleDes(getResources().getString(R.string.lable_name));
        setFakeBarVisible(getClassBean().fakeBarVisible);
    }

    private void setTitleDes(String name) {
        // The prefix is the contact_file_label string formatted with the number of selected items,
        // so a value of 3 inserts 3. It is drawn at 10 and the name at 16; blankj's setFontSize
        // with true treats the size as dp.
        String lable = String.format(getStr(R.string.contact_file_label), mEvent.selectedNum);
        SpannableStringBuilder spannableBuilder = new SpannableStringUtils.Builder().append(lable).setFontSize(10, true).append("" + name).setFontSize(16, true).create();
        mTxtTitle.setText(spannableBuilder);
    }

    @Event(R.id.rl_new_label)
    private void onClick2(View v) {
        // Clicks on the rl_new_label view are bound to this method by the xUtils @Event
        // annotation.
        showAddLabelDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLabelEvent(ChangeLabelEvent event) {
        try {
            setTitleDes(event.name);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
