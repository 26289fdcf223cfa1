/*
 * Inflates the header of the share-link creation form, which holds a title field and an
 * access-code field. Both fields are prefilled from the static exLinkTitle and exLinkCode of
 * ExLinkCreateFragment, with the cursor placed at the end of the text. The code field accepts at
 * most four characters, and only letters and digits.
 */
package com.cm.sjy.ui.exlink;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExlinkCreateHeadView extends FrameLayout {

    @ViewInject(R.id.et_exlink_title)
    NorEditText et_exlink_title;

    @ViewInject(R.id.et_exlink_code)
    NorEditText et_exlink_code;


    public ExlinkCreateHeadView(Context context) {
        super(context);
        init(context, null);
    }

    public ExlinkCreateHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExlinkCreateHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.views_exlink_crate_head, this);
        x.view().inject(this);
        // The filters run in array order, so invalid characters are rejected before the
        // four-character limit is applied.
        et_exlink_code.setFilters(new InputFilter[]{typeFilter, new InputFilter.LengthFilter(4)});
        et_exlink_title.setText(ExLinkCreateFragment.exLinkTitle);
        // Placing the selection at the text length puts the cursor after the prefilled value.
        et_exlink_title.setSelection(et_exlink_title.getText().length());
        et_exlink_code.setText(ExLinkCreateFragment.exLinkCode);
        et_exlink_code.setSelection(et_exlink_code.getText().length());
    }

    public String getTitle() {
        return et_exlink_title.getNorText();
    }

    public String getCode() {
        return et_exlink_code.getNorText();
    }

    // Only letters and digits may be typed into the code field
    InputFilter typeFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern pattern = Pattern.compile("[0-9a-zA-Z]+");
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    };
}
