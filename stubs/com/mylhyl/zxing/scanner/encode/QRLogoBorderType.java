/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves.
 */
package com.mylhyl.zxing.scanner.encode;

public enum QRLogoBorderType {
    /** The logo is cut to a circle with a round border. */
    CIRCLE
}
