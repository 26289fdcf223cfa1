/*
 * Exercises the album page's menu, its member page, the photo browser and the photo grid, against
 * a cloud fake that answers the file-list, delete, exit and unlink commands. setUp logs in and
 * brings a type-2 remote device online. albumPage then registers the album info for a given owner,
 * with the logged-in account listed as a member who added photos, and opens PhotoAlbumInfoFragment
 * inside PhotoAlbumActivity with the album in the extras. Each test presses through menus or
 * dialogs, then checks the body of the command sent, or whether the page stays or finishes.
 */
package com.cm.sjy.ui.photoalbum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album page: its photos' thumbnails; its menu: its owner deletes the album; a family member who added photos leaves it; a photo is taken out of it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumLifecycleTest {

    FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud()
                .command("getAlbumFileList", Screen.files(31, "beach.jpg"))
                .command("deleteAlbum", Screen.ok("{}"))
                .command("ExitFamilyAlbum", Screen.ok("{}"))
                .command("delRelateAlbum", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
    }

    /** The page of family album 9 of that owner, where the user has added photos. */
    Activity albumPage(String owner) {
        // The info answer is registered on each call because the owner varies. Type 1 matches the
        // bean below, and UserInfos marks the logged-in account as having added photos.
        cloud.command("getAlbunInfo", Screen.ok("{\"id\":9,\"name\":\"Trip\",\"owner\":\"" + owner + "\",\"type\":1,\"subject\":3,"
                + "\"UserInfos\":[{\"accessId\":\"" + WorkApp.accessId + "\",\"isAddPhoto\":true}]}"));
        AlbumsBean bean = new AlbumsBean();
        bean.setId(9);
        bean.setOwner(owner);
        bean.setType(1);
        UserInfosBean ownerInfo = new UserInfosBean();
        ownerInfo.setAccessId(owner);
        AlbumModel album = new AlbumModel();
        album.setAlbumsBean(bean);
        album.setUserInfosBean(ownerInfo);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra("ALBUM_PAGE", PhotoAlbumInfoFragment.class.getName()).putExtra("ALBUM_MODEL", album).putExtra("boolean", true);
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        // Both the info request and the file-list request must have gone out before the page is
        // used.
        assertTrue(Session.waitFor(() -> !cloud.commands("getAlbunInfo").isEmpty() && !cloud.commands("getAlbumFileList").isEmpty()));
        // This condition never holds, so the wait runs to its end and its result is ignored; the
        // pause gives the page time to apply the answers.
        Session.waitFor(() -> false);
        return page;
    }

    @Test
    public void theOwnerDeletesTheAlbum() {
        Activity page = albumPage(WorkApp.accessId);
        Screen.guardsOpen();
        shadowOf(page).clickMenuItem(R.id.item_album_edit);
        // The owner's menu offers delete, then a second dialog asks for confirmation with OK.
        Screen.pressInDialog(page.getString(R.string.string_delete));
        Screen.pressInDialog(page.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteAlbum").isEmpty()));
        String body = cloud.commands("deleteAlbum").get(0).body;
        // The delete body lists album ids, so 9 appears inside brackets.
        assertTrue(body, body.contains("[9]"));
        assertTrue(Session.waitFor(page::isFinishing));
    }

    @Test
    public void aMemberLeavesTheFamilyAlbum() {
        // With another account as the owner as well, the menu offers to leave the album instead of
        // deleting it.
        WorkApp.getDeviceModel().setDevicePermission(0); // a member of the device, not its admin
        Activity page = albumPage("someone-else");
        Screen.guardsOpen();
        shadowOf(page).clickMenuItem(R.id.item_album_edit);
        Screen.pressInDialog(page.getString(R.string.string_remove_album_photo));
        Screen.pressInDialog(page.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> !cloud.commands("ExitFamilyAlbum").isEmpty()));
        String body = cloud.commands("ExitFamilyAlbum").get(0).body;
        // The exit names album 9 and the leaving account as delAccessId, and no delete command may
        // follow.
        assertTrue(body, body.contains("\"albumId\":9") && body.contains("\"delAccessId\":\"" + WorkApp.accessId + "\""));
        assertTrue(cloud.commands("deleteAlbum").isEmpty());
    }

    /** The owner takes a member out on the album's member page; the device refuses: the member stays and the reason shows. */
    @Test
    public void aRefusedMemberRemovalKeepsTheMember() {
        // The exit command fails with 2003, and its info text is the toast the page must show.
        cloud.command("ExitFamilyAlbum", Screen.fail(2003, "Not allowed"));
        AlbumsBean bean = new AlbumsBean();
        bean.setId(9);
        bean.setOwner(WorkApp.accessId);
        bean.setType(1);
        // Two members are added, the logged-in user as Me and ann as Ann, and both have added
        // photos.
        for (String id : new String[]{WorkApp.accessId, "ann"}) {
            UserInfosBean member = new UserInfosBean();
            member.setAccessId(id);
            member.setNickName(id.equals("ann") ? "Ann" : "Me");
            member.setAddPhoto(true);
            bean.getUserInfos().add(member);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra("ALBUM_PAGE", AlbumInfoHasAddUserFragment.class.getName()).putExtra("ALBUM_MODEL", bean);
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "Ann") != null));
        // EditToolbarVisibleEvent(true) is posted on the default EventBus before the row is
        // tapped, so the tap happens with the edit toolbar shown.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.cm.sjy.event.EditToolbarVisibleEvent(true));
        Screen.tap(Screen.row(page, "Ann"));
        Screen.pressInDialog(page.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> "Not allowed".equals(Screen.toast())));
        // After the refusal, Ann's row must still be listed.
        assertTrue(Screen.row(page, "Ann") != null);
    }

    /** A photo opened from the album, the app killed in the background: the browser the system builds again closes instead of crashing. */
    @Test
    public void aPhotoBrowserRestoredAfterTheAppWasKilledCloses() {
        Activity page = albumPage(WorkApp.accessId);
        assertTrue(Session.waitFor(() -> AddPhotosTest.photoCell(page) != null));
        // Pressing the first photo cell starts the file browser, and its intent is reused for both
        // builds of the browser.
        Screen.press(AddPhotosTest.photoCell(page));
        Intent open = shadowOf(page).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.cm.sjy.ui.remote.browser.FileBrowserActivity> browser =
                Robolectric.buildActivity(com.cm.sjy.ui.remote.browser.FileBrowserActivity.class, open).setup();
        assertTrue(Session.waitFor(() -> browser.get().findViewById(R.id.horizontal_refresh_layout) != null));
        android.os.Bundle saved = new android.os.Bundle();
        // The bundle keeps the browser's saved state before the activity is taken down.
        browser.saveInstanceState(saved).pause().stop().destroy();
        // the process ends: what newInstance kept in memory is gone
        for (String field : new String[]{"albumModel", "data", "currentItem"}) {
            // Nulling these static fields of PhotoAlbumFileBrowserFragment leaves only the bundle
            // to restore from.
            org.robolectric.util.ReflectionHelpers.setStaticField(PhotoAlbumFileBrowserFragment.class, field, null);
        }
        // The browser is built again from the same intent with the saved bundle, and it must
        // finish instead of throwing.
        Activity restored = Robolectric.buildActivity(com.cm.sjy.ui.remote.browser.FileBrowserActivity.class, open).setup(saved).get();
        // One second of main-looper time lets any posted finish run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(restored.isFinishing());
    }

    /** A photo of the album shows its thumbnail: its cell goes to the image loader (the file server has none here: the loader's failure image), not to the type icon; square, across its grid cell. */
    @Test
    public void aPhotoShowsItsThumbnail() {
        Activity page = albumPage(WorkApp.accessId);
        assertTrue(Session.waitFor(() -> {
            android.view.View cell = AddPhotosTest.photoCell(page);
            android.graphics.drawable.Drawable thumb = cell == null ? null : ((android.widget.ImageView) cell.findViewById(R.id.img_thumb)).getDrawable();
            // The drawable is matched by the resource id it was created from, which Robolectric's
            // drawable shadow records.
            return thumb != null && shadowOf(thumb).getCreatedFromResId() == R.drawable.load_image_nor_bg;
        }));
        // the grid's cell: the thumbnail square, across the cell
        android.view.View cell = AddPhotosTest.photoCell(page), thumb = cell.findViewById(R.id.img_thumb);
        // The thumbnail must be square and wider than half the cell; for example, a 360 wide cell
        // needs a thumbnail over 180 wide and just as high.
        assertTrue(thumb.getWidth() + "x" + thumb.getHeight() + " in " + cell.getWidth(), thumb.getWidth() == thumb.getHeight() && thumb.getWidth() * 2 > cell.getWidth());
    }

    @Test
    public void aPhotoIsTakenOutOfTheAlbum() {
        Activity page = albumPage(WorkApp.accessId);
        assertTrue(Session.waitFor(() -> AddPhotosTest.photoCell(page) != null));
        // A long click selects this photo, and the bottom bar's move button then takes it out of
        // the album.
        AddPhotosTest.photoCell(page).performLongClick();
        Screen.pressBottom(page, R.id.cmbottombar_album_move);
        assertTrue(Session.waitFor(() -> !cloud.commands("delRelateAlbum").isEmpty()));
        String body = cloud.commands("delRelateAlbum").get(0).body;
        // The unlink body must carry album 9 and the selected file 31.
        assertTrue(body, body.contains("\"albumId\":9") && body.contains("\"fileIds\":[31]"));
    }
}
