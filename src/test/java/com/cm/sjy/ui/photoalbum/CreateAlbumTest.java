/*
 * Covers the album create page and the family permission page inside PhotoAlbumActivity, each
 * opened by naming its fragment in the ALBUM_PAGE extra. setUp resets the session, starts a cloud
 * fake whose createPhotoAlbum answers album id "12", logs in and brings a type-2 device online. A
 * test may register a different answer before it opens a page. The checks read the command bodies
 * the fake records, the toast, and the activity the page starts.
 */
package com.cm.sjy.ui.photoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new baby album is created on the device and its page opens; a refused one shows the device's reason. */
@RunWith(RobolectricTestRunner.class)
public class CreateAlbumTest {

    FakeServer cloud;

    @org.junit.Before
    public void setUp() throws Throwable {
        Session.reset();
        // The id comes back as the string "12", and the album that opens must carry it as the
        // number 12.
        cloud = FakeServer.cloud().command("createPhotoAlbum", Screen.ok("{\"albumId\":\"12\"}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
    }

    /** The photo picker's OK with nothing picked opens the create page (from the personal tab). */
    Activity createPage() {
        // The static list of photos to add is reset to an empty list, as after a picker OK with
        // nothing picked.
        CreatePhotoAlbumFragment.willToAddInCreateList = new java.util.ArrayList<>();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra("ALBUM_PAGE", CreatePhotoAlbumFragment.class.getName());
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        // Waits for the save button to appear, and the result is not checked here.
        Session.waitFor(() -> page.findViewById(R.id.btn_save) != null);
        return page;
    }

    @Test
    public void aRefusedAlbumShowsTheReasonAndStays() {
        // This overrides setUp's answer for this test only; the 2003 answer's info is the text the
        // toast must show.
        cloud.command("createPhotoAlbum", Screen.fail(2003, "Name taken"));
        Activity page = createPage();
        ((EditText) page.findViewById(R.id.album_name)).setText("Lily");
        Screen.press(page.findViewById(R.id.btn_save));
        assertTrue(Session.waitFor(() -> "Name taken".equals(Screen.toast())));
        assertFalse(page.isFinishing());
        // A refused album must not start any page.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void createsABabyAlbumAndOpensIt() throws Throwable {
        Activity page = createPage();

        // Save stays disabled until a name is entered.
        assertFalse("no name, no save", page.findViewById(R.id.btn_save).isEnabled());
        ((EditText) page.findViewById(R.id.album_name)).setText("Lily");
        // item1 picks the album's subject, and the body then carries subject 1 with type 2.
        Screen.press(page.findViewById(R.id.item1));
        assertTrue(page.findViewById(R.id.btn_save).isEnabled());
        Screen.press(page.findViewById(R.id.btn_save));

        assertTrue(Session.waitFor(page::isFinishing));
        String body = cloud.commands("createPhotoAlbum").get(0).body;
        assertTrue(body, body.contains("\"name\":\"Lily\""));
        assertTrue(body, body.contains("\"type\":2"));
        assertTrue(body, body.contains("\"subject\":1"));
        // The info page is started from the application context, with the new album marked as
        // newly created.
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(info);
        AlbumModel album = (AlbumModel) info.getSerializableExtra("ALBUM_MODEL");
        assertEquals(12, album.getAlbumsBean().getId());
        assertTrue(album.isNewCreate());
        assertTrue(page.isFinishing());
    }

    /** Who can see an album, chosen across two pages of users: the choice on the first page is saved too. */
    @Test
    public void membersChosenOnTwoPagesAreAllSaved() {
        StringBuilder first = new StringBuilder();
        // Twenty users, a1 to a20, fill the first page, and totalPages 2 makes the list fetch a
        // second page holding a21.
        for (int i = 1; i <= 20; i++) {
            first.append(i == 1 ? "" : ",").append("{\"accessId\":\"a").append(i).append("\",\"markName\":\"m").append(i).append("\"}");
        }
        String page1 = "{\"totalPages\":2,\"list\":[" + first + "]}";
        String page2 = "{\"totalPages\":2,\"list\":[{\"accessId\":\"a21\",\"markName\":\"m21\"}]}";
        // The answer is chosen from the request body: pageNo 2 gets the second page, and any other
        // request gets the first.
        cloud.command("getChooseUserList", r -> Screen.ok(r.body.contains("\"pageNo\":2") ? page2 : page1))
                .command("modifyAlbumSetting", Screen.ok("{}"));
        com.cm.sjy.ui.photoalbum.model.AlbumsBean album = new com.cm.sjy.ui.photoalbum.model.AlbumsBean();
        album.setId(9);
        album.setType(1);
        album.setOpentype(1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra("ALBUM_PAGE", FamilyPermissionSetFragment.class.getName()).putExtra("ALBUM_MODEL", album);
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        // radio_button2 brings up the user list that the rows below come from.
        Screen.press(page.findViewById(R.id.radio_button2));
        assertTrue(Session.waitFor(() -> Screen.row(page, "m1") != null));
        Screen.press(Screen.row(page, "m1"));
        // m21 can only appear after the second page is fetched, which happens after m1 was picked,
        // so the first pick must survive the paging.
        assertTrue(Session.waitFor(() -> Screen.row(page, "m21") != null));
        Screen.press(Screen.row(page, "m21"));
        // btn_right saves, and modifyAlbumSetting must then name both a1 and a21.
        Screen.press(page.findViewById(R.id.btn_right));

        assertTrue(Session.waitFor(() -> !cloud.commands("modifyAlbumSetting").isEmpty()));
        String body = cloud.commands("modifyAlbumSetting").get(0).body;
        assertTrue(body, body.contains("\"a1\"") && body.contains("\"a21\""));
    }
}
