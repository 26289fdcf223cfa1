/*
 * Builds the title in code as a vertical LinearLayout holding two TextViews: a 24 sp bold title
 * and, 8 dp below it, a 14 sp one-line explanation. When inflated from a layout, the texts come
 * from android:text and android:hint. The setters replace them later.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Big page title with a smaller line of explanation under it, as on the login and verification
 * pages. The layout gives them with android:text and android:hint; the page can change both.
 */
public class V3PageTitleOne extends LinearLayout {

    /**
     * The order matters: the constructor reads index 0 as the title and index 1 as the
     * explanation.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private final TextView mTitle;
    private final TextView mTitleHint;

    public V3PageTitleOne(Context context) {
        this(context, null);
    }

    public V3PageTitleOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mTitle.setTextColor(MethodUtils.getColor(R.color.black));
        // Fake bold thickens the regular font when drawing instead of switching to a bold
        // typeface.
        mTitle.getPaint().setFakeBoldText(true);
        mTitleHint = new TextView(context);
        mTitleHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleHint.setTextColor(MethodUtils.getColor(R.color.sub_txt));
        mTitleHint.setGravity(Gravity.START);
        // One line by default; setTitleHintLine lets the explanation take more.
        mTitleHint.setMaxLines(1);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8 dp in pixels, e.g. 24 px at density 3.
        hintParams.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTitleHint, hintParams);
        // Built from code without attributes, both texts stay empty until the setters are called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            mTitle.setText(a.getText(0));
            mTitleHint.setText(a.getText(1));
            // The TypedArray is released only after both texts have been read from it.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Takes a string resource id; TextView resolves it and throws if no such resource exists.
     */
    public void setTitle(int titleRes) {
        mTitle.setText(titleRes);
    }

    public void setTitleHint(String hint) {
        mTitleHint.setText(hint);
    }

    public void setTitleHint(int hintRes) {
        mTitleHint.setText(hintRes);
    }

    /**
     * Lines the explanation may take.
     */
    public void setTitleHintLine(int lines) {
        mTitleHint.setMaxLines(lines);
    }
}
