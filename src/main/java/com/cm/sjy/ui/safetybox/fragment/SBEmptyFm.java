/*
 * Entry page shown before the safety box is opened. Each time initView runs, it asks its presenter
 * to query the server. The reply comes back in satetyBoxIsOpen, which moves on to
 * SBPassWordFm.newInstance(3) when a safety box code already exists. Tapping the entry image is
 * debounced and logged as an analytics event. The tap then hands control to a SendSmsCodeLogic
 * bound to this fragment by calling checkUser, and that logic is unregistered in onDestroy.
 */
package com.cm.sjy.ui.safetybox.fragment;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.safetybox.SBCon;
import com.cm.sjy.ui.safetybox.logic.SendSmsCodeLogic;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;

public class SBEmptyFm extends BackFragment implements SBCon.EmptyView {
    SendSmsCodeLogic sendSmsCodeLogic;
    protected SBCon.EmptyPresenter presenter;

    public SBEmptyFm() {
    }

    /**
     * The presenter is attached here; a fragment built through the no-arg constructor, such as one
     * recreated by the system, gets its presenter in initView.
     */
    public static SBEmptyFm newInstance() {

        Bundle args = new Bundle();

        SBEmptyFm fragment = new SBEmptyFm();
        fragment.setPresenter(new SBEmptyFmPresenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.SB_page);
        if (presenter == null) {
            setPresenter(new SBEmptyFmPresenter(this));
        }
        // The query is asynchronous; the result only reaches this fragment later, through
        // satetyBoxIsOpen.
        presenter.checkHasUsedInNet();

    }

    @Override
    public void satetyBoxIsOpen(Boolean data) {
        // The Boolean is unboxed here, so a null would throw; a false value simply leaves the user
        // on this page.
        if (data) {
            start(SBPassWordFm.newInstance(3));
        }
    }

    @Override
    public void setPresenter(SBCon.EmptyPresenter presenter) {
        this.presenter = presenter;
    }

    @Event(R.id.iv_go_in_safety)
    private void onClick(View view) {
        // Taps that arrive within ViewClickUtil's double-click window are dropped, so checkUser is
        // not started twice.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_323_1");

        // Created on the first tap and reused afterwards, so onDestroy has a single instance to
        // unregister.
        if (sendSmsCodeLogic == null) {
            sendSmsCodeLogic = new SendSmsCodeLogic(this, 0);
        }

        sendSmsCodeLogic.checkUser();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when the entry image was never tapped, and then there is nothing to
        // unregister.
        if (sendSmsCodeLogic != null) {
            sendSmsCodeLogic.unregister();
        }
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_safety_not_open;
    }
}
