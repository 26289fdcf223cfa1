/*
 * Toolbar-only fragment whose title and fake status bar flag travel in its arguments Bundle,
 * written by newInstance and read back in initView.
 */
package com.cm.sjy.base;

import android.os.Bundle;

import com.cm.weixiangji.R;

/** 简单封装带Toolbar的Fragment */

public class ToolbarFragment extends BackFragment {
    public static ToolbarFragment newInstance(String title, boolean fakeBarHasWhiteBg) {
        Bundle args = new Bundle();
        // The keys "DATA" and "boolean" must match the ones initView reads.
        args.putString("DATA",title);
        args.putBoolean("boolean",fakeBarHasWhiteBg);
        ToolbarFragment f = new ToolbarFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initView() {
        setTitle(getArguments().getString("DATA"));
        setFakeBarVisible(getArguments().getBoolean("boolean"));
    }

    @Override
    protected int getContentView() {
        return R.layout.toolbar_fake_statusbar;
    }
}
