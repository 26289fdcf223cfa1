package com.cume.blelib.Ble;

/**
 * Hex text to bytes for BLE frames.
 */
public class HexUtil {

    private HexUtil() {
    }

    /**
     * "FF00" gives {(byte) 0xFF, 0x00}; null or empty text gives null. An odd last digit is
     * dropped, and a character that is not a hex digit counts as 0.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        String hex = hexString.trim().toUpperCase();
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((Math.max(high, 0) << 4) | Math.max(low, 0));
        }
        return bytes;
    }
}
