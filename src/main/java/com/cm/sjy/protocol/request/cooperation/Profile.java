/*
 * Holds one shareDisk long that starts at 256 until setShareDisk changes it.
 */
package com.cm.sjy.protocol.request.cooperation;

public class Profile {

    private long shareDisk = 256;

    public long getShareDisk() {
        return shareDisk;
    }

    public void setShareDisk(long shareDisk) {
        this.shareDisk = shareDisk;
    }
}
