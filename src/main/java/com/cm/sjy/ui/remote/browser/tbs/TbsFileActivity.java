/*
 * Opens a screen whose only content is the TBS file fragment, and passes it the path the activity
 * was started with.
 */
package com.cm.sjy.ui.remote.browser.tbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

/**
 * 腾讯内核打开文件Activity
 */
public class TbsFileActivity extends BaseSupportActivity {

    @Override
    protected void initView() {
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        TbsFileFragment tbsFileFragment = TbsFileFragment.newInstance(getIntent().getStringExtra("filePath"));
        loadRootFragment(tbsFileFragment);
    }

    /**
     * Stores the path under the same "filePath" key that initFragments reads back.
     */
    public static void show(Context mContext, String filePath) {
        Intent intent = new Intent(mContext, TbsFileActivity.class);
        intent.putExtra("filePath", filePath);
        mContext.startActivity(intent);
    }

}
