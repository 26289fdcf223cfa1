/*
 * Covers the profile page reached from the More page header. The nickname is edited through
 * hc_updateUser, and the stored name and the row change only on success. The avatar is picked
 * through FilesActivity and uploaded as text inside hc_updateUser. A picture that can't be read
 * ends with a failure toast and no request. The static open() is shared with the other profile
 * tests as their way in.
 */
package com.cm.sjy.ui.more.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The More page's header opens the profile; change the nickname and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Recreated for each test; ProfileTest's open() also relies on Session.loggedIn having run
     * first.
     */
    private FakeServer cloud;
    private AppUserInfoActivity profile;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        profile = open();
    }

    /** The More page, its header (the user's name) pressed: the profile page. */
    static AppUserInfoActivity open() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Tester is the logged-in user's name, shown as the header row; the click is made only
        // once that row is bound.
        Session.waitFor(() -> Screen.row(more, "Tester") != null);
        Screen.click(more, "Tester");
        // Read right after the click without polling, so the header must start the profile at
        // once.
        Intent next = shadowOf(more).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AppUserInfoActivity.class.getName(), next.getComponent().getClassName());
        AppUserInfoActivity page = Robolectric.buildActivity(AppUserInfoActivity.class, next).setup().get();
        // The nickname row marks the profile list as loaded; the wait's result is not asserted.
        Session.waitFor(() -> Screen.row(page, page.getString(R.string.mutiple_menu_item_nick_name)) != null);
        return page;
    }

    @Test
    public void nicknameIsChanged() {
        cloud.answer("hc_updateUser", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        Screen.click(profile, profile.getString(R.string.mutiple_menu_item_nick_name));
        Session.waitFor(() -> profile.findViewById(R.id.et_name) != null);
        ((EditText) profile.findViewById(R.id.et_name)).setText("Annie");
        // right_btn saves the name by sending hc_updateUser.
        Screen.press(profile.findViewById(R.id.right_btn));
        assertTrue(Session.waitFor(() -> "Annie".equals(WorkApp.getUserMe().getUserName())));
        String body = cloud.requests("hc_updateUser").get(0).body;
        // The body names its own command (cmdName) along with the new userName.
        assertTrue(body, body.contains("\"userName\":\"Annie\"") && body.contains("\"cmdName\":\"hc_updateUser\""));
        assertTrue(Session.waitFor(() -> Screen.row(profile, "Annie") != null));
    }

    @Test
    public void refusedNicknameKeepsTheOldOne() {
        // A non-success code (-3) is a refusal: a failure toast appears and the stored name stays
        // Tester.
        cloud.answer("hc_updateUser", "{\"code\":-3,\"info\":\"no\",\"data\":\"\"}");
        Screen.click(profile, profile.getString(R.string.mutiple_menu_item_nick_name));
        Session.waitFor(() -> profile.findViewById(R.id.et_name) != null);
        ((EditText) profile.findViewById(R.id.et_name)).setText("Annie");
        Screen.press(profile.findViewById(R.id.right_btn));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(profile.getString(R.string.update_fail))));
        assertEquals("Tester", WorkApp.getUserMe().getUserName());
    }

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        cloud.answer("hc_updateUser", "{\"code\":1,\"info\":\"\",\"data\":{\"headImg\":\"http://127.0.0.1/h/1.png\"}}");
        // Storage and media permissions are all granted, so the picker opens whichever of them the
        // running SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_AUDIO);
        // The temporary DCIM folder is created first, as the avatar handling may write there.
        new File(CMFileUtils.SDPATH_DCIM_TEMP).mkdirs();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 40 PNG, so the upload has a readable image to encode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screen.click(profile, profile.getString(R.string.mutiple_menu_item_nick_image));
        assertTrue(Session.waitFor(() -> Screen.dialog(profile.getString(R.string.more_user_image_choose)) != null));
        Screen.pressInDialog(profile.getString(R.string.more_user_image_choose));
        ShadowActivity.IntentForResult[] picks = new ShadowActivity.IntentForResult[1];
        // Started-for-result intents other than SELECT_IMAGE are removed and skipped until the
        // picker's request shows up.
        assertTrue(Session.waitFor(() -> (picks[0] = shadowOf(profile).getNextStartedActivityForResult()) != null
                && picks[0].requestCode == AppUserInfoActivity.SELECT_IMAGE));
        ShadowActivity.IntentForResult pick = picks[0];
        assertEquals(com.cm.sjy.ui.upload.files.FilesActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Hands the picker's answer back with the picture's path in the path extra, as
        // FilesActivity would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        assertTrue(Session.waitFor(() -> "http://127.0.0.1/h/1.png".equals(WorkApp.getUserMe().getHeadImg())));
        String body = cloud.requests("hc_updateUser").get(0).body;
        // headImg must hold at least 20 characters from the Base64 alphabet; backslash is allowed
        // so line breaks escaped in JSON as \n still match.
        assertTrue(body, body.matches("(?s).*\"headImg\":\"[A-Za-z0-9+/=\\\\n]{20,}\".*"));
    }

    @Test
    public void unreadableAvatarEndsTheProgressWithAMessage() {
        // This file is never created, so reading it fails.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // as the picker hands back a picture that can no longer be read
        profile.onActivityResult(AppUserInfoActivity.SELECT_IMAGE, Activity.RESULT_OK, new Intent().putExtra("path", gone.getPath()));
        // Both the toast and a closed progress dialog are required, so the failure path must also
        // end the progress it started.
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(profile.getString(R.string.update_fail)) && !PDialogUtil.isShowing()));
        assertTrue(cloud.requests("hc_updateUser").isEmpty());
    }
}
