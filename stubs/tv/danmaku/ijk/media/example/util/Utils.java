/*
 * Stand-in for the ijkplayer sample app's Utils (tv.danmaku.ijk.media.example.util, not served
 * here): keeps the Application the sample's helpers work with.
 */
package tv.danmaku.ijk.media.example.util;

import android.app.Application;

public final class Utils {

    private static Application application;

    private Utils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
