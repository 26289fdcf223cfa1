/*
 * Receives broadcasts from an office app and reacts by action string. Only the save action passes
 * data on: it posts the saved file's path as a sticky EventBus event, so a subscriber that
 * registers later still receives the most recent one. The close, home-key and back-key actions are
 * only logged, and any other action is ignored.
 */
package wps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import wps.event.SaveFileEvent;

public class WpsOfficeBroadCastReciver extends BroadcastReceiver {

    private String tag = WpsOfficeBroadCastReciver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // A switch on a null String throws NullPointerException, so a broadcast with no action
        // must return before it reaches the switch.
        if (intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case "cn.wps.moffice.file.save":
                /**
                 * 只有保存文件的广播才携带这个参数 代表保存文件的路径
                 */
                String path = bundle.getString("SavePath");
                Log.i(tag, "cn.wps.moffice.file.save" + ", save_path=" + path);
                // Sticky posting keeps this event stored after delivery until a newer
                // SaveFileEvent replaces it.
                EventBus.getDefault().postSticky(new SaveFileEvent(path));
                break;
            case "cn.wps.moffice.file.close":
                Log.i(tag, "cn.wps.moffice.file.close");
                break;
            case "com.kingsoft.writer.home.key.down":
                Log.i(tag, "com.kingsoft.writer.home.key.down");
                break;
            case "com.kingsoft.writer.back.key.down":
                Log.i(tag, "com.kingsoft.writer.back.key.down");
                break;
            default:
                break;
        }

    }
}
