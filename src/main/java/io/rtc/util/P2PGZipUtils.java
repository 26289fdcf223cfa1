/*
 * Converts a hex string to bytes and inflates gzip data held in memory. For a hex-encoded gzip
 * reply, the two steps run in this order: hexToByteArr first, then unGZip on its result.
 */
package io.rtc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks replies the device sends gzip-compressed and hex-encoded.
 */
public class P2PGZipUtils {

    private P2PGZipUtils() {
    }

    /**
     * "1f8b" gives {0x1f, (byte) 0x8b}; an odd last digit is ignored.
     */
    public static byte[] hexToByteArr(String hex) {
        // An empty string yields an empty array.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Radix-16 parsing gives 0 to 255, and the byte cast keeps the low eight bits, so "8b"
            // (139) is stored as -117. A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        // The GZIPInputStream constructor reads the gzip header, so data that is not gzip fails
        // here with an IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4096-byte chunks until the end of the stream, so output of any size collects
            // in out.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
