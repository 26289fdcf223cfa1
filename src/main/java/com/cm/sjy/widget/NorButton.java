package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Plain button of the login pages: no all-caps text.
 */
public class NorButton extends AppCompatButton {

    public NorButton(Context context) {
        super(context);
        setAllCaps(false);
    }

    public NorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }
}
