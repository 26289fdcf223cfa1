/*
 * Walks an empty album's page through the photo picker to the add command, against a cloud fake
 * that answers the album, file-list, date-list and add commands. The test logs in, brings a type-2
 * remote device online, sets the device info's app code, then starts the album page through
 * PhotoAlbumActivity.starActivityAlbumInfo and builds the real page from the intent it started.
 * The two static helpers measure and lay out every RecyclerView on a page at a fixed 1080 by 2000
 * size and return the second child of the section-adapter grid. AlbumLifecycleTest reuses them.
 */
package com.cm.sjy.ui.photoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From an empty album's page the user picks a device photo and adds it to the album. */
@RunWith(RobolectricTestRunner.class)
public class AddPhotosTest {

    @Test
    public void picksAPhotoAndAddsItToTheAlbum() throws Throwable {
        // getAlbumFileList answers an empty list so the page shows its empty state.
        // getDateOfPhotoFileList offers a single photo, id 31, to the picker.
        FakeServer cloud = FakeServer.cloud()
                .command("getAlbunInfo", Screen.ok("{\"id\":9,\"name\":\"Trip\",\"owner\":\"u1\",\"type\":2,\"subject\":3}"))
                .command("getAlbumFileList", Screen.ok("{\"listPath\":[]}"))
                .command("getDateOfPhotoFileList", Screen.ok("{\"listPath\":[{\"id\":31,\"name\":\"beach.jpg\",\"isFile\":true,\"fileLen\":10,\"lastModified\":1700000000000}]}"))
                .command("addImgToAlbum", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
        com.cm.sjy.base.WorkApp.getGetDeviceInfoResponse().appCode = 5000;

        AlbumsBean bean = new AlbumsBean();
        bean.setId(9);
        bean.setName("Trip");
        // The owner is the logged-in account's accessId, so the user owns this album.
        bean.setOwner(com.cm.sjy.base.WorkApp.accessId);
        bean.setType(2);
        AlbumModel album = new AlbumModel();
        album.setAlbumsBean(bean);
        // The helper gets a created but not set-up activity as its starting context. The intent it
        // starts is read back from the application shadow and used to build the real page.
        PhotoAlbumActivity.starActivityAlbumInfo(Robolectric.buildActivity(PhotoAlbumActivity.class).get(), album);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        String add = page.getString(R.string.string_album_info_list_empty_add);
        // the empty album offers to add photos
        assertTrue(Session.waitFor(() -> Screen.text(page.getWindow().getDecorView(), add) != null));
        // The text view found is only the label. The loop below climbs its parents until one has a
        // click listener, and that view is the one pressed.
        android.view.View button = Screen.text(page.getWindow().getDecorView(), add);
        while (!button.hasOnClickListeners()) button = (android.view.View) button.getParent();
        Screen.press(button);
        // The picker is started from the page, so its intent is read from the page's shadow rather
        // than the application's.
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertNotNull("the photo picker opens", pick);
        assertEquals(DMBaseBottomActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(DMBaseBottomActivity.class, pick).setup().get();
        assertTrue(Session.waitFor(() -> photo(picker) != null));
        // The picker asks for its photos with the album's id 9.
        assertTrue(cloud.commands("getDateOfPhotoFileList").get(0).body.contains("\"albumId\":9"));

        // a tap on its cell (beside the thumbnail, e.g. on its name) selects it
        Screen.press(photo(picker));
        // The bottom bar's OK must send addImgToAlbum with album 9 and file 31, then finish the
        // picker.
        Screen.pressBottom(picker, R.id.cmbottombar_ok_string);
        assertTrue(Session.waitFor(() -> !cloud.commands("addImgToAlbum").isEmpty()));
        String body = cloud.commands("addImgToAlbum").get(0).body;
        assertTrue(body, body.contains("\"albumIds\":[9]") && body.contains("\"fileIds\":[31]"));
        assertTrue(Session.waitFor(picker::isFinishing));
        // the album page reloads its files
        assertTrue(Session.waitFor(() -> cloud.commands("getAlbumFileList").size() >= 2));
    }

    /** The photo's cell in the picker's date grid (the row after its date header), once the grid is in pick mode. */
    static android.view.View photo(Activity picker) {
        // Each RecyclerView in the window is measured 1080 wide and at most 2000 high, then laid
        // out at that size, so that its adapter's rows are bound as child views before they are
        // read.
        for (RecyclerView list : Screen.all(picker.getWindow().getDecorView(), RecyclerView.class)) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 2000);
            // Child 0 is the date header and child 1 is the photo. The isEdited check keeps the
            // result null until the picker grid is in pick mode.
            if (list.getAdapter() instanceof com.cm.sjy.base.EditSectionAdapter && ((com.cm.sjy.base.EditSectionAdapter<?>) list.getAdapter()).isEdited
                    && list.getChildCount() >= 2) return list.getChildAt(1);
        }
        // Null while no grid qualifies, so callers poll this helper inside Session.waitFor.
        return null;
    }

    /** The first photo's cell of the page's date grid, whatever its mode. */
    static android.view.View photoCell(Activity page) {
        for (RecyclerView list : Screen.all(page.getWindow().getDecorView(), RecyclerView.class)) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 2000);
            // This is the same lookup as photo but without the edit-mode check, so it also finds
            // the first cell of an album page's normal grid.
            if (list.getAdapter() instanceof com.cm.sjy.base.EditSectionAdapter && list.getChildCount() >= 2) return list.getChildAt(1);
        }
        return null;
    }
}
