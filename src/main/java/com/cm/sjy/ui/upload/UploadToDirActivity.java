/*
 * Activity that relies wholly on BaseSupportActivity; its initView hook adds no setup.
 */
package com.cm.sjy.ui.upload;

import com.cm.sjy.base.BaseSupportActivity;

public class UploadToDirActivity extends BaseSupportActivity {

    @Override
    protected void initView() {
    }
}
