/*
 * Opens VideoActivity the way the app does, through intentToVideo from a plain caller activity,
 * and also from other apps' VIEW and SEND intents. ShadowMediaPlayer is given 60 s media info only
 * for the sources set up here; the one path without it is expected not to play. Tests cover a
 * plain local play, the first-use guide that holds playback, the metered-network prompt for a
 * device URL, the error dialog after 30 s of a failing source, and the manifest filters that route
 * outside intents here.
 */
package com.cm.sjy.ui.ikj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** Play a video (local, device URL, or handed over by another app) in VideoActivity; metered-network prompt; play error dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private static final String LOCAL = "/sdcard/Movies/holiday.mp4";

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private VideoActivity open(String path, boolean firstUse) {
        // The first_use preference decides whether the guide dialog appears before playback.
        SPUtils.getInstance().put("first_use", firstUse);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivity.intentToVideo(caller, path, "Holiday", 60L);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        // Waits for playback but ignores the outcome, so tests that expect no playback can still
        // use this helper.
        Session.waitFor(() -> false == video.isFinishing() && videoView(video).isPlaying());
        return video;
    }

    private static IjkVideoView videoView(Activity a) {
        return a.findViewById(R.id.video_view);
    }

    @Test
    public void aLocalVideoStartsPlayingWithItsTitle() {
        VideoActivity video = open(LOCAL, false);
        assertTrue(videoView(video).isPlaying());
        assertEquals("Holiday", ((TextView) video.findViewById(R.id.txt_title)).getText().toString());
        // The metered-network layout stays hidden for a local path.
        assertEquals(View.GONE, video.findViewById(R.id.layout_is_wap).getVisibility());
    }

    @Test
    public void firstUseShowsTheGuideAndPreparesOnlyAfterItIsTapped() {
        VideoActivity video = open(LOCAL, true);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide);
        // The guide holds playback until it is tapped.
        assertFalse(videoView(video).isPlaying());
        Screen.press(guide.findViewById(R.id.rl_root));
        assertTrue(Session.waitFor(() -> !guide.isShowing()));
        // Tapping the guide clears first_use, so the guide shows once.
        assertFalse(SPUtils.getInstance().getBoolean("first_use", true));
    }

    @Test
    public void aDeviceUrlOnMobileDataWaitsForConsent() {
        // Robolectric's default network is mobile data only: the app's "wap" (metered) case.
        String url = "http://127.0.0.1:1/file/holiday.mp4";
        // The device URL needs its own media info, keyed by the same string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        assertTrue(WorkApp.isWapNetWork());
        VideoActivity video = open(url, false);
        // On a metered network the prompt layout shows and playback waits.
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_is_wap).getVisibility());
        assertFalse(videoView(video).isPlaying());
        Screen.press(video.findViewById(R.id.txt_wap_to_play));
        // Tapping the play button in the prompt hides it.
        assertEquals(View.GONE, video.findViewById(R.id.layout_is_wap).getVisibility());
    }

    @Test
    public void aSourceThatFailsShowsTheRetryDialogAfterThirtySeconds() {
        // The chosen device's owner name is filled into the error message checked below.
        Session.device("dev1").setDeviceOwnerName("Alice");
        VideoActivity video = open("/sdcard/Movies/broken.mp4", false);
        assertFalse(videoView(video).isPlaying());
        // Advances the main looper 31 s, just past the 30 s before the retry dialog appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ijkplayer_error_dialog_content, "Alice"),
                ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        // The dialog's btn_no_update button closes the player.
        Screen.press(dialog.findViewById(R.id.btn_no_update));
        assertTrue(video.isFinishing());
    }

    @Test
    public void anotherAppsViewIntentPlaysItsVideo() {
        SPUtils.getInstance().put("first_use", false);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse("file://" + LOCAL), "video/mp4");
        // Resolves the implicit intent through the manifest to prove VideoActivity accepts it.
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(VideoActivity.class.getName(), info.activityInfo.name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + LOCAL), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // setClassName pins the resolved activity, so the same intent with its data builds it.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, view.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name)).setup().get();
        assertTrue(Session.waitFor(() -> videoView(video).isPlaying()));
    }

    @Test
    public void anotherAppsSharedVideoPlays() {
        SPUtils.getInstance().put("first_use", false);
        android.net.Uri stream = android.net.Uri.parse("content://media/external/video/media/7");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, stream);
        // offered in the share sheet next to the upload page (ExtraShareMainActivity)
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> VideoActivity.class.getName().equals(r.activityInfo.name)));
        // Content URIs are keyed through the DataSource overload that takes a context.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), stream), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, send.setClass(RuntimeEnvironment.getApplication(), VideoActivity.class)).setup().get();
        assertTrue(Session.waitFor(() -> videoView(video).isPlaying()));
    }
}
