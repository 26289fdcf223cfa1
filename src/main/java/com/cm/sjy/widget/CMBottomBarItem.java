/*
 * Builds one slot of the bottom bar by inflating a layout that holds a main label, a second label
 * used for a single-bean bar, and a mark view. The mark is shown whenever the slot is disabled.
 * XML attributes can set the main label's icon, text and colour. CMBottomBar calls reSetItems
 * before filling the slot again, and setMenuSelected switches the label using the bean given
 * through setBottomMenuBean.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class CMBottomBarItem extends FrameLayout {
    /**
     * Main label, which carries the icon drawable; used for selection state, text changes and
     * click tracking.
     */
    private TextView mTxt;
    /**
     * Second label, hidden by default and shown only through getTextViewDrawableEmpty.
     */
    private TextView mTxt2;

    /**
     * Overlay shown while the slot is disabled and hidden while it is enabled.
     */
    private View mViewMark;
    private BottomMenuBean bottomMenuBean;

    public void setBottomMenuBean(BottomMenuBean bottomMenuBean) {
        this.bottomMenuBean = bottomMenuBean;
    }

    public CMBottomBarItem(Context context) {
        super(context);
        init();
    }

    public CMBottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CMBottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // An index not listed is ignored.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CMBottomBarItem, defStyleAttr, 0);
        if (a != null) {
            // Only the attributes actually set in XML are visited, so unset ones leave the label
            // from the inflated layout untouched.
            int indexCount = a.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.CMBottomBarItem_bar_item_icon://图标
                        Drawable drawable = a.getDrawable(index);
                        MethodUtils.setTextDrawable(mTxt, drawable, 1);
                        break;
                    case R.styleable.CMBottomBarItem_bar_item_text://文字
                        String text = a.getString(index);
                        mTxt.setText(text);
                        break;
                    case R.styleable.CMBottomBarItem_bar_item_text_color://文字颜色
                        ColorStateList textColor = a.getColorStateList(index);
                        mTxt.setTextColor(textColor);
                        break;

                    default:
                        break;
                }
            }

            a.recycle();
        }

    }

    private void init() {
        View mView = View.inflate(getContext(), R.layout.item_cm_bottom_bar, this);
        mTxt = (TextView) mView.findViewById(R.id.txt);
        mTxt2 = (TextView) mView.findViewById(R.id.txt_only_one);
        mViewMark = mView.findViewById(R.id.view_mark);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the mark in step with the enabled state, so the disabled look does not depend on
        // the child views' own states.
        mViewMark.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * The selected flag is always set, but the text and colour switch only when a bean with a
     * non-null selectText has been attached.
     */
    public void setMenuSelected(boolean selected) {//设置选中状态的文字切换
        getTextView().setSelected(selected);
        if (bottomMenuBean != null) {
            if (bottomMenuBean.selectText != null) {
                if (selected) {
                    getTextView().setText(bottomMenuBean.selectText);
                    getTextView().setTextColor(getContext().getColor(R.color.red));
                } else {
                    getTextView().setText(bottomMenuBean.text);
                    getTextView().setTextColor(getContext().getColor(R.color.colorPrimary));
                }
            }
        }
    }

    public TextView getTextView() {
        return mTxt;
    }

    /**
     * Showing the second label here means calling this getter also changes what the slot displays;
     * reSetItems hides it again.
     */
    public TextView getTextViewDrawableEmpty() {
        mTxt2.setVisibility(View.VISIBLE);
        return mTxt2;
    }

    /**
     * Restores the defaults before the slot is reused: main label shown, second label hidden, and
     * the translucent selector as background.
     */
    public void reSetItems() {//重置  将item写回成父布局的一致状态
        mTxt.setVisibility(View.VISIBLE);
        mTxt2.setVisibility(View.GONE);
        setBackgroundResource(R.drawable.common_translucent_selector);
    }
}
