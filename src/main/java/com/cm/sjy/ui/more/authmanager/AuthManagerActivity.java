/*
 * Hosts the auth-manager screen. It keeps the root AuthManagerContentFragment so that the back key
 * can first leave edit mode while the edit toolbar is showing.
 */
package com.cm.sjy.ui.more.authmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class AuthManagerActivity extends V3AppActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AuthManagerActivity.class);
        context.startActivity(intent);
    }

    AuthManagerContentFragment fragment;

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(fragment = AuthManagerContentFragment.newInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing posts events that hide the edit toolbar and exit edit status, and it
        // consumes the key so the screen stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (fragment.isShowEdit()) {
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
