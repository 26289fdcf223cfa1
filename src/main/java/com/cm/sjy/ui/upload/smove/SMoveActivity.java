/*
 * Activity for moving and copying files, whose initView hook adds no setup.
 */
package com.cm.sjy.ui.upload.smove;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * 文件移动,复制Activity
 */
public class SMoveActivity extends BaseSupportActivity {

    @Override
    protected void initView() {
    }

}
