/*
 * Owns one native bridge handle and creates and closes channels on it. The static block loads the
 * native library when the class is initialized, before any native method here can run. The
 * constructor is private, so instances come only from native creation through create. dispose
 * releases the bridge and zeroes the handle, after which every instance method throws
 * IllegalStateException.
 */
package org.dorvavex.bridge;

public class BridgeManager {

    static {
        System.loadLibrary("bytezero_tools_android");
    }

    public static class Option {
        // 应用ID
        public String appId = "";

        // 设备ID
        public String deviceId = "";

        public Option(String appId, String deviceId) {
            this.appId = appId;
            this.deviceId = deviceId;
        }
    }

    private long nativeBridge = 0;

    private BridgeManager(long handle) {
        nativeBridge = handle;
    }

    private native static String nativeVersion();

    private native static String nativeBridgeVersion();

    public static String version() {
        String bridgeVersion = nativeVersion();
        String corverVersion = nativeBridgeVersion();
        // Joins the two native version strings with an at sign; for example "a" and "b" give
        // "a@b".
        return bridgeVersion + "@" + corverVersion;
    }

    private native static BridgeManager nativeCreateBridge(Option opt);

    public static BridgeManager create(Option opt) {
        return nativeCreateBridge(opt);
    }

    private native static void nativeReleaseBridge(long bridge);

    private native static long nativeCreateChannel(
            long bridge,
            BridgeChannel.Option opt,
            long observer);

    private native static void nativeCloseChannel(
            long bridge,
            long channel);

    public BridgeChannel createChannel(BridgeChannel.Option option, BridgeChannel.Observer observer) {
        checkNativeExists();
        // The channel observer is registered first because native channel creation takes its
        // handle; a zero observer handle or a zero channel handle makes this return null.
        long co = BridgeChannel.createChannelObserver(observer);
        if (co == 0) {
            return null;
        }
        long channel = nativeCreateChannel(nativeBridge, option, co);
        if (channel == 0) {
            return null;
        }

        return new BridgeChannel(channel, co);
    }

    public void closeChannel(BridgeChannel channel) {
        checkNativeExists();
        // Closes the channel by its raw handle; this does not zero the BridgeChannel's own handle.
        nativeCloseChannel(nativeBridge, channel.getNative());
    }

    public void dispose() {
        checkNativeExists();
        nativeReleaseBridge(nativeBridge);
        nativeBridge = 0;
    }

    private void checkNativeExists() {
        if (nativeBridge == 0) {
            throw new IllegalStateException("Bridge Manager has been disposed.");
        }
    }

}
