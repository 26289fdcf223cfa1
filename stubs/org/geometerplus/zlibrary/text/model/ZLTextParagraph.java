/*
 * Stand-in for FBReader's paragraph interface (org.geometerplus, a local library module, not
 * served here): a paragraph is walked entry by entry; this stand-in has text entries only.
 */
package org.geometerplus.zlibrary.text.model;

public interface ZLTextParagraph {

    interface Entry {
        byte TEXT = 1;
    }

    interface EntryIterator {
        /** Moves to the next entry; false when there is none. */
        boolean next();

        byte getType();

        char[] getTextData();

        int getTextOffset();

        int getTextLength();
    }

    EntryIterator iterator();
}
