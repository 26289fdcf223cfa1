/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: sharing with users, groups and everyone, group spaces, external links and their visitors. JDK only.
 */
package standin;

final class Sharing {

    private Sharing() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }
}
