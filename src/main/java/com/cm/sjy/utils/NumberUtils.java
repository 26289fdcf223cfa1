package com.cm.sjy.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 对字符串或数值进行处理：
 * 1.按 ###,##0.000000 格式化显示结果；
 * 2.去除字符串末尾无意义的零和小数点。
 */
public class NumberUtils<T> {
    /**
     * 采用单例模式
     */
    public static NumberUtils utils;

    DecimalFormat decimalFormat = new DecimalFormat("###,##0.000000");

    private NumberFormat numberFormat;

    private NumberUtils() {
    }

    /**
     * The double-checked lock is unreliable because utils is not volatile. The DecimalFormat
     * inside is also not thread-safe.
     */
    public static NumberUtils getInstance() {
        if (utils == null) {
            synchronized (NumberUtils.class) {
                if (utils == null) {
                    utils = new NumberUtils();
                }
            }
        }
        return utils;
    }

    /**
     * 把数值或数字字符串格式化为显示用的字符串
     *
     * @param origin 要转换的数字
     * @return 格式化并去掉末尾零后的结果，为零或无法解析时返回 "0"
     */
    public String toDecimal(T origin) {
        try {
            if (origin instanceof Number) {
                Number number = (Number) origin;
                // Zero gives "0"; a String that does not parse, or a type that is neither Number
                // nor String, also gives "0".
                if (number.doubleValue() == 0) {
                    return "0";
                }
            }else {
                String originStr = (String) origin;
                if (Double.parseDouble(originStr)== 0)return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

        // A String origin reaching this line has already parsed above, so it is formatted
        // as its double value.
        String result = decimalFormat.format(origin instanceof Number ? origin : Double.parseDouble((String) origin));

        return subZeroAndDot(result);
    }

    /**
     * 去除后面无用的零
     *
     * @param s 字符串
     * @return 去除零的字符串
     */
    public String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            // Removes trailing zeros only when a dot is present, so "1,200" stays intact:
            // "1,200.500000" becomes "1,200.5", and "3.000000" becomes "3".
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }
}
