package cc.cume.usb.device;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Random read access to a local file, used to cut a file into the slices sent over USB.
 */
public class FileAccessI {

    private final RandomAccessFile oSavedFile;

    public FileAccessI(String sName, int nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "r");
        oSavedFile.seek(nPos);
    }

    /**
     * Reads up to length bytes starting at start; the array is shorter when the file ends first.
     */
    public synchronized byte[] getContent(int length, long start) throws IOException {
        byte[] content = new byte[Math.max(length, 0)];
        oSavedFile.seek(start);
        int total = 0;
        while (total < content.length) {
            int read = oSavedFile.read(content, total, content.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total == content.length ? content : Arrays.copyOf(content, total);
    }
}
