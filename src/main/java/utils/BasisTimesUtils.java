package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text.
 */
public class BasisTimesUtils {

    private BasisTimesUtils() {
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm:ss" in the phone's time zone.
     */
    public static String getStringTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
