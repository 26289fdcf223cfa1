/*
 * Empty result screen for a duplicate scan, shown without a transition animation. The toolbar back
 * action, the hardware back key and the in-layout back button all end in finishing the host
 * activity.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cm.sjy.base.BackFragment;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.xutils.view.annotation.Event;

public class RepeatFileProcessNoFileFM extends BackFragment {

    public static RepeatFileProcessNoFileFM newInstance() {
        Bundle args = new Bundle();
        RepeatFileProcessNoFileFM fragment = new RepeatFileProcessNoFileFM();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_repeate_file_process_empty;
    }

    @Override
    protected void backListener(View v) {
        // Finishes the whole host activity rather than popping this fragment.
        context.finish();
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to backListener; other keys go to the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A throwaway View is created only because backListener needs a View argument, which
            // it does not use.
            backListener(new View(context));
            return true;
        }
        return super.onKeyDownChild(keyCode, event);
    }

    @Event({R.id.btn_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                backListener(new View(context));
                break;
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置无动画
        return new DefaultNoAnimator();
    }
}
