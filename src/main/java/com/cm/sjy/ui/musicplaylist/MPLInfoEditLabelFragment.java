/*
 * Lets the user pick up to three playlist labels from two fixed lists loaded from string-array
 * resources, each list shown in its own WordWrapView. Both views share the select list, so the
 * three-label cap counts picks across both groups together. Labels already in the model are
 * preselected from its '#'-separated string. Confirming joins the picks with '#', stores them in
 * the model, posts a LABEL MplEditEvent and pops back.
 */
package com.cm.sjy.ui.musicplaylist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.WordWrapView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改歌单的标签
 */
public class MPLInfoEditLabelFragment extends BackFragment {
    @ViewInject(R.id.mpl_edit_label_zt_wwv)
    private WordWrapView mpl_edit_label_zt_wwv;
    String[] mpl_edit_label_zt_array;
    @ViewInject(R.id.mpl_edit_label_lp_wwv)
    private WordWrapView mpl_edit_label_lp_wwv;
    String[] mpl_edit_label_lp_array;
    MusicPlayListModel model;
    /**
     * Holds the picks in the order they were made; save keeps this order when joining them.
     */
    List<String> select = new ArrayList<>();

    public static MPLInfoEditLabelFragment newInstance(MusicPlayListModel model) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", model);
        MPLInfoEditLabelFragment mpl = new MPLInfoEditLabelFragment();
        mpl.setArguments(args);
        return mpl;
    }

    @Override
    protected void initView() {
        setTitle(R.string.music_list_info_edit_title);

        model = (MusicPlayListModel) getArguments().getSerializable("DATA");

        mpl_edit_label_zt_array = getResources().getStringArray(R.array.mpl_edit_label_zt_array);
        mpl_edit_label_lp_array = getResources().getStringArray(R.array.mpl_edit_label_lp_array);
        initList(mpl_edit_label_zt_wwv, mpl_edit_label_zt_array);
        initList(mpl_edit_label_lp_wwv, mpl_edit_label_lp_array);
    }

    private void initList(WordWrapView wwv, String[] arrays) {
        // The current label string split on '#', for example "a#b" to ["a","b"], used to preselect
        // matching entries.
        String[] labels = model.getLabel().split("#");
        wwv.setPadding_left(0);
        wwv.setTextMarginVer(MethodUtils.getDimensionPixelSize(R.dimen.dp16));
        wwv.setInfos(3, MethodUtils.getDimensionPixelSize(R.dimen.dp93));
        for (int i = 0; i < arrays.length; i++) {
            // Children are added in array order, so the click index maps back to arrays[index].
            TextView textView = (TextView) context.getLayoutInflater().inflate(R.layout.views_mpl_info_edit_label_item, null, false);
            textView.setText(arrays[i]);
            wwv.addView(textView);
            for (String label : labels) {
                if (label.equals(arrays[i])) {
                    // Preselection uses the same toggle, so if the model holds more than three
                    // matches, only the first three found (first group first) are selected.
                    setItemSelectStatus(textView, label);
                    break;
                }
            }
        }
        wwv.setOnClickListener((view, index) -> {
            setItemSelectStatus(view, arrays[index]);
        });
    }

    private void setItemSelectStatus(View view, String text) {
        // A label that is already picked is unpicked.
        if (select.contains(text)) {
            select.remove(select.indexOf(text));
            view.setSelected(false);
        } else {
            // Once three labels are picked, a new pick is ignored and its view stays unselected.
            if (select.size() >= 3) {
                return;
            }
            select.add(text);
            view.setSelected(true);
        }
    }

    @Event(value = R.id.iv_top_left_back)
    private void onClickLeft(View view) {
        pop();
    }

    @Event(value = R.id.txt_top_right_title)
    private void onClickRight(View view) {
        // With nothing picked, confirm does nothing and the screen stays open, so all labels
        // cannot be cleared here.
        if (select.isEmpty())
            return;
        StringBuffer buffer = new StringBuffer();
        // Joins the picks with '#' and no trailing separator, so ["x","y"] becomes "x#y", the
        // format that initModelData splits.
        for (int i = 0; i < select.size(); i++) {
            buffer.append(select.get(i));
            if (i != select.size() - 1)
                buffer.append("#");
        }
        model.setLabel(buffer.toString());
        EventBus.getDefault().post(new MPLInfoEditFragment.MplEditEvent(MPLInfoEditFragment.MplEditEvent.LABEL, model));
        pop();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mpl_info_edit_label;
    }
}
