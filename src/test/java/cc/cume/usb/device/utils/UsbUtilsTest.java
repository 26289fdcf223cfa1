package cc.cume.usb.device.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.SendInitReq;
import cc.cume.usb.data.UsbInfo;
import cc.cume.usb.device.manager.WriteManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E5: the frames of the USB accessory link, as the phone writes them and the device's come back, and received slices landing in the file. */
@RunWith(RobolectricTestRunner.class)
public class UsbUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static UsbInfo slice(byte[] file, int start, int length) {
        UsbInfo info = new UsbInfo();
        info.cmdName = "sendFile";
        info.startPos = start;
        info.b = Arrays.copyOfRange(file, start, start + length);
        return info;
    }

    @Test
    public void aFullSliceFitsOneTransferAndReadsBackWhole() {
        byte[] file = new byte[40000];
        new Random(7).nextBytes(file);
        // the uploader's slice size, at an offset as large as a file of gigabytes gives
        UsbInfo sent = slice(file, 0, 16184);
        sent.startPos = 4_000_000_000L;
        byte[] frame = UsbUtils.object2Bytes(sent);
        assertTrue(frame.length + " bytes", frame.length <= 16384);

        UsbInfo read = UsbUtils.getReturnReq(frame);
        assertEquals("sendFile", read.cmdName);
        assertEquals(4_000_000_000L, read.startPos);
        assertArrayEquals(sent.b, read.b);
    }

    @Test
    public void aDeviceReplyCarriesItsFieldsAndOnlyTheFirstFrameIsRead() {
        ReturnReq offer = new ReturnReq();
        offer.code = 1;
        offer.fileId = 42;
        offer.name = "photo.jpg";
        offer.length = 123456789L;
        offer.md5 = "abc";
        UsbInfo pullInit = new UsbInfo();
        pullInit.cmdName = "pullInit";
        pullInit.data = offer;
        byte[] first = UsbUtils.object2Bytes(pullInit);
        SendInitReq next = new SendInitReq();
        next.name = "other.jpg";
        UsbInfo sendInit = new UsbInfo();
        sendInit.cmdName = "sendInit";
        sendInit.data = next;
        byte[] second = UsbUtils.object2Bytes(sendInit);
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        UsbInfo read = UsbUtils.getReturnReq(both);
        assertEquals("pullInit", read.cmdName);
        ReturnReq data = (ReturnReq) read.data;
        assertEquals(42, data.fileId);
        assertEquals("photo.jpg", data.name);
        assertEquals(123456789L, data.length);
        assertNull("no file bytes in a command", read.b);

        assertNull("a frame cut short is dropped", UsbUtils.getReturnReq(Arrays.copyOf(first, first.length / 2)));
    }

    @Test
    public void slicesReceivedOutOfOrderLandAtTheirOffsets() throws Exception {
        byte[] file = new byte[50000];
        new Random(3).nextBytes(file);
        File dir = folder.newFolder();
        WriteManager writer = WriteManager.getInstance();
        writer.setRecvLength(0);
        writer.initNewTasks(5, dir.getPath(), "movie.mp4");
        int[] starts = {32368, 0, 48552, 16184};
        for (int start : starts) {
            int length = Math.min(16184, file.length - start);
            writer.addData(UsbUtils.getReturnReq(UsbUtils.object2Bytes(slice(file, start, length))));
        }
        long end = System.currentTimeMillis() + 5000;
        while (!writer.isFinished() && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(200);
        writer.clearNewTasks();
        assertEquals(file.length, writer.getRecvLength());
        assertArrayEquals(file, Files.readAllBytes(new File(dir, "movie.mp4").toPath()));
    }
}
