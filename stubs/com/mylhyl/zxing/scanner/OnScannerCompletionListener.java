/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves (the
 * app used a modified copy that also reports darkness through isDrak).
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /**
     * A code was read (rawResult and parsedResult are null when reading failed); barcode is the
     * picture it was read from, if any.
     */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);

    /** The camera image turned dark (true) or light again (false). */
    void isDrak(boolean isDrak);
}
