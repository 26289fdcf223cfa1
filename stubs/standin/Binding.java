/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the account's devices: list, bind, unbind, naming, invitations, bind applications, online checks, and the LAN search's answer. JDK only.
 */
package standin;

final class Binding {

    private Binding() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }

    /** The account applies to bind the device (a second --account of the start). */
    static void apply(Cloud cloud, Device device, Cloud.Account account) {
    }
}
