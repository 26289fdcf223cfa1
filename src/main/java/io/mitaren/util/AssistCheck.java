/*
 * Provides argument guards that either return the checked value unchanged or throw at once, so
 * callers can validate inline, e.g. this.x = notNull(x). Null checks throw NullPointerException;
 * empty-string and port checks throw IllegalArgumentException.
 */
package io.mitaren.util;

import java.util.Objects;

public final class AssistCheck {
    private AssistCheck() {

    }

    /**
     * Delegates with a default message.
     */
    public static <T> T notNull(T obj) {
        return notNull(obj, "Argument must not be null");
    }

    public static <T> T notNull(T obj, String errorMessage) {
        return Objects.requireNonNull(obj, errorMessage);
    }

    /**
     * Treats both null and "" as empty; whitespace-only text such as " " passes.
     */
    public static String notEmpty(String text) {
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return text;
    }

    /**
     * Stops at the first null or empty element; a null array itself fails at text.length with
     * NullPointerException.
     */
    public static void notEmpty(String... text) {
        for (int i = 0; i < text.length; i++) {
            if (StringUtils.isEmpty(text[i])) {
                throw new IllegalArgumentException("Must not be null or empty");
            }
        }
    }

    public static String notEmpty(String text, String errorMessage) {
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return text;
    }

    /**
     * Accepts the inclusive range 0 to 65535, so 0 and 65535 pass and -1 or 65536 throw.
     */
    public static int port(int port) {
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("port out of range:" + port);
        }
        return port;
    }
}
