/*
 * Keeps at most one RadioButton checked among all RadioButtons nested at any depth inside the
 * group. Buttons are found by walking the view tree after inflation and whenever a child is added;
 * each gets an id and the shared child listener. A user tap and check() both end in setCheckedId,
 * which records the new id, unchecks the previous button and notifies the listener only when the
 * id changes. mProtectFromCheckedChange is raised around every setChecked the group makes itself,
 * so the child listener does not re-enter setCheckedId.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose radio buttons may sit anywhere inside it, also inside nested layouts (a button
 * with a description beside it, for example). Checking one button unchecks the others.
 */
public class CMRadioGroup extends LinearLayout {

    /**
     * NO_ID means no button is checked.
     */
    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored because the group unchecks the old button itself in
            // setCheckedId.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public CMRadioGroup(Context context) {
        super(context);
        // Only this constructor forces vertical; the attrs constructor leaves orientation to the
        // XML.
        setOrientation(VERTICAL);
    }

    public CMRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several buttons are checked in the XML, the last one reached depth-first wins: each
        // checked button calls setCheckedId, which unchecks the one before it.
        bindButtons(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bindButtons(child);
    }

    /**
     * Watches every radio button under the view; a button checked in the layout becomes the
     * checked one.
     */
    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // The group tracks and finds buttons by id, so every button needs a unique one.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the others; the listener hears of a change.
     */
    public void check(int id) {
        // NO_ID passes this test, so check(NO_ID) clears the selection, unchecks the old button
        // and reports NO_ID.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) view).setChecked(true);
            mProtectFromCheckedChange = false;
        }
        // An id with no RadioButton behind it is still recorded and reported.
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        int oldId = mCheckedId;
        mCheckedId = id;
        if (oldId != View.NO_ID && oldId != id) {
            View old = findViewById(oldId);
            if (old instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        // Re-binding the button that is already checked gives oldId == id, so no callback.
        if (mOnCheckedChangeListener != null && oldId != id) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CMRadioGroup group, int checkedId);
    }
}
