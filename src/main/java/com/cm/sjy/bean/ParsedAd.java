/*
 * Holds the fields read from one BLE advertisement, filled through its setters and by adding to
 * the list that getUuids returns.
 */
package com.cm.sjy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙广播数据: the flags, service UUIDs, names and company id of a BLE advertisement.
 */
public class ParsedAd implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte flags;
    /**
     * Never null; getUuids returns this live list, so callers add UUIDs to it directly.
     */
    private final List<UUID> uuids = new ArrayList<>();
    private String shortLocalName;
    private String completeLocalName;
    /**
     * A Java short is signed, so a 16-bit company id above 32767 is stored as a negative value.
     */
    private short manufacturer;

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public List<UUID> getUuids() {
        return uuids;
    }

    public String getShortLocalName() {
        return shortLocalName;
    }

    public void setShortLocalName(String shortLocalName) {
        this.shortLocalName = shortLocalName;
    }

    public String getCompleteLocalName() {
        return completeLocalName;
    }

    public void setCompleteLocalName(String completeLocalName) {
        this.completeLocalName = completeLocalName;
    }

    public void setManufacturer(short manufacturer) {
        this.manufacturer = manufacturer;
    }
}
