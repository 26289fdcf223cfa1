/*
 * Screen shown while automatic contact backup is off. Tapping the description view turns it on,
 * opens CBackUpSetFm through ContactMainActivity, then closes this screen; rapid repeat taps are
 * ignored.
 */
package com.cm.sjy.ui.backup.contact;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.ui.backup.BackUpTimeHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

public class CBackUpSetOpenFm extends BackFragment {

    public static CBackUpSetOpenFm newInstance() {
        Bundle args = new Bundle();
        CBackUpSetOpenFm fragment = new CBackUpSetOpenFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Event(value = {R.id.txt_des})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        BackUpTimeHelper.setAutoBackUpContact(true);
        ContactMainActivity.startActivity(context, CBackUpSetFm.class.getName());
        _mActivity.onBackPressed();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_cbackup_set_open;
    }
}
