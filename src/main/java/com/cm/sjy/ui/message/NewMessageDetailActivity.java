/*
 * Shows a single message either as a native note or as a web page. All three starters copy the
 * caller's bundle into the intent; two of them also set isMessage, and one adds
 * FLAG_ACTIVITY_NEW_TASK. initFragments uses that flag to choose the root fragment. Only the web
 * variant is kept in mWebFragment, so the back key can walk its history first.
 */
package com.cm.sjy.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.ui.webview.WebFragment;

public class NewMessageDetailActivity extends BaseSupportActivity {
    WebFragment mWebFragment;
    private boolean isMessage = false;

    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewMessageDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivityMessage(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewMessageDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("isMessage", true);
        context.startActivity(intent);
    }

    public static void startActivityMessageNewTask(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewMessageDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("isMessage", true);
        // Starting an activity from a non-Activity context, such as a service or receiver,
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        isMessage = getIntent().getBooleanExtra("isMessage", false);
        // With isMessage set, mWebFragment stays null and back-key handling falls through to the
        // default.
        if (isMessage) {
            loadRootFragment(NewNoteDetailFragment.newInstance(getIntent().getExtras()));
        } else {
            loadRootFragment(mWebFragment = NewMessageDetailContentFragment.newInstance(getIntent().getExtras()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebFragment != null) {
                // Back is consumed while the web page has history; otherwise the activity's normal
                // back handling runs.
                if (mWebFragment.canBack()) {
                    mWebFragment.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {

    }
}
