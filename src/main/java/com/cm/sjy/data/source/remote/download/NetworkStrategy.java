/*
 * Maps network rules to stored ints; valueOf(int) turns 0 into ALL and any other value, e.g. 1 or
 * 5, into ONLY_WIFI.
 */
package com.cm.sjy.data.source.remote.download;

public enum NetworkStrategy {
    ALL(0), ONLY_WIFI(1);

    private final int value;

    private NetworkStrategy(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static NetworkStrategy valueOf(int i) {
        switch (i) {
            case 0:
                return ALL;
            case 1:
            default:
                return ONLY_WIFI;
        }
    }
}
