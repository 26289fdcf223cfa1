/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves.
 */
package com.mylhyl.zxing.scanner.common;

import android.content.Context;

public final class Scanner {
    private Scanner() {
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
