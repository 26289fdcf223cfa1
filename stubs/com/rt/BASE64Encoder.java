/*
 * Stand-in for com.rt.BASE64Encoder (a copy of the old sun.misc encoder, not served here),
 * over java.util.Base64.
 */
package com.rt;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
