/*
 * Stand-in for com.rt.BASE64Decoder (a copy of the old sun.misc decoder, not served here),
 * over java.util.Base64's MIME decoder, so line breaks and other non-alphabet characters in the
 * input are skipped.
 */
package com.rt;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
