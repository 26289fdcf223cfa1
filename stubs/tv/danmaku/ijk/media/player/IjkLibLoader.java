/*
 * Stand-in for ijkplayer's native library loader hook (tv.danmaku.ijk.media.player, not served
 * here). The pure-Java IjkMediaPlayer loads no native library, so nothing calls it.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
