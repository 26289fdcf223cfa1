/*
 * Stand-in for Cling's UPnP device model (org.fourthline.cling, not served here): a device with its
 * identity (UDN) and details (friendly name), as given. Two devices are equal when their UDNs are.
 * Left out: services, icons, embedded devices and everything network-side.
 */
package org.fourthline.cling.model.meta;

import java.util.Objects;

public class Device<DI extends DeviceIdentity, D extends Device, S> {

    private final DI identity;
    private final DeviceDetails details;

    public Device(DI identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public String getDisplayString() {
        return details != null ? details.getFriendlyName() : String.valueOf(identity.getUdn());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        return Objects.equals(identity.getUdn(), ((Device<?, ?, ?>) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(identity.getUdn());
    }
}
