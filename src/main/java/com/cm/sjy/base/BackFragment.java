/*
 * Gives every subclass a back button by calling setBack right after the base toolbar setup.
 */
package com.cm.sjy.base;

import android.view.View;

/**获取标题头和返回按钮
 * 这一层只作为区分是类型处理
 */
public abstract class BackFragment extends BaseSupportFragment {

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        setBack();
    }
}
