/*
 * Hosts a NewMessageFragment as its root fragment and makes the Back key leave the fragment's edit
 * mode while editing is shown.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class NewMessageActivity extends BaseSupportActivity {

    NewMessageFragment fragment;
    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

         fragment = NewMessageFragment.newInstance();
        loadRootFragment(fragment);
    }

    @Override
    protected void initView() {
        // A CLOSE_PAGE extra set to true finishes the activity as soon as its view is set up.
        if (getIntent().getBooleanExtra("CLOSE_PAGE", false)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Relies on initFragments having set fragment. While editing, Back posts events that hide
        // the edit toolbar and exit edit status, and returns true so the activity stays open.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&fragment.isShowEdit()){
            EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
            EventBus.getDefault().post(new MenuExitEditStatusEvent());
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
