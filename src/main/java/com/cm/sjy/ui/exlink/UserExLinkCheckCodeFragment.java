/*
 * Asks the user for the access code of a shared link before it is opened. The link's
 * ExLinkTokenModel arrives in the "DATA" argument set by newInstance, and its title is shown above
 * a code field limited to four characters. When the user taps access, the entered code is passed
 * to ExLinkHelper.getShareToken, and the hosting activity is finished only when that call reports
 * success.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UserExLinkCheckCodeFragment extends BackFragment {
    @ViewInject(R.id.exlink_title)
    TextView exlink_title;
    @ViewInject(R.id.et_code)
    NorEditText et_code;
    ExLinkTokenModel exLinkTokenModel;

    public UserExLinkCheckCodeFragment() {
    }

    public static UserExLinkCheckCodeFragment newInstance(ExLinkTokenModel data) {
        Bundle args = new Bundle();
        UserExLinkCheckCodeFragment fragment = new UserExLinkCheckCodeFragment();
        // The "DATA" key must match the one read back in initView.
        args.putSerializable("DATA", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.exlink_check_code_title);
        // getArguments() is expected to hold the bundle built by newInstance; the model and its
        // title are read from it without a null check.
        exLinkTokenModel = (ExLinkTokenModel) getArguments().getSerializable("DATA");
        exlink_title.setText(exLinkTokenModel.title);
        et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        MethodUtils.delayShowSoft(et_code);
    }

    @Event(R.id.exlink_access)
    private void onClick(View view) {
        // A repeated fast tap on the same view id is ignored, which avoids starting two token
        // requests.
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        // An empty code stops here with a hint toast, before any progress indicator or request is
        // started.
        if (StringUtils.isEmptyOrNull(et_code.getNorText())) {
            MethodUtils.showToast(context, R.string.exlink_check_code_hint);
            return;
        }
        PDialogUtil.startProgress(context);
        ExLinkHelper.instance().getShareToken(context, exLinkTokenModel, et_code.getNorText(), new ExLinkHelper.SuccessToExLinkRes() {
            @Override
            public void onResult(boolean success) {
                // On failure the fragment stays open, so the user can correct the code and try
                // again.
                if (success)
                    finishActivity();
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_user_exlink_checkcode;
    }
}
