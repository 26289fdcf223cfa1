/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the message centre, push history, start-up notices, module switches, log upload, feedback. JDK only.
 */
package standin;

final class Messages {

    private Messages() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }
}
