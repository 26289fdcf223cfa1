/*
 * Base for the razerdp popups: the library builds the content view from the layout id that a
 * subclass returns, and the one-argument constructor then calls initView.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

public abstract class CMBasePop extends BasePopupWindow {
    public CMBasePop(Activity context) {
        super(context);
        // Runs before subclass field initializers, so any field set in initView must have no
        // initializer of its own.
        initView();
    }

    public CMBasePop(Activity context, int w, int h) {
        super(context, w, h);
    }

    protected abstract void initView();

    protected abstract int getContentViewId();

    @Override
    public View onCreateContentView() {
        return createPopupById(getContentViewId());
    }

}
