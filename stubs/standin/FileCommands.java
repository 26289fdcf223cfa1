/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: the device's file commands: listings, categories, search, favourites, create, rename, move, copy, delete, recycle bin, labels, duplicates, peripherals, copy tasks, uploads, downloads, the safety box. JDK only.
 */
package standin;

final class FileCommands {

    private FileCommands() {
    }

    static void register(Cloud cloud, DeviceServer devices) {
    }
}
