/*
 * Formats byte counts as sizes with two decimals and a one-letter unit in steps of 1024, splits
 * that text into number and unit for separate display, and appends /s for speeds.
 */
package com.cm.sjy.utils;

public class CMConvertUtils {

    public static String byte2FitMemorySize(long byteNum) {
        if (byteNum <= 0) {
            return "0B";
        } else if (byteNum < 1024) { // 小于1KB,则转化成B
            return String.format("%.2fB", (double) byteNum + 0.005);
        } else if (byteNum < 1048576) { // 小于1MB,则转化成KB
            // Adding 0.005 before %.2f pushes values upward: 2000 bytes gives 1.953125 + 0.005 =
            // 1.958125, shown as 1.96K.
            return String.format("%.2fK", (double) byteNum / 1024 + 0.005);
        } else if (byteNum < 1073741824) { // 小于1GB,则转化成MB
            return String.format("%.2fM", (double) byteNum / 1048576 + 0.005);
        } else { // 大于1GB,则转化成GB
            return String.format("%.2fG", (double) byteNum / 1073741824 + 0.005);
        }
    }

    public static String[] byte2FitMemorySizeInStrings(long byteNum) {
        String byte2FitMemorySize = byte2FitMemorySize(byteNum);
        // B is tested first; K, M and G text never ends in B, and "0B" splits into {"0", "B"}.
        if (byte2FitMemorySize.endsWith("B")) {
            return new String[]{byte2FitMemorySize.replace("B", ""), "B"};
        } else if (byte2FitMemorySize.endsWith("K")) {
            return new String[]{byte2FitMemorySize.replace("K", ""), "KB"};
        } else if (byte2FitMemorySize.endsWith("M")) {
            return new String[]{byte2FitMemorySize.replace("M", ""), "MB"};
        } else if (byte2FitMemorySize.endsWith("G")) {
            return new String[]{byte2FitMemorySize.replace("G", ""), "GB"};
        } else
            return new String[]{"0", "B"};
    }

    public static String speed(long size){
        return byte2FitMemorySize(size)+"/s";
    }
}
