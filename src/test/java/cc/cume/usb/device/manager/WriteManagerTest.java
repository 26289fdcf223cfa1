package cc.cume.usb.device.manager;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cc.cume.usb.data.UsbInfo;

/**
 * The receiving side of a USB download: pullFinish waits for isFinished and then closes the
 * writers, so isFinished must not hold while a chunk is still being written.
 */
public class WriteManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theLastChunkIsOnDiskOnceFinishedIsReported() throws Exception {
        File dir = folder.getRoot();
        WriteManager manager = WriteManager.getInstance();
        manager.initNewTasks(5, dir.getPath(), "movie.mp4");
        UsbInfo chunk = write(manager, 64 * 1024 * 1024);
        assertEquals(chunk.b.length, new File(dir, "movie.mp4").length());
    }

    /** The same file offered twice (its pullInit answered twice): the chunks reach the second file. */
    @Test
    public void aSecondSetOfWritersWritesTheNewFile() throws Exception {
        File dir = folder.getRoot();
        WriteManager manager = WriteManager.getInstance();
        manager.initNewTasks(5, dir.getPath(), "first.bin");
        manager.initNewTasks(5, dir.getPath(), "second.bin");
        UsbInfo chunk = write(manager, 4096);
        assertEquals(chunk.b.length, new File(dir, "second.bin").length());
    }

    /** On a full disk (/dev/full fails every write) a chunk is not counted as received. */
    @Test
    public void aChunkThatCannotBeWrittenIsNotCountedAsReceived() throws Exception {
        WriteManager manager = WriteManager.getInstance();
        manager.setRecvLength(0);
        manager.initNewTasks(5, "/dev", "full");
        UsbInfo chunk = write(manager, 4096);
        assertEquals(0, manager.getRecvLength());
    }

    /** One chunk of the given size handed to the writers, once they report it finished. */
    private static UsbInfo write(WriteManager manager, int size) throws InterruptedException {
        UsbInfo chunk = new UsbInfo();
        chunk.cmdName = "sendFile";
        chunk.b = new byte[size];
        manager.addData(chunk);
        while (!manager.isFinished()) {
            Thread.sleep(1);
        }
        manager.clearNewTasks();
        return chunk;
    }
}
