/*
 * Shows a popup with a fixed tips message whose last part is emphasised, plus a close button and
 * an action button that opens the web page provided by OpenEditionService. The constructor styles
 * the text and registers a dismiss listener that clears TaoCanRequestHelper.mOpenTaoCanTipsDialog.
 * onCreateContentView inflates dialog_free_package_main and injects the annotated views that the
 * constructor then writes to.
 */
package com.cm.sjy.ui.openedition.taocan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.ui.openedition.service.TaoCanRequestHelper;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class OpenTaoCanTipsDialog extends BasePopupWindow {

    @ViewInject(R.id.action_btn_layout_text)
    TextView action_btn_layout_text;

    @ViewInject(wspeer.R.id.content)
    TextView content;

    public OpenTaoCanTipsDialog(Context context) {
        // The injected TextViews are used right after this call, so the inflation and injection in
        // onCreateContentView must already have run inside super(context).
        super(context);
        // Outside taps and the back key cannot close the popup; only the close button dismisses
        // it.
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        String mContentStr = MethodUtils.getString(R.string.package_dialog_open_tips_content);
        SpannableStringBuilder mSpanStrBuilder = new SpannableStringBuilder(mContentStr);

        // The highlight starts where the hint string first appears in the content and runs to the
        // end. If the hint is absent, start is -1 and setSpan throws IndexOutOfBoundsException.
        int start = mContentStr.indexOf(MethodUtils.getString(R.string.package_dialog_open_tips_content_hint));
        int end = mContentStr.length();
        // For example, with a 30-character message whose hint starts at index 18, both spans cover
        // characters 18 to 29.
        mSpanStrBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSpanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6E3F24")), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod lets clickable spans in the text respond to touch, and the
        // transparent highlight set below keeps a tapped span from being tinted.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(mSpanStrBuilder);
        content.setHighlightColor(Color.parseColor("#00000000"));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                TaoCanRequestHelper.mOpenTaoCanTipsDialog = null;
            }
        });

        // Replaces the label from the layout, which GiveFreePackageDialog also uses, with a fixed
        // string for this popup.
        action_btn_layout_text.setText("去开通");
    }

    @Override
    public View onCreateContentView() {
        View mView = createPopupById(R.layout.dialog_free_package_main);
        x.view().inject(this, mView);
        return mView;
    }


    @Event({R.id.free_package_dialog_close, R.id.action_btn_layout})
    private void onClick(View mView){
        if (ViewClickUtil.isFastDoubleClick(mView.getId())) {
            return;
        }
        if (mView.getId() == R.id.free_package_dialog_close) {
            dismiss();
        } else if (mView.getId() == R.id.action_btn_layout) {
            // The popup stays open after the web page is launched.
            OpenEditionService.getInstance().toWebPage(getContext());
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }
}
