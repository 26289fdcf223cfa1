/*
 * Hosts the BT download screens. The one-argument startActivity opens the tabbed
 * BtMainContentFragment. The overload that takes a BtTaskBean also stores it under "DATA" and sets
 * "toQueue", which makes initFragments load BtQueueDetailContentFragment with those extras
 * instead. A back press while the main fragment's edit toolbar is showing is used to leave edit
 * mode.
 */
package com.cm.sjy.ui.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class BtMainActivity extends BaseSupportActivity {
    /**
     * Set only when the tabbed fragment is loaded. In the queue case it stays null, so onKeyDown
     * passes every key to the superclass.
     */
    BtMainContentFragment fragment;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BtMainActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, BtTaskBean bean) {
        Intent intent = new Intent(context, BtMainActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("DATA", bean);
        intent.putExtras(b);
        intent.putExtra("toQueue", true);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        if (getIntent().getBooleanExtra("toQueue", false)) {
            loadRootFragment(BtQueueDetailContentFragment.newInstance(getIntent().getExtras()));
        } else {
            loadRootFragment(fragment = BtMainContentFragment.newInstance());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment.isShowEdit()) {
                // BtMainContentFragment handles MenuExitEditStatusEvent by calling
                // enterEdit(false). Returning true stops this back press from closing the
                // activity.
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
