/*
 * Hosts the screen for handling deduplication results. startActivityNoFile sets the "boolean"
 * extra, so initFragments loads RepeatFileProcessNoFileFM; the plain startActivity leaves it
 * unset, and RepeatFileDealContentFragment is loaded instead.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;

/**
 * 处理去重文件页面
 */
public class RepeatFileDealActivity extends BaseSupportActivity  {

    public static void startActivity(Context fromContext) {
        Intent intent = new Intent(fromContext, RepeatFileDealActivity.class);
        fromContext.startActivity(intent);
    }

    public static void startActivityNoFile(Context fromContext) {
        Intent intent = new Intent(fromContext, RepeatFileDealActivity.class);
        intent.putExtra("boolean",true);
        fromContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Each time this view is built, the shared key REPEAT_FILE_STATE is written back to false.
        WorkApp.getShare().put("REPEAT_FILE_STATE", false);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        if (getIntent().getBooleanExtra("boolean",false)) {
            loadRootFragment(RepeatFileProcessNoFileFM.newInstance());
        }else {
            loadRootFragment(RepeatFileDealContentFragment.newInstance());
        }
    }
}
