package com.cm.sjy.ui.photoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The album home lists the family and the personal albums; an album opens its info page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsBrowseTest {

    static String albums(String name, int id) {
        return Screen.ok("{\"AlbumNum\":1,\"UserInfos\":[{\"accessId\":\"a1\",\"nickName\":\"Mum\"}],\"Albums\":[{\"id\":" + id
                + ",\"name\":\"" + name + "\",\"owner\":\"a1\",\"fileNum\":3,\"subject\":3,\"fileModel\":{\"id\":5,\"name\":\"a.jpg\",\"fileLen\":10}}]}");
    }

    /** The user opens the album home and leaves it at once, before its tabs are set up: nothing runs on the closed page. */
    @Test
    public void leavingTheAlbumHomeAtOnceIsQuiet() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        org.robolectric.android.controller.ActivityController<PhotoAlbumActivity> home =
                Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        home.get().finish();
        home.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(home.get().isDestroyed());
    }

    @Test
    public void listsFamilyAndPersonalAlbumsAndOpensOne() throws Throwable {
        FakeServer cloud = FakeServer.cloud().command("getPhotoAlbumList",
                r -> r.body.contains("\"albumType\":2") ? albums("My trip", 7) : albums("Family party", 8));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
        com.cm.sjy.base.WorkApp.getGetDeviceInfoResponse().appCode = 5000; // a device that has the album feature

        // the Home service "Albums" starts the album home
        Activity services = Robolectric.buildActivity(com.cm.sjy.ui.home.service.HomeServiceActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(services, services.getString(com.cm.weixiangji.R.string.string_xiangc)) != null));
        Screen.press(Screen.row(services, services.getString(com.cm.weixiangji.R.string.string_xiangc)));
        Intent start = shadowOf(services).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), start.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();

        // the family tab is shown first, its "all" page lists the family albums
        assertTrue(Session.waitFor(() -> Screen.row(page, "Family party") != null));
        // the personal tab beside it asks for the personal albums
        assertTrue(cloud.commands("getPhotoAlbumList").stream().anyMatch(r -> r.body.contains("\"albumType\":2")));

        Screen.press(Screen.row(page, "Family party"));
        Intent info = shadowOf(page).getNextStartedActivity();
        assertNotNull(info);
        assertEquals(PhotoAlbumInfoFragment.class.getName(), info.getStringExtra("ALBUM_PAGE"));
        assertEquals(8, ((com.cm.sjy.ui.photoalbum.model.AlbumModel) info.getSerializableExtra("ALBUM_MODEL")).getAlbumsBean().getId());
    }

}
