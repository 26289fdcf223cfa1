/*
 * Entry activity for sharing files into the app: callers launch it with a path list under
 * "showFile", and initFragments hands that list to ExtraShareMainFragment as the root. When the
 * system launches it with ACTION_SEND or ACTION_SEND_MULTIPLE, it relaunches SplashActivity with
 * the same action, extras and front flag, then finishes itself. A sticky ReloadExtraShareEvent
 * rebuilds the root fragment from the same intent extras.
 */
package com.cm.sjy.ui.extrashare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.weixiangji.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtraShareMainActivity extends V3AppActivity{

    /**
     * Wraps the single path in a one-element list, so both entry points put the same extra type
     * under "showFile".
     */
    public static void startActivity(Context context, String filePath) {
        Intent intent = new Intent(context, ExtraShareMainActivity.class);
        ArrayList<String> files = new ArrayList<>();
        files.add(filePath);
        intent.putStringArrayListExtra("showFile", files);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, ArrayList<String> filePath) {
        Intent intent = new Intent(context, ExtraShareMainActivity.class);
        Bundle  bundle=new Bundle();
        bundle.putStringArrayList("showFile", filePath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }



    @Override
    protected void initView() {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.null_anim,R.anim.null_anim);
        if (getIntent() != null && (Intent.ACTION_SEND.equals(getIntent().getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))
                ) {

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ACTIVITY_BROUGHT_TO_FRONT is copied only when the incoming intent had it;
            // CLEAR_TOP is always set.
            if((getIntent().getFlags()& Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                intent.setAction(Intent.ACTION_SEND);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            }
            // Extras are copied whole, so whatever the sharing app attached reaches
            // SplashActivity.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            context.startActivity(intent);
            finish();
        }



    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;

        // Passes null when there is no "showFile" extra; the fragment then reports an empty share
        // and finishes the activity.
        loadRootFragment(ExtraShareMainFragment.newInStance((bundle != null && bundle.containsKey("showFile")) ? bundle.getStringArrayList("showFile") : null));
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReloadExtraShareEvent(ReloadExtraShareEvent event) {
        // Removes the sticky event first so it is not delivered again on a later registration,
        // then swaps in a fresh root fragment.
        EventBus.getDefault().removeStickyEvent(ReloadExtraShareEvent.class);

        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        replaceLoadRootFragment(ExtraShareMainFragment.newInStance((bundle != null && bundle.containsKey("showFile")) ? bundle.getStringArrayList("showFile") : null));
    }

}
