/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: albums, photo backup, contacts backup, the activity feed, music playlists, offline downloads, web pages to PDF, migration. JDK only.
 */
package standin;

final class Albums {

    private Albums() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }
}
