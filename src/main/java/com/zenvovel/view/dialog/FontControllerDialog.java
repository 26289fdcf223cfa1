/*
 * Bottom sheet for the reader's page-turn animation and font size. Three tiles pick curl, slide or
 * no animation, and a seek bar sets the font size. The current values are read from FBReaderHelper
 * when the view is created, and again in the callback run once the helper's service binding
 * completes. Tile clicks write the new animation through the helper and repaint the three tiles
 * with setEffects, while the seek bar writes every progress change straight to the helper.
 */
package com.zenvovel.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvovel.common.FBReaderHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.ui.android.R;

public class FontControllerDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Tiles, icons and labels come in triples: the "real" set stands for Animation.curl, "slide"
     * for Animation.slide and "none" for Animation.none.
     */
    private LinearLayout itemTurnPageReal, itemTurnPageSlide, itemTurnPageNone;

    private ImageView ivTurnPageReal, ivTurnPageSlide, ivTurnPageNone;

    private TextView tvTurnPageReal, tvTurnPageSlide, tvTurnPageNone;

    private SeekBar fontSizeBar;

    /**
     * Created in initFBReaderHelper, and every other method reads it, so it must exist before
     * refreshData or any click runs.
     */
    private FBReaderHelper fbReaderHelper;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With a context, this builds a transparent-styled BottomSheetDialog; otherwise it uses
        // the superclass dialog. Either way the sheet container behind the layout is made
        // transparent.
        if (getContext() == null) {
            Dialog mDialog = super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.dialog_font_fragment, null);
            mDialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return mDialog;
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.FBTransparentBottomSheetStyle);
            View view = View.inflate(getContext(), R.layout.dialog_font_fragment, null);
            dialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.dialog_font_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initFBReaderHelper();
        // bindEvents runs before refreshData, so the setProgress in setFontSize already reaches
        // the seek bar listener. It passes the bar's value to setFontSize whenever that differs
        // from the bar's current value.
        bindEvents();
        refreshData();
    }

    private void initFBReaderHelper() {
        fbReaderHelper = new FBReaderHelper(getActivity());
        // Reruns refreshData when the binding callback fires, so the tiles and the bar are redrawn
        // from the helper's values at that point.
        fbReaderHelper.bindToService(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        setEffects(fbReaderHelper.getSlideAnim());
        setFontSize();
    }

    private void setFontSize() {
        // The font size maps one to one onto the bar's progress, so the layout's max for the bar
        // limits the sizes it can show; SeekBar clamps values outside its range.
        fontSizeBar.setProgress(fbReaderHelper.getFontSize());
    }

    /**
     * Paints exactly one tile as selected: it gets the bg_slide_effs background, its _selected
     * icon and the item_chapter_current text colour. The other two get the unselected background,
     * the plain icon and v3_color_ff282828 text. Any value other than none, slide or curl, null
     * included, leaves all three tiles as they were.
     */
    private void setEffects(Animation animation) {
        if (animation == ZLViewEnums.Animation.none) {
            itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real));
            tvTurnPageReal.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
            itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide));
            tvTurnPageSlide.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
            itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
            ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none_selected));
            tvTurnPageNone.setTextColor(getResources().getColor(R.color.item_chapter_current));
        } else if (animation == ZLViewEnums.Animation.slide) {
            itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real));
            tvTurnPageReal.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
            itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
            ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide_selected));
            tvTurnPageSlide.setTextColor(getResources().getColor(R.color.item_chapter_current));
            itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none));
            tvTurnPageNone.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
        } else if (animation == ZLViewEnums.Animation.curl) {
            itemTurnPageReal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs));
            ivTurnPageReal.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_real_selected));
            tvTurnPageReal.setTextColor(getResources().getColor(R.color.item_chapter_current));
            itemTurnPageSlide.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageSlide.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_slide));
            tvTurnPageSlide.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
            itemTurnPageNone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_slide_effs_unselected));
            ivTurnPageNone.setImageDrawable(getResources().getDrawable(R.drawable.icon_turn_page_none));
            tvTurnPageNone.setTextColor(getResources().getColor(R.color.v3_color_ff282828));
        }
    }

    private void bindEvents() {
        itemTurnPageReal.setOnClickListener(this);
        itemTurnPageSlide.setOnClickListener(this);
        itemTurnPageNone.setOnClickListener(this);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags and for programmatic setProgress alike, since fromUser is not
            // checked, so each step during a drag applies a new font size at once.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 设置字体大小
                fbReaderHelper.setFontSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initViews(View view) {
        itemTurnPageReal = view.findViewById(R.id.item_turn_page_real);
        ivTurnPageReal = view.findViewById(R.id.iv_turn_page_real);
        tvTurnPageReal = view.findViewById(R.id.tv_turn_page_real);
        itemTurnPageSlide = view.findViewById(R.id.item_turn_page_slide);
        ivTurnPageSlide = view.findViewById(R.id.iv_turn_page_slide);
        tvTurnPageSlide = view.findViewById(R.id.tv_turn_page_slide);
        itemTurnPageNone = view.findViewById(R.id.item_turn_page_none);
        ivTurnPageNone = view.findViewById(R.id.iv_turn_page_none);
        tvTurnPageNone = view.findViewById(R.id.tv_turn_page_none);
        fontSizeBar = view.findViewById(R.id.font_progress_bar);
    }

    @Override
    public void onClick(View v) {
        // The current animation is read before dispatch so that setAnimation can ignore a click on
        // the tile that is already selected.
        Animation currSlideAnim = fbReaderHelper.getSlideAnim();
        if (v.getId() == R.id.item_turn_page_real) {
            setAnimation(currSlideAnim, ZLViewEnums.Animation.curl);
        } else if (v.getId() == R.id.item_turn_page_slide) {
            setAnimation(currSlideAnim, ZLViewEnums.Animation.slide);
        } else if (v.getId() == R.id.item_turn_page_none) {
            setAnimation(currSlideAnim, ZLViewEnums.Animation.none);
        }
    }

    /**
     * An equal value returns early, so neither setSlideAnim nor setEffects runs. Otherwise the
     * tiles are repainted from changeSlideAnim itself rather than from a fresh read of the helper.
     */
    private void setAnimation(Animation currSlideAnim, Animation changeSlideAnim) {
        if (currSlideAnim == changeSlideAnim) {
            return;
        }
        fbReaderHelper.setSlideAnim(changeSlideAnim);
        setEffects(changeSlideAnim);
    }


}
