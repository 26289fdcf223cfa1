package cc.cume.usb.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.logic.HomeOTGLogic;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.UsbInfo;
import cc.cume.usb.device.manager.WriteManager;
import cc.cume.usb.device.utils.UsbUtils;
import cc.cume.usb.device.view.DeviceActivity;
import cc.cume.usb.event.RecvFinishEvent;
import cc.cume.usb.event.UsbConnectEvent;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * The phone's side of USB mode, without a cable: once USB mode starts, the device's "sendDeviceId" reply
 * frame opens the device page only for the device the phone is bound to; without an accessory
 * link USB mode ends and the device page closes. (Nothing in the app posts UsbConnectEvent yet:
 * the accessory-attached entry is missing.)
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAccessoryTest {

    Activity page;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SafetyBoxActivity.starActivityToSet(home);
        page = Robolectric.buildActivity(SafetyBoxActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Session.waitFor(() -> ((SupportActivity) page).getTopFragment() != null);
        // The home page keeps the USB manager on the event bus (HomeOTGLogic).
        new HomeOTGLogic((BaseSupportFragment) ((SupportActivity) page).getTopFragment());
    }

    /** USB mode starts, and the device answers the phone's "sendDeviceId" with that id. */
    void deviceAnswers(String deviceId) {
        EventBus.getDefault().postSticky(new UsbConnectEvent());
        ReturnReq reply = new ReturnReq();
        reply.code = 1;
        reply.deviceId = deviceId;
        UsbInfo frame = new UsbInfo();
        frame.cmdName = "sendDeviceId";
        frame.data = reply;
        byte[] bytes = UsbUtils.object2Bytes(frame);
        UsbManager.getInstance().getCommunicator().onReceive(bytes, bytes.length);
    }

    Intent started() {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> (found[0] = shadowOf(page).getNextStartedActivity()) != null);
        return found[0];
    }

    @Test
    public void theBoundDeviceOpensTheDevicePage() {
        deviceAnswers("d1");
        Intent intent = started();
        assertEquals(DeviceActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theDevicePageClosesWhenTheAccessoryLinkIsGone() {
        Activity devicePage = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // USB mode starts, but no accessory is (any longer) on the cable.
        EventBus.getDefault().postSticky(new UsbConnectEvent());
        assertTrue(Session.waitFor(devicePage::isFinishing));
        assertFalse(UsbManager.getInstance().isOtgConnected());
        assertFalse(UsbManager.getInstance().isCanCopyFile());
    }

    /** One frame from the device over the given link. */
    void receive(AccessoryCommunicator link, String cmdName, ReturnReq data, byte[] b, long startPos) {
        UsbInfo frame = new UsbInfo();
        frame.cmdName = cmdName;
        frame.data = data;
        frame.b = b;
        frame.startPos = startPos;
        byte[] bytes = UsbUtils.object2Bytes(frame);
        link.onReceive(bytes, bytes.length);
    }

    /** The link started and the device offering a file by pullInit, once the phone has created it. */
    AccessoryCommunicator offer(int fileId, String name, long length, String md5) {
        UsbManager.getInstance().start();
        AccessoryCommunicator link = UsbManager.getInstance().getCommunicator();
        Session.waitFor(() -> UsbManager.getInstance().getCommunicator() == null);
        ReturnReq init = new ReturnReq();
        init.fileId = fileId;
        init.name = name;
        init.length = length;
        init.md5 = md5;
        receive(link, "pullInit", init, null, 0);
        assertTrue(Session.waitFor(new File(OtgConstants.OTG_DOWNLOAD_PATG, name)::exists));
        return link;
    }

    /** The device sends an 8-byte file to the phone in two slices of 4: both reach the file. */
    @Test
    public void aFileSentInTwoSlicesArrivesWhole() throws Exception {
        AccessoryCommunicator link = offer(7, "two.bin", 8, null);
        File file = new File(OtgConstants.OTG_DOWNLOAD_PATG, "two.bin");
        receive(link, "sendFile", null, "1234".getBytes(), 0);
        ReturnReq slice = new ReturnReq();
        slice.length = 4;
        receive(link, "pullFinish", slice, null, 0);
        assertTrue(Session.waitFor(() -> WriteManager.getInstance().getRecvLength() == 0));
        // Gives the phone a second to act on the end of the first slice.
        for (int i = 0; i < 10; i++) {
            Session.waitFor(() -> true);
            Thread.sleep(100);
        }
        receive(link, "sendFile", null, "5678".getBytes(), 4);
        assertTrue(Session.waitFor(() -> file.length() == 8));
        receive(link, "pullFinish", slice, null, 0);
    }

    /** Notes for each finish event whether it came on the main thread, where the md5 check ends. */
    public static class Finishes {
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onRecvFinishEvent(RecvFinishEvent event) {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    /** A 4-byte file in one slice: the download service hears of its end once, after the md5 check. */
    @Test
    public void aWholeFileIsReportedFinishedOnceAfterItsMd5Check() throws Exception {
        Finishes finishes = new Finishes();
        EventBus.getDefault().register(finishes);
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("1234".getBytes())));
        AccessoryCommunicator link = offer(8, "one.bin", 4, md5);
        receive(link, "sendFile", null, "1234".getBytes(), 0);
        ReturnReq slice = new ReturnReq();
        slice.length = 4;
        receive(link, "pullFinish", slice, null, 0);
        assertTrue(Session.waitFor(() -> finishes.onMain.contains(true)));
        assertEquals(1, finishes.onMain.size());
    }

    @Test
    public void anotherDeviceOnTheCableOpensNothing() {
        deviceAnswers("someone-else");
        assertNull(started());
        assertFalse(UsbManager.getInstance().isCanCopyFile());
    }
}
