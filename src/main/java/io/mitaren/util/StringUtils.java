/*
 * Offers null-safe emptiness checks and builds underscore-joined lookup keys, e.g.
 * createPeerKey("host", "80") gives "host_80" and createBaseTaskKey("t1", "host", "80") gives
 * "t1_host_80".
 */
package io.mitaren.util;

public final class  StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String createPeerKey(String address, String port) {
        return address + "_" + port;
    }

    public static String createBaseTaskKey(String taskId, String address, String port) {
        return taskId + "_" + address + "_" + port;
    }
}
