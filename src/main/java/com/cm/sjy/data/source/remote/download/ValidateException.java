/*
 * Unchecked exception, so callers need not declare it; its four constructors take nothing, a
 * message, a message and a cause, or only a cause.
 */
package com.cm.sjy.data.source.remote.download;

public class ValidateException extends RuntimeException {
    public ValidateException() {
        super();
    }

    public ValidateException(String detailMessage) {
        super(detailMessage);
    }

    public ValidateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ValidateException(Throwable throwable) {
        super(throwable);
    }
}
