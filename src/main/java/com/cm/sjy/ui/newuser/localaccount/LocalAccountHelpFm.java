/*
 * Shows local-account help in one of two layouts, chosen by the status argument. PWD_TO_HELP shows
 * the password help layout and title. Any other status records through LocalLoginHelper that help
 * was shown, then highlights hint phrases inside the two help paragraphs. The back button pops
 * when the status is LOGIN_TO_HELP and opens device search when it is OTHER_TO_HELP. Other
 * statuses get no action from this handler.
 */
package com.cm.sjy.ui.newuser.localaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

public class LocalAccountHelpFm extends BackFragment {

    /**
     * Status codes stored under "DATA"; they pick the layout and the back behaviour.
     */
    public static final int OTHER_TO_HELP = 0;
    public static final int LOGIN_TO_HELP = 1;
    public static final int PWD_TO_HELP = 2;

    public static LocalAccountHelpFm newInstance(int status) {
        LocalAccountHelpFm fragment = new LocalAccountHelpFm();
        Bundle args = new Bundle();
        args.putInt("DATA", status);
        fragment.setArguments(args);
        return fragment;
    }

    //1-从登录进来--back，0-其他
    public int getStatus() {
        // A missing "DATA" entry reads as LOGIN_TO_HELP, so back pops.
        return getArguments().getInt("DATA", LOGIN_TO_HELP);
    }

    @Override
    protected int getContentView() {
        return getStatus() == PWD_TO_HELP ? R.layout.fragment_local_account_help_pwd
                : R.layout.fragment_local_account_help;
    }


    @Override
    protected void initView() {

        if (getStatus() == PWD_TO_HELP) {
            setV3CenterTitle(R.string.loacl_help_pwd_title);
        } else {
            // Marks help as shown in LocalLoginHelper, the helper LocalAccountActivity checks
            // before routing here.
            LocalLoginHelper.getInstance().setLocalLoginHelpIsShow();
            setV3CenterTitle(R.string.loacl_account_title);
            TextView loacl_help_1_content = (TextView) getmRootView().findViewById(R.id.loacl_help_1_content);
            TextView loacl_help_2_content = (TextView) getmRootView().findViewById(R.id.loacl_help_2_content);
            setHelpContentColor(loacl_help_1_content, R.string.loacl_help_1_content_hint);
            setHelpContentColor(loacl_help_2_content, R.string.loacl_help_2_content_hint1, R.string.loacl_help_2_content_hint2);

        }
    }


    // 高亮帮助内容中的提示文字
    private void setHelpContentColor(TextView textView, int... paramies) {
        // Each resource string is found at its first match in the current text, and that span is
        // coloured. For example, a hint of length 6 found at index 10 covers 10 to 16.
        String oldString = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(oldString);
        for (int i = 0; i < paramies.length; i++) {
            String hightlightString = MethodUtils.getString(paramies[i]);
            int indx = oldString.indexOf(hightlightString);
            int endIndx = indx + hightlightString.length();
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#282828"));
            builder.setSpan(span, indx, endIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The link movement method makes any clickable spans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView.setText(builder);
        // A fully transparent highlight colour means a tap leaves no visible highlight.
        textView.setHighlightColor(Color.parseColor("#00000000"));
    }

    @Event(R.id.toolbar_back)
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        // The status is read again from the arguments on each tap.
        if (getStatus() == LOGIN_TO_HELP) {
            pop();
        } else if (getStatus() == OTHER_TO_HELP) {
            start(LocalUdpSearchDeviceFm.newInstance());
        }
    }


}
