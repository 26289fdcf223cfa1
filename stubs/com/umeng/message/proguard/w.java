/*
 * Stand-in for an obfuscated internal of the umeng push SDK that the app reads: the badge and
 * notification-status store. It holds the last badge number set through PushAgent.setBadgeNum;
 * since this stand-in never shows a notification, no notification status exists (a(msgId) is null).
 */
package com.umeng.message.proguard;

public final class w {

    private static final w INSTANCE = new w();

    private volatile int badge;

    private w() {
    }

    public static w a() {
        return INSTANCE;
    }

    /** The current badge number. */
    public int c() {
        return badge;
    }

    /** Records the badge number. */
    public void b(int number) {
        badge = number;
    }

    /** The notification status of a message, or null when none was shown. */
    public ac a(String msgId) {
        return null;
    }
}
