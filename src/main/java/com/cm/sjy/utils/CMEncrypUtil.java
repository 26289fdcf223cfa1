/*
 * Computes MD5 and SHA-1 digests of strings, byte arrays, streams and files, returning raw bytes
 * or text produced by MD5.toHexString. The byte-array methods get a MessageDigest through
 * getDigest and feed the whole input in one update, returning null if the algorithm is
 * unavailable. The stream variant reads through updateDigest in 1024-byte chunks, while fileMD5
 * pulls the file through a DigestInputStream and upper-cases the result. The String forms return
 * whatever the byte forms give, with SHA1(String) falling back to an empty string on any
 * exception.
 */
package com.cm.sjy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.common.util.MD5;

public class CMEncrypUtil {
    
    private static final String TAG = "CMEncrypUtil";
    /**
     * Chunk size for each read in updateDigest; it only limits memory per read and does not change
     * the digest.
     */
    private static final int STREAM_BUFFER_LENGTH = 1024;

    public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }
    public static byte[] md5(String data){
        // String.getBytes() uses the platform default charset, so the digest of non-ASCII text
        // depends on that charset.
        return md5(data.getBytes());
    }
    public static byte[] md5(byte[] data) {
        try {
            MessageDigest digest = getDigest("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when "MD5" is unavailable; callers get null instead of an exception and
        // must check for it.
        return null;
    }

    /**
     * sha1加密
     * @param data
     * @return
     */
    public static byte[] SHA1(byte[] data){
        try {
            MessageDigest digest = getDigest("SHA-1");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /** md5 编码
     * @param data
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] md5(InputStream data) throws NoSuchAlgorithmException, IOException {
        // The stream is read to its end but not closed; the caller keeps ownership of it.
        return updateDigest(getDigest("MD5"), data).digest();
    }

    /** MessageDigest 操作流
     * @param digest
     * @param data
     * @return
     * @throws IOException
     */
    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
        int read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);

        // read returns -1 only at end of stream; a zero-byte read just adds nothing to the digest
        // and the loop continues.
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);
        }

        return digest;
    }


    /** 获取文件MD5
     * @param file
     * @return
     * @throws IOException
     */
    public static String fileMD5(File file) throws IOException {
        MessageDigest messageDigest;
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // DigestInputStream updates messageDigest with every byte it reads, so the read loop
            // below needs no body and the buffer contents are discarded.
            byte[] buffer = new byte[256*1024];
            while (digestInputStream.read(buffer) > 0) ;
            messageDigest = digestInputStream.getMessageDigest();

            byte[] resultByteArray = messageDigest.digest();
            String hexStr = MD5.toHexString(resultByteArray);
            return hexStr.toUpperCase();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // If the FileInputStream constructor threw, digestInputStream is still null and
                // this close throws, which the empty catch swallows; closing it also closes the
                // file stream, so the second close has nothing left to release.
                digestInputStream.close();
            } catch (Throwable igonre) {
            }
            try {
                fileInputStream.close();
            } catch (Throwable igonre) {
            }
        }
        return null;
    }

    /**
     * 加密  SHA
     *
     * @param snCode
     * @return
     */
    public static String SHA1(String snCode) {
        String encodestr = "";
        try {
            // A null snCode throws inside the try, so the exception is logged and the empty string
            // is returned.
            encodestr = MD5.toHexString(SHA1(snCode.getBytes()));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return encodestr;
    }
    
}
