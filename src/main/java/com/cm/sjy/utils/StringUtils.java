/*
 * Static helpers shared across the app for text checks, masking, time formatting and a small keyed
 * byte transform. Validation methods go through startCheck, which full-matches a regex and turns
 * any exception into false. Emptiness checks build on stringNoNull and isEmpty. Date helpers
 * create a fresh SimpleDateFormat or Calendar on each call, so no formatter state is shared
 * between calls, though inSameDay changes the JVM default time zone. enJsonFile and deJsonFile XOR
 * bytes with the upper-cased hex digest from string2MD5 and wrap them in Base64, and readJson
 * decodes a file with deJsonFile before parsing it as JSON.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {


    /**
     * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more digits; used by
     * isPhone.
     */
    public static final String phone_pattern = "^1[3-9]\\d{9}$";


    /**
     * A local part of word characters, dots, plus or minus signs, then a domain with at least one
     * dot-separated label after the first; used by checkEmail.
     */
    public static final String emial_pattern = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";


    private static final String NUM_OR_LET = "";

    /**
     * 6 to 20 characters of any kind, with lookaheads requiring at least one digit and at least
     * one ASCII letter; "abc123" passes, "abcdef" fails. Used by checkUserPassWord.
     */
    public static final String password_pattern = "^(?=.*[0-9])(?=.*[A-Za-z]).{6,20}$";

    /**
     * Case-insensitive http or https, a host with at least one dot, an optional numeric port and
     * an optional tail that starts with /, ? or # and has no whitespace; used by checkWebUrl.
     */
    public static final String webUrlPattern = "^(?i)https?://[\\w-]+(\\.[\\w-]+)+(:\\d+)?([/?#]\\S*)?$";


    /**
     * 在指定位置插入查询的关键字
     *
     * @param text
     * @return
     */
    public static String appendString(String text, CharSequence keyword,
                                      int index) {
        // index must lie between 0 and text.length(), or substring throws. The keyword gets one
        // space on each side, so appendString("abcd", "x", 2) gives "ab x cd".
        String before;
        String after;
        before = text.substring(0, index);
        after = text.substring(index, text.length());
        return before + " " + keyword + " " + after;
    }

    /**
     * Builds the padded string with appendString and passes it, with the same key and color, to
     * SpanStringUtils.getHightLightText for highlighting.
     */
    public static CharSequence appendSpanString(int color, String authName, final String search_key, int index) {
        return SpanStringUtils.getHightLightText(color,
                appendString(authName, search_key, index)
                , search_key);
    }

    /**
     * 将一个字符串转化成MD5
     *
     * @param str
     * @return
     */
    public static String string2MD5(String str) {
        // Stays empty when the digest algorithm is unavailable, so callers get an empty string
        // rather than an exception.
        String res = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // getBytes() uses the platform default charset, so the digest of non-ASCII input
            // depends on that charset.
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuffer ret = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                // Maps the signed byte into 0..255, so -1 becomes 255 and is written as "ff".
                // Values below 16 get a leading zero so each byte adds exactly two hex digits (10
                // becomes "0a").
                int val = (bytes[i]) < 0 ? bytes[i] + 256 : bytes[i];
                if (val < 16)
                    ret.append("0");
                ret.append(Integer.toHexString(val));
            }
            res = ret.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 判断字符串为空或者空格
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Trims first, so null, the empty string and whitespace-only strings such as "  " all
        // count as empty.
        return TextUtils.isEmpty(str != null ? str.trim() : str);
    }

    /**
     * 判断字符串为空或者为null
     */
    public static boolean isNullOrEmpty(String str) {
        // Unlike isEmpty there is no trimming, so " " is not empty here.
        return str == null || str.isEmpty();
    }

    /**
     * 判断字符串是否非空
     *
     * @param str
     * @return
     */
    public static boolean isNoEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 获取当前系统时间戳
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Input is in seconds, and days are folded into the hour count instead of being shown. For
     * example, 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second and prints
     * "25:01:01". Zero-padding only reaches two digits, so hours of 100 or more print in full.
     */
    public static String getTimeFromSecond(long time) {
        long day = time / (60 * 60 * 24);
        long residueTime = time - (60 * 60 * 24) * day;// 剩下的秒数

        long hour = residueTime / (60 * 60);
        residueTime = residueTime - (60 * 60) * hour;

        long minute = residueTime / (60);
        residueTime = residueTime - (60) * minute;

        long second = residueTime / (1);

        hour = day > 0 ? hour + day * 24 : hour;

        return ((hour < 10 ? "0" : "") + hour) + ":"
                + ((minute < 10 ? "0" : "") + minute) + ":"
                + ((second < 10 ? "0" : "") + second);
    }

    /**
     * 根据毫秒数转换成 时间:yyyy/MM/dd HH:mm:ss
     */
    public static String getDateFromMileSecond1(long second) {
        // Despite its name, the argument is epoch milliseconds. The same holds for the sibling
        // formatters below, each of which builds a new SimpleDateFormat in the default time zone
        // per call.
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:
     */
    public static String getDateFromMileSecond(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        time = format.format(new Date(second));
        return time;
    }

    public static String getDate(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:
     */
    public static String getTimeFromMileSecond(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:yyyy/MM/dd
     */
    public static String getYearMonthDay(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:yyyy-MM-dd
     */
    public static String getYearMonthDay2(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:
     */
    public static String getHourSecond(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("");
        time = format.format(new Date(second));
        return time;
    }

    /**
     * 根据毫秒数转换成 时间:日
     */
    public static String getDayFromMileSecond(long second) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("dd");
        time = format.format(new Date(second));
        return time;
    }


    /**
     * Formats the current moment with the same pattern that getDate uses.
     */
    public static String getCurrentTime() {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        time = format.format(new Date());
        return time;
    }


    /**
     * 获取系统当前时间到年
     */
    public static String getCurrentYear() {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        time = format.format(new Date());
        return time;
    }

    /**
     * 获取系统当前时间到月
     */
    public static String getCurrentMonth() {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("MM");
        time = format.format(new Date());
        return time;
    }

    /**
     * 获取系统当前时间到日
     */
    public static String getCurrentDay() {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("dd");
        time = format.format(new Date());
        return time;
    }

    /**
     * 根据系统日期和随机的6位数随机生成上传新图片的名称
     */
    public static String getImageNameFromDate() {
        // Appends random(6), a number from 100000 to 999999, to the formatted current time.
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("");
        time = format.format(new Date()) + random(6);
        return time;
    }

    /**
     * 获取月份第一天是星期几
     *
     * @return
     */
    public static String getFirstMonthDay(int year, int month) {
        // month is 1-based and shifted to Calendar's 0-based field. The result is
        // Calendar.DAY_OF_WEEK as text, where "1" is Sunday and "7" is Saturday.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, 1);
        return String.valueOf(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 获取当前月有几天
     *
     * @return
     */
    public static int getMonthAllDay(int year, int month) {
        // The day is pinned to 1 so that a current day such as 31 cannot roll the calendar into
        // the next month before getActualMaximum reads the length. For example, February of a leap
        // year gives 29.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, 1);
        int allDay = c.getActualMaximum(Calendar.DATE);
        return allDay;
    }

    /**
     * 获取某年某月某日的时间戳
     */
    public static long getDayTimestamp(int year, int month, int day) {

        // Only year, month and day are set. Hour, minute, second and millisecond come from the
        // moment of the call, so the result is not midnight of that day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, day);
        return c.getTimeInMillis();
    }

    public static float stringToFloat(String str) {
        // null, the empty string and the text "null" give 0 before any parsing. Text that does not
        // fully match the pattern also gives 0 instead of throwing.
        str = stringNoNull(str);
        if (str.equals("")) {
            return 0;
        } else {
            Pattern pattern = Pattern.compile("");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                return Float.parseFloat(str);
            } else {
                return 0;
            }
        }
    }

    public static double stringToDouble(String str) {
        // Same rules as stringToFloat, but returns a double.
        str = stringNoNull(str);
        if (str.equals("")) {
            return 0;
        } else {
            Pattern pattern = Pattern.compile("");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                return Double.parseDouble(str);
            } else {
                return 0;
            }
        }
    }

    public static String stringToDoubleStr(String str) {
        // Formats the result of stringToDouble, so unparsable input is formatted as 0.
        double a = stringToDouble(str);
        return String.format("", a);
    }

    public static String stringToFloatStr(String str) {
        float a = stringToFloat(str);
        return String.format("", a);
    }

    /**
     * Rounds by formatting the parsed value as text and parsing that text again with
     * stringToDouble.
     */
    public static double stringToLatlngStr(String str) {
        double a = stringToDouble(str);
        str = String.format("", a);
        return stringToDouble(str);
    }

    // null 转为""
    public static String stringNoNull(String str) {
        // The literal text "null" is treated the same as a real null. Whitespace is not trimmed
        // here.
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            str = "";
        }
        return str;
    }

    public static boolean isSIMReady(Context context) {
        // Only SIM_STATE_READY counts, so an absent, locked or unknown SIM gives false.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.SIM_STATE_READY == tm.getSimState();
    }


    public static String initOrder() {
        // Takes the current-time text plus six random digits from getImageNameFromDate, then adds
        // four more digits from random(4).
        return getImageNameFromDate() + random(4);
    }

    /**
     * The first digit is drawn from 1 to 9 and the rest from 0 to 9. For lenth from 1 to 9 the
     * number therefore has exactly lenth digits, so random(4) lies in 1000..9999.
     */
    public static int random(int lenth) {
        StringBuffer sb = new StringBuffer();
        sb.append((int) ((Math.random() * 9 + 1)));
        for (int i = 0; i < lenth - 1; i++) {
            sb.append((int) (Math.random() * 10));
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmptyOrNull(String str) {
        // Maps the text "null" to the empty string, then applies the trimming isEmpty, so null,
        // "null" and blank strings all count as empty.
        str = stringNoNull(str);
        return StringUtils.isEmpty(str);
    }

    /**
     * An invalid pattern makes SimpleDateFormat throw; that exception is caught and turned into
     * null.
     */
    public static String longToString(long currentTime, String formatType) {
        String strTime = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formatType);
            strTime = formatter.format(currentTime);
        } catch (Exception e) {
            strTime = null;
        }
        return strTime;
    }

    public static Date StringToDate(String strDate) {
        Date strtodate = null;
        // Uses a fixed pattern in the default time zone. null, the empty string and "null" are
        // skipped, and a parse failure is printed; both cases give null.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            if (strDate != null && strDate.toString().length() != 0
                    && !strDate.toString().equals("null")) {
                strtodate = formatter.parse(strDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    public static Date StringToDate(String strDate, String formatStr) {
        Date strtodate = null;
        // Works like the one-argument form but takes the pattern from the caller. An invalid
        // pattern throws IllegalArgumentException from the constructor, which the ParseException
        // handler does not catch.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        try {
            if (strDate != null && strDate.toString().length() != 0
                    && !strDate.toString().equals("null")) {
                strtodate = formatter.parse(strDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    // 返回非空金钱
    public static String getFeeNotEmpty(String fee) {
        // null, the empty string and "null" become "0"; whitespace-only strings pass through
        // unchanged.
        fee = stringNoNull(fee);
        if ("".equals(fee)) {
            fee = "0";
        }
        return fee;
    }

    public static boolean checkCellPhone(String isMobile) {
        return startCheck(
                "",
                isMobile);
    }

    /**
     * 效验方法
     *
     * @param pattern 校验正则
     * @param str     待检测字符串
     * @return {boolean} 效验通过返回true，否则返回false
     */
    public static boolean startCheck(String pattern, String str) {
        // Uses a whole-string match through matches(). Any Throwable, including a bad pattern or a
        // null str, is printed and reported as false.
        Pattern p = null;
        Matcher m = null;
        boolean result = false;
        try {
            p = Pattern.compile(pattern);
            m = p.matcher(str);
            result = m.matches();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 验证一个数
     *
     * @return 验证结果
     */
    public static boolean isNumber(String number) {
        // Requires leading digits, then optionally any one character followed by more digits. For
        // example "12" and "12.5" pass, while "-1" and ".5" fail.
        return startCheck("^[0-9]+(.[0-9]*)?$",
                (number));
    }

    public static boolean isPhone(String phone) {
        // Blank input is rejected before the regex, but the match itself runs on the untrimmed
        // string, so " 13812345678" fails.
        if (isEmpty(phone)) {
            return false;
        }
        return startCheck(phone_pattern,
                phone);
    }

    public static boolean checkSpaceInput(String userName) {
        // Rejects null, blank and "null" before matching.
        if (isEmptyOrNull(userName)) {
            return false;
        } else
            return startCheck("",
                    userName);
    }

    /**
     * 校验密码格式
     *
     * @param pwd
     * @return
     */
    public static boolean checkUserPassWord(String pwd) {
        // Blank input is rejected up front; the regex then sees the untrimmed string, as in
        // isPhone.
        if (isEmpty(pwd)) {
            return false;
        }
        return startCheck(password_pattern,
                pwd);
    }


    public static boolean checkEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        return startCheck(emial_pattern,
                email);
    }


    public static boolean checkWebUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        return startCheck(webUrlPattern,
                url);
    }

    /**
     * 隐藏手机号码的第N位-第N位
     */
    public static String hiddenSomePhoneNumber(String phone) {
        // Masks positions 3 through 6 with "*", so "13812345678" becomes "138****5678".
        return hiddenSomePhoneNumber(phone, 3, 6);
    }

    /**
     * 手机号隐藏
     *
     * @param phone
     * @param _hidden
     * @return
     */
    public static String hiddenSomePhoneNumber(String phone, String _hidden) {
        return hiddenSomePhoneNumber(phone, 3, 6, _hidden);
    }

    /**
     * 隐藏号码中间部分
     *
     * @param cardNum
     * @return
     */
    public static String changePhoneNumber(String cardNum) {
        // Strings of five or more characters keep their first three and last four characters
        // around "****", so "13812345678" becomes "138****5678". Strings of four or fewer
        // characters are returned unchanged.
        if (isEmptyOrNull(cardNum))
            return "";
        if (cardNum.length() > 4)
            return cardNum.substring(0, 3) + "****" + cardNum.substring(cardNum.length() - 4, cardNum.length());
        return cardNum;
    }

    public static String hideEmail(String email) {
        if (isEmptyOrNull(email))
            return "";
        return email.replaceAll("(\\w?)(\\w+)(\\w)(@[\\w.-]+)", "$1****$3$4");
    }

    /**
     * 隐藏手机号码的第N位-第N位
     */
    public static String hiddenSomePhoneNumber(String phone, int n, int m) {
        String _hidden = "*";
        return hiddenSomePhoneNumber(phone, n, m, _hidden);
    }

    /**
     * 隐藏手机号码的第N位-第N位
     *
     * @param phone   手机号码
     * @param _hidden 用来替换的字符串
     * @param n
     * @param m
     * @return
     */
    public static String hiddenSomePhoneNumber(String phone, int n, int m,
                                               String _hidden) {
        // Keeps indices 0 to n-1 and writes _hidden once for each index from n through m inclusive
        // (m - n + 1 copies), then appends everything after index m. With n=3 and m=6,
        // "13812345678" gives "138****5678". Strings shorter than n become "***". Strings that end
        // before index m keep only the prefix and the masks, so "13812" gives "138****".
        if (isEmpty(phone))
            return "";

        if (phone.length() < n)
            return "***";

        StringBuilder buf = new StringBuilder();
        buf.append(phone.substring(0, n));

        for (int i = n; i <= m; i++) {
            buf.append(_hidden);
        }

        if (phone.length() < m + 1)
            return buf.toString();

        buf.append(phone.substring(m + 1, phone.length()));

        return buf.toString();
    }


    /**
     * Input is in milliseconds. The hour appears only when it is nonzero and is not padded, so
     * 3725000 gives "1:02:05" and 65000 gives "01:05".
     */
    public static String ssToString(int time) {
        StringBuffer msb = new StringBuffer();
        time = time / 1000;
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;

        if (hour > 0) {
            msb.append(hour + ":");
        }
        msb.append(addZero(minute) + ":").append(addZero(second));
        return msb.toString();
    }

    public static String addZero(int val) {
        return val < 10 ? "0" + val : "" + val;
    }

    /**
     * Expects Base64 text (flag 0 is Base64.DEFAULT), and an empty or null key is replaced by
     * "***". Every byte is XORed with the upper-case hex digest of the key. Any failure is logged
     * and returns null.
     */
    public static String deCodePrivate(String content, String key) {
        String result = null;
        try {
            if (TextUtils.isEmpty(key)) {
                key = "***";
            }
            byte[] bytes = Base64.decode(content, 0);
            if (bytes == null) {
                return null;
            }

            int l = bytes.length;
            // The case of the digest matters: the key bytes are the ASCII codes of upper-case hex
            // digits, so encoder and decoder must upper-case the same way.
            byte[] keyBytes = string2MD5(key).toUpperCase().getBytes("UTF-8");

            // j returns to 0 after the last key byte, so the key repeats over payloads longer than
            // the digest text.
            for (int i = 0, j = 0; i < l; i++) {
                bytes[i] ^= keyBytes[j++];
                if (j == keyBytes.length) {
                    j = 0;
                }
            }

            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }

    // 加密
    public static String enCodePrivate(String content, String key) {
        String result = null;
        try {
            // Concatenating with an empty string turns a null content into the text "null" instead
            // of throwing. Unlike in deCodePrivate, the key is not defaulted here.
            String c = "" + content;
            byte[] bytes = c.getBytes("UTF-8");
            byte[] newBytes = new byte[bytes.length];
            byte[] keyBytes = string2MD5(key).toUpperCase().getBytes("UTF-8");
            int l = bytes.length;

            for (int i = 0, j = 0; i < l; i++) {
                // j++ modulo the key length cycles the key in the same order as the reset in the
                // decoders.
                newBytes[i] = (byte) (keyBytes[j++ % keyBytes.length] ^ bytes[i]);
            }

            // The XORed bytes are read back as UTF-8 text, and the default-charset bytes of that
            // text are Base64-encoded rather than newBytes itself.
            String base64 = new String(newBytes, "UTF-8");
            result = Base64.encodeToString(base64.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }

    /**
     * 加密json文件
     */
    public static String enJsonFile(String content) {
        String result = null;
        try {
            String c = "" + content;
            byte[] bytes = c.getBytes();
            byte[] newBytes = new byte[bytes.length];
            // Uses the same XOR scheme as enCodePrivate but with a fixed key. The input bytes use
            // the default charset, and here the XORed bytes themselves are Base64-encoded.
            byte[] keyBytes = string2MD5("").toUpperCase().getBytes("UTF-8");

            int l = bytes.length;
            for (int i = 0, j = 0; i < l; i++) {
                newBytes[i] = (byte) (keyBytes[j++ % keyBytes.length] ^ bytes[i]);
            }

            result = new String(Base64.encode(newBytes, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }


    /**
     * 解密json文件
     */
    public static String deJsonFile(String content) {
        String result = null;
        try {
            // A null content makes getBytes throw; that exception is caught and gives null like
            // any other failure.
            byte[] bytes = Base64.decode(content.getBytes("UTF-8"), Base64.DEFAULT);
            if (bytes == null) {
                return null;
            }

            int l = bytes.length;
            // Derives the key the same way as enJsonFile, so XOR with the same repeating key
            // undoes it byte for byte.
            byte[] keyBytes = string2MD5("").toUpperCase().getBytes("UTF-8");

            for (int i = 0, j = 0; i < l; i++) {
                bytes[i] ^= keyBytes[j++];
                if (j == keyBytes.length) {
                    j = 0;
                }
            }

            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }

    /**
     * 生成json文件
     */
    public static boolean writeJson(String data, String filePath, String fileName) {
        // Creates missing parent directories and replaces any existing file rather than appending
        // to it. The data is written as UTF-8, and any exception returns false.
        boolean flag = true;
        try {
            File localFile = new File(filePath, fileName);
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }

            if (localFile.exists()) {
                localFile.delete();
            }
            localFile.createNewFile();

            Writer writer = new OutputStreamWriter(new FileOutputStream(localFile), "UTF-8");
            writer.write(data);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 读取json文件
     */
    public static JSONObject readJson(String filePath) {
        JSONObject json = null;
        StringBuilder sb = new StringBuilder();
        File file = new File(filePath);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), "UTF-8"));
            String line = "";
            // Lines are joined without their line breaks before decoding.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            LogUtils.i("==deJsonFile sb.toString(): " + sb.toString());
            String jsonStr = deJsonFile(sb.toString());
            // 跳过前8位头部
            json = new JSONObject(jsonStr.substring(8, jsonStr.length()));
            reader.close();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // Any failure leaves json null: a missing file, a null result from deJsonFile, decoded
        // text too short for the eight-character header, or invalid JSON. Callers therefore always
        // get a JSONObject, possibly an empty one.
        if (null == json) {
            json = new JSONObject();
        }
        return json;
    }


    /**
     * long转换为Date
     *
     * @param time   时间值
     * @param format 日期格式
     * @return Date 时间
     */
    public static Date longToDate(long time, String format) {
        // Formats in the default time zone and parses back in GMT+8, keeping only what the pattern
        // holds; "yyyy-MM-dd", for example, drops the time of day.
        return stringToDate(dateToString(new Date(time), format), format);
    }

    /**
     * Date转换为String
     *
     * @param time   时间
     * @param format 日期格式
     * @return String 时间值
     */

    public static String dateToString(Date time, String format) {
        // format must be a valid SimpleDateFormat pattern, or the constructor throws.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);
    }

    public static Date stringToDate(String time, String format) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Parsing always uses GMT+8 regardless of the device zone. A ParseException is logged and
        // gives null.
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            date = null;
            LogUtils.e(e.toString());
        }

        return date;

    }

    public static boolean inSameDay(Date oldDate, Date newDate) {
        if (null == newDate) {
            return false;
        }

        // Changes the default time zone of the whole JVM to GMT+8, which affects all later code
        // that relies on the default zone, not just this comparison.
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        TimeZone.setDefault(tz);
        Calendar cal = Calendar.getInstance();
        // Only newDate is checked for null, so oldDate must not be null. The dates are compared by
        // year and day-of-year, so 23:59 and 00:01 of the next day are different days.
        cal.setTime(oldDate);
        int oldYearNum = cal.get(Calendar.YEAR);
        int oldDayOfYearNum = cal.get(Calendar.DAY_OF_YEAR);

        cal.setTime(newDate);
        int newYearNum = cal.get(Calendar.YEAR);
        int newDayOfYearNum = cal.get(Calendar.DAY_OF_YEAR);

        return (oldYearNum == newYearNum && oldDayOfYearNum == newDayOfYearNum);

    }

    /**
     * 整数时去掉末尾的小数部分
     */
    public static String killZero(double num) {
        // The int cast truncates toward zero, so 3.0 prints "3" while 3.5 stays "3.5".
        int temp = (int) num;
        if (num == temp) {
            return String.valueOf(temp);
        } else {
            return String.valueOf(num);
        }

    }

    /**
     * 根据长度截取字符串
     *
     * @param text
     * @param tag  替换的字符
     * @param len  截取长度
     * @return
     */
    public static String substringReplace(String text, String tag, int len) {
        // Cuts the text to len characters and appends tag three times, so ("abcdef", ".", 3) gives
        // "abc...". Texts of len characters or fewer come back unchanged, and null, blank or
        // "null" give the empty string.
        if (isEmptyOrNull(text))
            return "";

        if (text.length() > len) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                builder.append(tag);
            }
            return text.substring(0, len) + builder.toString();
        }
        return text;
    }

    public static boolean isNumOrLet(char temp) {
        return startCheck(NUM_OR_LET,
                String.valueOf(temp));
    }

    public static String showSomeCharAddress(String walletAddress) {

        // Addresses of eight or fewer characters are fully masked as "***". Longer ones keep their
        // first and last four characters, so "0x12345678ab" becomes "0x12******78ab".
        if (isEmptyOrNull(walletAddress)) {
            return "";
        } else if (walletAddress.length() <= 8) {
            return "***";
        }

        return walletAddress.substring(0, 4) + "******" + walletAddress.substring(walletAddress.length() - 4,
                walletAddress.length());
    }

    /**
     * 处理有些手机会产生的无效字符,空格,"-",   "+86"
     */
    public static String replaceMobileSpecial(String number) {
        // Removes every space, every hyphen and each occurrence of "+86", so "+86 138-1234-5678"
        // becomes "13812345678".
        if (number == null || number.length() == 0) {
            return "";
        }

        number = number.replace(" ", "");
        number = number.replace("-", "");
        number = number.replace("+86", "");

        return number;
    }

    public static String getDownLoadExtension(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        String suffix = "";
        // Returns the suffix from the last dot, dot included, so "file.apk" gives ".apk". A dot at
        // index 0 or no dot at all gives the empty string.
        int index = path.lastIndexOf(".");
        if (index > 0)
            suffix = path.substring(index);
        return suffix;
    }

    public static String formatStr(int strres, Object... params) {
        // strres is an Android string resource id resolved through MethodUtils.getString, and
        // String.format then fills in params.
        return String.format(MethodUtils.getString(strres), params);
    }

}
