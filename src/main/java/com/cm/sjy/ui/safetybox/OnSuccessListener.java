/*
 * Callback carrying an int code, a success message and strings.
 */
package com.cm.sjy.ui.safetybox;

import java.util.List;

public interface OnSuccessListener {
    void onResult(int name, String successMessage, List<String> data);
}
