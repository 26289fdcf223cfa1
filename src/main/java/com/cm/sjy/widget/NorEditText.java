package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text of the input pages. A tap on the picture at its end (drawableEnd / drawableRight)
 * goes to the OnTListener, for example to pick a Wi-Fi; on every change the length of the text
 * goes to the OnInputValueSizeListener, and whether there is any text to the OnInputValueListener.
 */
public class NorEditText extends AppCompatEditText {

    private OnTListener onTListener;
    private OnInputValueSizeListener onInputValueSizeListener;
    private OnInputValueListener onInputValueListener;

    public NorEditText(Context context) {
        super(context);
        init();
    }

    public NorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputValueSizeListener != null) {
                    onInputValueSizeListener.onValueSize(s.length());
                }
                if (onInputValueListener != null) {
                    onInputValueListener.onValue(s.length() > 0);
                }
            }
        });
    }

    /**
     * The text as typed (not trimmed); never null.
     */
    public String getNorText() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setOnTListener(OnTListener onTListener) {
        this.onTListener = onTListener;
    }

    public void setOnInputValueSizeListener(OnInputValueSizeListener onInputValueSizeListener) {
        this.onInputValueSizeListener = onInputValueSizeListener;
    }

    public void setOnInputValueListener(OnInputValueListener onInputValueListener) {
        this.onInputValueListener = onInputValueListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawablesRelative();
            Drawable end = drawables[2] != null ? drawables[2] : getCompoundDrawables()[2];
            if (end != null && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
                onTListener.onClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnTListener {
        void onClick();
    }

    public interface OnInputValueSizeListener {
        void onValueSize(int size);
    }

    /**
     * Told on every change whether there is any text.
     */
    public interface OnInputValueListener {
        void onValue(boolean vaild);
    }
}
