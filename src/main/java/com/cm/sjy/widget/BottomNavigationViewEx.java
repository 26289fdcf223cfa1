package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomNavigationView with the extra controls of the app's bottom bar: switching off the label
 * animation and the shifting of items, one text size for all labels, selecting by position and
 * reaching the item views.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean animationEnabled = true;
    private float textSizeSp = -1;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * false keeps the selected label at the size of the others, so nothing grows or moves on
     * selection.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        animationEnabled = enable;
        applyLabels();
        return this;
    }

    /**
     * false shows every item with its label, whatever the item count.
     */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        applyLabels();
        return this;
    }

    /**
     * false keeps the selected item from moving sideways.
     */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /**
     * Label size of every item, in sp.
     */
    public BottomNavigationViewEx setTextSize(float sp) {
        textSizeSp = sp;
        applyLabels();
        return this;
    }

    /**
     * Selects the item at this position of the menu.
     */
    public BottomNavigationViewEx setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
        return this;
    }

    public BottomNavigationMenuView getBottomNavigationMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    public BottomNavigationItemView[] getBottomNavigationItemViews() {
        List<BottomNavigationItemView> views = new ArrayList<>();
        BottomNavigationMenuView menuView = getBottomNavigationMenuView();
        if (menuView != null) {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                if (menuView.getChildAt(i) instanceof BottomNavigationItemView) {
                    views.add((BottomNavigationItemView) menuView.getChildAt(i));
                }
            }
        }
        return views.toArray(new BottomNavigationItemView[0]);
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return getBottomNavigationItemViews()[position];
    }

    /**
     * Gives both labels of every item (the small one and the selected one) the same size.
     */
    private void applyLabels() {
        for (BottomNavigationItemView itemView : getBottomNavigationItemViews()) {
            TextView small = itemView.findViewById(com.google.android.material.R.id.smallLabel);
            TextView large = itemView.findViewById(com.google.android.material.R.id.largeLabel);
            if (small == null || large == null) {
                continue;
            }
            if (textSizeSp > 0) {
                small.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                large.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            } else if (!animationEnabled) {
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            }
            if (!animationEnabled) {
                ((View) small.getParent()).setTranslationY(0);
                if (small.getParent() instanceof ViewGroup) {
                    ((ViewGroup) small.getParent()).setClipChildren(false);
                }
            }
        }
    }
}
