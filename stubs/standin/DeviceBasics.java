/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the device's connection probe, its local account and login, its information and disks. JDK only.
 */
package standin;

final class DeviceBasics {

    private DeviceBasics() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }
}
