/*
 * Pairs an ip string with a device id. Equality and hashCode use deviceId alone, so one device
 * seen at two ips counts as a single entry in a set.
 */
package com.cm.sjy.bean;

public class DeviceSearchBean {

    public String ip;

    public String  deviceId;

    public DeviceSearchBean() {

    }

    public DeviceSearchBean(String ip, String deviceId) {
        this.ip = ip;
        this.deviceId = deviceId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null deviceId hashes to 31, and two beans with null ids are equal.
        result = prime * result
                + ((deviceId == null) ? 0 : deviceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceSearchBean other = (DeviceSearchBean) obj;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        return true;
    }
}
