package com.cm.sjy.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏页面 (file browser): no status bar, the content reaches the top edge of the screen.
 */
public abstract class FullScreenActivity extends BaseSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
