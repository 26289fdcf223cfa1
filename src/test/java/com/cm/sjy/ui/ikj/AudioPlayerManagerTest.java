/*
 * Plays device songs through AudioPlayerManager, with MusicPlayerActivity as the screen and
 * AudioServiceNew as the bound service. setUp rebuilds the manager singleton, makes every media
 * source a 3 s track, and registers a real service instance so that a bind from the app reaches
 * it. The helper play mimics a tap on a song: the manager starts the activity, and the test builds
 * it from the recorded intent. Tests check queue moves, pause and resume, list and single looping,
 * replay after a stop, and that no platform player is created while the device's connection is
 * reset.
 */
package com.cm.sjy.ui.ikj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.NoWebRtc;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import cc.cume.music.activity.MusicPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Play device music in MusicPlayerActivity through AudioServiceNew: queue, next, play modes (device online through the cloud relay, or not reachable). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoWebRtc.class, instrumentedPackages = "org.webrtc")
public class AudioPlayerManagerTest {

    private Application app;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        // Clearing the static instance field through reflection makes getInstance below build a
        // new manager for this test.
        java.lang.reflect.Field instance = AudioPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the player of an earlier test of this class
        AudioPlayerManager.getInstance().init(app); // as the start-up work does once storage is granted
        // every song is a 3 s track to the platform player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioServiceNew service = Robolectric.setupService(AudioServiceNew.class);
        // bindService for AudioServiceNew now hands back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioServiceNew.class), service.onBind(null));
    }

    private static void deviceOnline() throws Exception {
        FakeServer cloud = FakeServer.cloud();
        Session.remoteDevice(cloud, "dev1", "SN1");
        // Registers dev1 as a remote device behind the cloud fake and requires it to be online
        // before any song is played.
        assertTrue(Session.online(cloud));
    }

    private static BaseFileItem song(int id, String name) {
        BaseFileItem item = new BaseFileItem();
        item.id = id;
        item.name = name;
        item.isFile = true;
        item.mime_type = "audio/mpeg";
        item.filePath = "/music/" + name;
        return item;
    }

    /** As a tap on a song in a device file list does (BaseFileFragment.onItemClick). */
    private MusicPlayerActivity play(List<AbsFileItem> songs, int index) {
        AudioPlayerManager.getInstance().startMusicPlayer(songs, songs.get(index));
        // The manager starts the player activity itself; the test reads that intent and builds the
        // activity from it, so its extras are what the app sent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MusicPlayerActivity.class, started).setup().get();
    }

    private static String title(MusicPlayerActivity a) {
        return ((TextView) a.findViewById(R.id.tv_music_title)).getText().toString();
    }

    @Test
    public void playsTheTappedSongAndMovesThroughTheQueue() throws Exception {
        deviceOnline();
        List<AbsFileItem> songs = new ArrayList<>();
        songs.add(song(1, "a.mp3"));
        songs.add(song(2, "b.mp3"));
        MusicPlayerActivity player = play(songs, 0);
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        assertTrue(Session.waitFor(manager::isStart));
        assertEquals("a.mp3", title(player));

        Screen.press(player.findViewById(R.id.iv_music_next));
        // Pressing next moves from index 0 to 1 and keeps playing.
        assertTrue(Session.waitFor(() -> manager.currentIndex() == 1 && manager.isStart()));
        assertEquals("b.mp3", title(player));

        Screen.press(player.findViewById(R.id.iv_music_control));
        // The control button toggles at once, so no wait is needed between pause and resume.
        assertFalse(manager.isStart());
        Screen.press(player.findViewById(R.id.iv_music_control));
        assertTrue(manager.isStart());

        // list loop: the end of the last song (3 s) goes back to the first
        assertTrue(Session.waitFor(() -> manager.currentIndex() == 0));
        assertEquals("a.mp3", title(player));
    }

    @Test
    public void aSongPlaysAgainAfterThePlayerWasStopped() throws Exception {
        deviceOnline();
        List<AbsFileItem> songs = new ArrayList<>();
        songs.add(song(1, "a.mp3"));
        songs.add(song(2, "b.mp3"));
        play(songs, 0);
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        assertTrue(Session.waitFor(manager::isStart));
        // as switching to another device does (ConnectDevcieLogic), then a song is tapped again
        manager.stopPlayer();
        assertFalse(manager.isStart());
        List<AbsFileItem> others = new ArrayList<>();
        others.add(song(3, "c.mp3"));
        MusicPlayerActivity player = play(others, 0);
        assertTrue(Session.waitFor(manager::isStart));
        assertEquals("c.mp3", title(player));
    }

    @Test
    public void repeatOneReplaysASingleSong() throws Exception {
        deviceOnline();
        List<AbsFileItem> songs = new ArrayList<>();
        songs.add(song(1, "a.mp3"));
        MusicPlayerActivity player = play(songs, 0);
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        // One press of the cycle button moves the manager from its initial mode to SINGLE_CYCLE.
        Screen.press(player.findViewById(R.id.iv_music_cycle_mode));
        assertEquals(PlayModel.SINGLE_CYCLE, manager.getPlayModel());
        assertTrue(Session.waitFor(manager::isStart));
        // the 3 s song ends; repeat-one starts it again instead of pausing
        Session.waitFor(() -> false);
        assertTrue(manager.isStart());
    }

    @Test
    public void nothingPlaysWhileTheDeviceIsUnreachable() throws Exception {
        Session.device("dev1"); // chosen, but its connection is down (as after a network change)
        // Resets the connection state, so the chosen device counts as unreachable.
        com.cm.sjy.p2p.InfoTransLogic.getInstance().reSetConnectState();
        // A one-element array lets the lambda count the platform players created.
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        List<AbsFileItem> songs = new ArrayList<>();
        songs.add(song(1, "a.mp3"));
        MusicPlayerActivity player = play(songs, 0);
        Session.waitFor(() -> false);
        assertEquals("no player is opened", 0, players[0]);
        // The screen still shows the tapped song's title even though nothing plays.
        assertEquals("a.mp3", title(player));
    }
}
