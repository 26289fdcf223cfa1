/*
 * Shows a just-created link: newInstance stores the CMExLink in the arguments under "DATA", and
 * initView reads it back to fill the title and URL views, so the fragment has to be built through
 * newInstance. On devices where CMDeviceUtils.isCMP() holds, a missing package state or one with
 * no days left brings up a dialog that can open the package web page. Both buttons hand the stored
 * link to ExLinkHelper.shareAction, and back finishes the hosting activity.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.openedition.service.OpenDevicePackageStateResp;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ExLinkCreateSuccessFragment extends BaseSupportFragment {
    CMExLink cmExLink;

    public static ExLinkCreateSuccessFragment newInstance(CMExLink cmExLink) {
        ExLinkCreateSuccessFragment fragment = new ExLinkCreateSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", cmExLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolbar(View mInflaterView) {
        super.initToolbar(mInflaterView);
        setBack();
    }


    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    /**
     * Back closes the whole hosting activity through finishActivity, since checkActionInBack
     * returns true.
     */
    @Override
    protected void actionInBack() {
        finishActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_exlink_create_success;
    }

    @ViewInject(R.id.exlink_title)
    TextView exlink_title;

    @ViewInject(R.id.exlink_url)
    TextView exlink_url;

    @Override
    protected void initView() {
        // Depends on the Bundle written by newInstance; without it getArguments() returns null.
        cmExLink = (CMExLink) getArguments().getSerializable("DATA");
        exlink_title.setText(cmExLink.name);
        exlink_url.setText(cmExLink.exterurl);
        boolean isPackageEnd = false;
        if (CMDeviceUtils.isCMP()) {
            OpenDevicePackageStateResp openDevicePackageStateResp = OpenEditionService.getInstance().getPackageState();
            // A null response counts as ended, as does getDay() of 0 or less: 0 days gives true
            // and 3 gives false. Off CMP devices the flag stays false and no dialog shows.
            isPackageEnd = (openDevicePackageStateResp == null || openDevicePackageStateResp.getDay() <= 0);
        }
        if (isPackageEnd)
            new ConfirmDialog(context, "", getStr(R.string.exlink_create_success_cmp_tips), getStr(R.string.more_taocan_btn_to_open), getStr(R.string.i_konw), new UpdateData() {
                @Override
                public void update() {
                    // The web page opens only when LocalLoginHelper allows the web action for this
                    // context.
                    if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                        OpenEditionService.getInstance().toWebPage(getContext());
                    }
                }

                @Override
                public void cancel() {

                }
            }).show();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Event({R.id.btn, R.id.copy})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        // btn maps to position 0, a WeChat web share, and copy maps to 1, which copies the
        // formatted text.
        ExLinkHelper.instance().shareAction(context, view.getId() == R.id.btn ? 0 : 1, cmExLink.name, cmExLink.exterurl, cmExLink.extracode);
    }
}
