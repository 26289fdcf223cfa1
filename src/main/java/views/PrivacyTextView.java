/*
 * Shows a consent line whose text comes from layout attributes, optionally with a checkbox, and
 * turns up to three configured phrases inside it into tappable links. init reads the styled
 * attributes, inflates the layout into this frame, sizes and colours the text, then builds a
 * SpannableStringBuilder. In it, setClickText adds one link span per phrase found, and
 * setFitstTextClick makes the first four characters toggle the checkbox. Phrase taps and checkbox
 * changes both go to the single OnPrivacyListener, which is read at event time, so it can be set
 * after construction.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.com.thridlibs.R;

public class PrivacyTextView extends FrameLayout {

    CheckBox checkBox;
    /**
     * Text size in pixels, resolved from the dimension resource in init.
     */
    int text_size;

    /**
     * Skips init, so no layout is inflated and checkBox stays null; the public checkbox methods
     * then do nothing or return false.
     */
    public PrivacyTextView(Context context) {
        super(context);
    }

    public PrivacyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PrivacyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PrivacyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context mContext, AttributeSet attrs) {

        View view = inflate(mContext, R.layout.include_v3_privacy_textview, this);

        @SuppressLint("Recycle") TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.V3_privacy_textview);

        // Each id defaults to 0 when its attribute is missing; page_privacy_main and both colours
        // are used without a check, so getString or getColor below throws
        // Resources.NotFoundException if they are left out.
        int privacy_main = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy_main, 0);
        int privacy1 = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy1, 0);
        int privacy1_html = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy1_html, 0);
        int privacy2 = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy2, 0);
        int privacy2_html = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy2_html, 0);
        int privacy3 = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy3, 0);
        int privacy3_html = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_privacy3_html, 0);
        int text_color1 = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_text_color1, 0);
        int text_color2 = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_text_color2, 0);
        boolean isCheckBox = typedArray.getBoolean(R.styleable.V3_privacy_textview_hasCheck, false);
        // Read as a resource id rather than a dimension, so the attribute must reference a dimen
        // resource; without it ts12 is used.
        int text_size = typedArray.getResourceId(R.styleable.V3_privacy_textview_page_text_size, R.dimen.ts12);

        this.text_size = getResources().getDimensionPixelSize(text_size);

        // Paddings default to dp32 and go only on the left and right of the inner row.
        int padding_left = mContext.getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.V3_privacy_textview_page_padding_left, R.dimen.dp32));
        int padding_right = mContext.getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.V3_privacy_textview_page_padding_right, R.dimen.dp32));

        ((LinearLayout) view.findViewById(R.id.privact_main)).setPadding(padding_left, 0, padding_right, 0);


        checkBox = view.findViewById(R.id.privact_checkbox);
        // With no checkbox, no change listener is set, and the first-four-character tap also does
        // nothing because it requires a visible checkbox.
        if (!isCheckBox) {
            checkBox.setVisibility(GONE);
        }else {
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) listener.onCheckBoxClick(isChecked);
            });
        }
        String privacy_text = getResources().getString(privacy_main);
        TextView privact_text = view.findViewById(R.id.privact_text);

        // PX because text_size is already in pixels; a scaled unit would convert it a second time.
        privact_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) this.text_size);
        privact_text.setTextColor(getResources().getColor(text_color1));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(privacy_text);

        // Each phrase gets its own span in the same builder; a phrase whose resource is 0 or that
        // does not occur in the main text adds nothing.
        setClickText(stringBuilder, privacy1, privacy1_html, text_color2, privacy_text);
        setClickText(stringBuilder, privacy2, privacy2_html, text_color2, privacy_text);
        setClickText(stringBuilder, privacy3, privacy3_html, text_color2, privacy_text);
        setFitstTextClick(stringBuilder, privacy_text);
        privact_text.setMovementMethod(LinkMovementMethod.getInstance());
        privact_text.setText(stringBuilder);
        // A fully transparent highlight hides the background that LinkMovementMethod draws on a
        // pressed span.
        privact_text.setHighlightColor(Color.parseColor("#00000000"));

    }

    /**
     * Links only the first occurrence of the phrase, found by indexOf; privacy_html is read only
     * when privacy is non-zero, and then it must be a valid string id.
     */
    private void setClickText(SpannableStringBuilder stringBuilder, int privacy, int privacy_html, int text_color2, String privacy_text) {

        if (privacy != 0) {

            String privacy_txt = this.getResources().getString(privacy);
            String privacy_h5 = this.getResources().getString(privacy_html);

            if (!privacy_text.contains(privacy_txt)) return;

            // For example, the phrase "Terms" at index 10 spans [10, 15).
            int spanStart = privacy_text.indexOf(privacy_txt);
            int spanEnd = privacy_txt.length() + spanStart;

            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Sends the phrase text and its paired string, both captured when the span is
                    // built.
                    if (listener != null) listener.onPrivacyClick(privacy_txt, privacy_h5);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(getResources().getColor(text_color2));// 可以选择性取消下划线
                    ds.setUnderlineText(false);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


    }

    /**
     * Texts shorter than four characters get no toggle span.
     */
    private void setFitstTextClick(SpannableStringBuilder stringBuilder, String privacy_text) {
        if (privacy_text == null || privacy_text.length() < 4) return;

        String spanText = privacy_text.substring(0, 4);

        // Always true, because spanText is a prefix, so spanStart is 0 and the span is [0, 4).
        if (!privacy_text.contains(spanText)) return;

        int spanStart = privacy_text.indexOf(spanText);
        int spanEnd = spanText.length() + spanStart;
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Disabling the checkbox through setEnable also stops the text from toggling it.
                if (checkBox.getVisibility() == View.VISIBLE && checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * CompoundButton calls its change listener only when the state actually changes, so
     * onCheckBoxClick fires here only on a real change, and only when hasCheck installed the
     * listener.
     */
    public void setCheckPrivacy(boolean isCheck) {
        if (checkBox != null) {
            checkBox.setChecked(isCheck);
        }
    }

    public boolean isCheckPrivacy() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    public void setEnable(boolean enable){
        if (checkBox != null) checkBox.setEnabled(enable);
    }

    OnPrivacyListener listener;

    public interface OnPrivacyListener {
        void onPrivacyClick(String privacy_txt, String privacy_html);

        void onCheckBoxClick(boolean isCheck);
    }

    public void setOnPrivacyListener(OnPrivacyListener listener) {
        this.listener = listener;
    }
}
