/*
 * Lets the user edit a playlist's description in a text box capped at maxLength characters, with a
 * live character-count tip underneath. The model arrives serialized in the arguments under "DATA".
 * initView attaches the length filter and the watcher before it fills the box with the current
 * description, so the prefilled text is also cut to the cap and counted. Confirming writes the
 * text back into the model, posts a DESE MplEditEvent so MPLInfoEditFragment redraws its
 * description row, and pops back.
 */
package com.cm.sjy.ui.musicplaylist;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑歌单描述
 */
public class MPLInfoEditDescFragment extends BackFragment {
    /**
     * Upper bound on characters in the box; the filter below enforces it and the tip shows it.
     */
    public static final int maxLength = 400;
    @ViewInject(R.id.edit)
    private NorEditText edit;
    @ViewInject(R.id.txt_edit_tip)
    private TextView txt_edit_tip;
    MusicPlayListModel model;

    public static MPLInfoEditDescFragment newInstance(MusicPlayListModel model) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", model);
        MPLInfoEditDescFragment mpl = new MPLInfoEditDescFragment();
        mpl.setArguments(args);
        return mpl;
    }

    @Override
    protected void initView() {
        setTitle(R.string.music_list_info_edit_title);
        // The tip starts at 0 of maxLength, and the watcher replaces it once text changes.
        txt_edit_tip.setText(MethodUtils.getString(R.string.edit_tip, new Object[]{0, maxLength}));
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Length that dest keeps after the replaced range (dend - dstart) is removed; for
                // example, 398 chars with nothing selected gives 398.
                int destCount = dest.length() - (dend - dstart);
                int sourceCount = end - start;
                // Room left for the insert; in the example above, count is 2.
                int count = maxLength - destCount;
                // The box is already full, so the whole insert is rejected and the user is told
                // the limit.
                if (count <= 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, new Object[]{maxLength}));
                    return "";
                }
                // The whole insert fits; returning null tells the framework to accept source
                // unchanged.
                if (count >= sourceCount) {
                    return null; // keep original
                } else {
                    // Pasting 5 chars with count 2 keeps only source[start, start + 2).
                    int cut = start + count;   //截掉多余的字符
                    // don't split a surrogate pair (a character outside of BMP)
                    if (Character.isHighSurrogate(source.charAt(cut - 1))) {   //高位匹配
                        if (--cut == start)  //没有可添加的字符
                            return "";
                    }
                    return source.subSequence(start, cut); // 去除然后添加至文本框
                }
            }
        }});
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the trimmed text, so leading and trailing spaces are left out of the tip
                // even though the filter counts them toward the cap.
                txt_edit_tip.setText(MethodUtils.getString(R.string.edit_tip, new Object[]{edit.getText().toString().trim().length(), maxLength}));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        model = (MusicPlayListModel) getArguments().getSerializable("DATA");
        if (!StringUtils.isEmptyOrNull(model.getDes())) {
            edit.setText(model.getDes());
            // Puts the caret after the prefilled text.
            edit.setSelection(edit.getText().length());
        }


        MethodUtils.delayShowSoft(edit);
    }


    @Event(value = R.id.iv_top_left_back)
    private void onClickLeft(View view) {
        pop();
    }

    @Event(value = R.id.txt_top_right_title)
    private void onClickRight(View view) {
        // The text is stored in the model held by this fragment, and the DESE event makes the
        // listener redraw only the description row.
        model.setDes(edit.getNorText());
        EventBus.getDefault().post(new MPLInfoEditFragment.MplEditEvent(MPLInfoEditFragment.MplEditEvent.DESE, model));
        pop();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mpl_info_edit_desc;
    }
}
