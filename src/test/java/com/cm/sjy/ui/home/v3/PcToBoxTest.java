/*
 * Drives the device list with no device: once the cloud fake answers cmpDownLoadConfig with a name
 * and a url, the list shows the convert-PC button, and a press on it opens WebViewActivity on that
 * url. The reply is registered before the activity is built, so the request the page makes as it
 * starts finds it.
 */
package com.cm.sjy.ui.home.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no device yet, the device list offers "turn your PC into a box", a page whose address the cloud gives. */
@RunWith(RobolectricTestRunner.class)
public class PcToBoxTest {

    @Test
    public void emptyDeviceListOpensTheDownloadPage() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        cloud.answer("cmpDownLoadConfig", Screen.ok("{\"name\":\"将电脑变为云盘\",\"url\":\"" + cloud.url() + "/pc/download\"}"));
        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> {
            TextView button = list.findViewById(R.id.change_pc_to_cumebox);
            return button != null && button.isShown() && app.getString(R.string.device_list_empty_btn_cmp).contentEquals(button.getText());
        }));
        // The fake records every request; this checks that the first config request was a GET.
        assertEquals("GET", cloud.requests("cmpDownLoadConfig").get(0).method);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Screen.press(list.findViewById(R.id.change_pc_to_cumebox));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page kind travels as the int extra WEB_VIEW; 0 is only the fallback when the extra
        // is missing, so a missing extra fails here.
        assertEquals(2009, web.getIntExtra("WEB_VIEW", 0));
        assertEquals(cloud.url() + "/pc/download", web.getStringExtra("WEB_VIEW_URL"));
    }
}
