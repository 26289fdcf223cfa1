/*
 * Stand-in for html-textview (org.sufficientlysecure.htmltextview), which no registry here serves.
 */
package org.sufficientlysecure.htmltextview;

import android.view.View;

public interface OnClickATagListener {
    /**
     * A link of the shown HTML was tapped.
     *
     * @return true if handled; false lets the link open as a normal URL
     */
    boolean onClick(View widget, String spannedText, String href);
}
