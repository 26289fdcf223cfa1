/*
 * Stand-in for FBReader's FBReaderIntents (org.geometerplus, a local library module, not served
 * here): the package name the reader's processes are named after, which the app sets.
 */
package org.geometerplus.android.fbreader.api;

public final class FBReaderIntents {

    public static String DEFAULT_PACKAGE = "org.geometerplus.zlibrary.ui.android";

    private FBReaderIntents() {
    }
}
