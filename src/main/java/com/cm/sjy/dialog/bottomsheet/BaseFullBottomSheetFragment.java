package com.cm.sjy.dialog.bottomsheet;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that opens fully expanded on a transparent sheet, so the page layout draws its own
 * rounded background. A subclass can make the sheet take the whole height (fullHeight) or a part
 * of it (getHeight), and follow the sheet state (onStateChanged).
 */
public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Optional callback for the one action the sheet offers; a subclass calls it.
     */
    protected SingleActionCallBack singleActionCallBack;

    private BottomSheetBehavior<FrameLayout> mBehavior;

    public BaseFullBottomSheetFragment setSingleActionCallBack(SingleActionCallBack singleActionCallBack) {
        this.singleActionCallBack = singleActionCallBack;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        // With fullHeight the sheet is getHeight() tall even when its content is shorter.
        if (fullHeight()) {
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = getHeight();
            bottomSheet.setLayoutParams(layoutParams);
        }
        if (mBehavior == null) {
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    // Dragged all the way down closes the dialog.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                    BaseFullBottomSheetFragment.this.onStateChanged(view, newState);
                }

                @Override
                public void onSlide(@NonNull View view, float slideOffset) {
                }
            });
        }
        mBehavior.setPeekHeight(getHeight());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Height of the sheet: the screen height.
     */
    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True makes the sheet getHeight() tall whatever its content.
     */
    protected boolean fullHeight() {
        return false;
    }

    protected void onStateChanged(View bottomSheet, int newState) {
    }

    public interface SingleActionCallBack {
        void onAction();

        void onDismiss();
    }
}
