/*
 * Base presenter holding the host activity and a view. canUseView is true only while the activity
 * is set and neither destroyed nor finishing, and the view is non-null.
 */
package com.cm.sjy.base.v3;

import android.app.Activity;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;

public class V3BasePresenter<View extends BaseView> implements BasePresenter {

    //appActivity
    protected Activity mActivity;

    protected View mView;

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void start() {

    }

    protected boolean canUseView() {
        return mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing() && mView != null;
    }
}
