/*
 * Null checks that return their argument or throw NullPointerException, the second with
 * String.valueOf of the message.
 */
package com.cm.sjy.utils;

import java.util.Objects;

public class CheckUtils {

  public static <T> T checkNotNull(T reference) {
    return Objects.requireNonNull(reference);
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    } else {
      return reference;
    }
  }
}
