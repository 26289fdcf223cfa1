/*
 * Stand-in for the ijkplayer sample app's RecentMediaStorage (tv.danmaku.ijk.media.example, not
 * served here). Remembers recently played URLs, newest first (at most 50, no duplicates), in the
 * app's SharedPreferences, written off the main thread. Left out: the sample's content provider.
 */
package tv.danmaku.ijk.media.example.content;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class RecentMediaStorage {

    private static final String PREFS = "ijk_recent_media";
    private static final String KEY_URLS = "urls";
    private static final int MAX_ENTRIES = 50;

    private final Context appContext;

    public RecentMediaStorage(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void saveUrlAsync(final String url) {
        new Thread(() -> saveUrl(url), "RecentMediaStorage").start();
    }

    private void saveUrl(String url) {
        synchronized (RecentMediaStorage.class) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            JSONArray old;
            try {
                old = new JSONArray(prefs.getString(KEY_URLS, "[]"));
            } catch (Exception e) {
                old = new JSONArray();
            }
            JSONArray urls = new JSONArray();
            urls.put(url);
            for (int i = 0; i < old.length() && urls.length() < MAX_ENTRIES; i++) {
                String item = old.optString(i, null);
                if (item != null && !item.equals(url)) {
                    urls.put(item);
                }
            }
            prefs.edit().putString(KEY_URLS, urls.toString()).apply();
        }
    }
}
