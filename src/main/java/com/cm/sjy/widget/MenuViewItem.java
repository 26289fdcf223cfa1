package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One key of the remote control pad; its look is the background the screen sets for the pad's
 * day or night style.
 */
public class MenuViewItem extends AppCompatImageView {

    public MenuViewItem(Context context) {
        super(context);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
