/*
 * Carries the serial of the disk the event refers to.
 */
package com.cm.sjy.event;

public class DiskEvent {

    public String diskSerial;

    public DiskEvent(String diskSerial) {
        this.diskSerial = diskSerial;
    }

}
