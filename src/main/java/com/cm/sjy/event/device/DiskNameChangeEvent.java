/*
 * Pairs a name string with a serialNo string, both set by its single constructor.
 */
package com.cm.sjy.event.device;

public class DiskNameChangeEvent {

    public String name;
    public String serialNo;

    public DiskNameChangeEvent(String name, String serialNo) {
        this.name = name;
        this.serialNo = serialNo;
    }
}
