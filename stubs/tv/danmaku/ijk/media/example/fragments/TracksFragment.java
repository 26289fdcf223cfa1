/*
 * Stand-in for the ijkplayer sample app's TracksFragment (tv.danmaku.ijk.media.example.fragments,
 * not served here): only its ITrackHolder interface, which the app's player activity implements.
 * Left out: the track-list fragment UI itself (the app never shows it).
 */
package tv.danmaku.ijk.media.example.fragments;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class TracksFragment {

    private TracksFragment() {
    }

    public interface ITrackHolder {
        ITrackInfo[] getTrackInfo();

        void selectTrack(int stream);

        void deselectTrack(int stream);

        int getSelectedTrack(int trackType);
    }
}
