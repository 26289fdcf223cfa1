/*
 * Tells one listener about screen-on, screen-off and unlock broadcasts through a receiver
 * registered at run time on the given context. begin registers only once and may be called again
 * to swap the listener. end unregisters and drops the listener, so callbacks stop until begin is
 * called again.
 */
package com.cm.sjy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕开关与解锁: tells the listener when the screen goes on or off and when the user unlocks.
 */
public class LockScreenUtils {

    private final Context context;
    private ScreenStateListener listener;
    /**
     * Guards against a second registration, and against unregistering a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that is still queued after end finds a null listener and is ignored.
            if (listener == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    listener.onScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    listener.onScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    listener.onUserPresent();
                    break;
                default:
                    break;
            }
        }
    };

    public LockScreenUtils(Context context) {
        this.context = context;
    }

    /**
     * Starts telling the listener.
     */
    public void begin(ScreenStateListener listener) {
        // The listener is set before the check, so a repeat call replaces it without registering
        // again.
        this.listener = listener;
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * Stops telling the listener.
     */
    public void end() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        listener = null;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
