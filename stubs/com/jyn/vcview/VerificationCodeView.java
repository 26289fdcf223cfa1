/*
 * Stand-in for VerificationCodeView (com.jyn.vcview), which no registry here serves.
 * A row of one-character boxes for a numeric code. Typing fills a box and moves to the next,
 * delete on an empty box goes back one; each change is reported to onTextChange and a full row
 * to onComplete. The number of boxes comes from android:maxLength on the view (6 if absent)
 * and the keyboard from android:inputType (number if absent, e.g. numberPassword hides them).
 */
package com.jyn.vcview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationCodeView extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnCodeFinishListener {
        /** The typed characters changed; content holds what is typed so far. */
        void onTextChange(View view, String content);

        /** Every box is filled; content is the whole code. */
        void onComplete(View view, String content);
    }

    private final EditText[] boxes;
    private OnCodeFinishListener onCodeFinishListener;
    private boolean resetting;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int number = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6) : 6;
        int inputType = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_NUMBER)
                : InputType.TYPE_CLASS_NUMBER;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        boxes = new EditText[number];
        for (int i = 0; i < number; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(inputType);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (resetting) {
                        return;
                    }
                    if (s.length() > 0 && index < boxes.length - 1) {
                        boxes[index + 1].requestFocus();
                    }
                    onCodeChanged();
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && boxes[index].length() == 0 && index > 0) {
                    boxes[index - 1].setText(null);
                    boxes[index - 1].requestFocus();
                    return true;
                }
                return false;
            });
            // A tap on any box puts the cursor in the first empty one, so the code is typed in order.
            box.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && !resetting) {
                    EditText target = firstEmpty();
                    if (target != null && target != v && indexOf(target) < index) {
                        target.requestFocus();
                    }
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
            boxes[i] = box;
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.onCodeFinishListener = listener;
    }

    /** Empties every box and puts the cursor in the first one, which is returned. */
    public EditText reSetCode() {
        resetting = true;
        for (EditText box : boxes) {
            box.setText(null);
        }
        resetting = false;
        if (boxes.length == 0) {
            return null;
        }
        boxes[0].requestFocus();
        return boxes[0];
    }

    private void onCodeChanged() {
        StringBuilder content = new StringBuilder();
        for (EditText box : boxes) {
            content.append(box.getText());
        }
        if (onCodeFinishListener == null) {
            return;
        }
        onCodeFinishListener.onTextChange(this, content.toString());
        if (content.length() == boxes.length) {
            onCodeFinishListener.onComplete(this, content.toString());
        }
    }

    private EditText firstEmpty() {
        for (EditText box : boxes) {
            if (box.length() == 0) {
                return box;
            }
        }
        return null;
    }

    private int indexOf(EditText box) {
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == box) {
                return i;
            }
        }
        return -1;
    }
}
