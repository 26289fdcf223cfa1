/*
 * Stand-in for FBReader's BookModel (org.geometerplus, a local library module, not served here):
 * a book's text model and its table of contents, as given.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class BookModel {

    public final TOCTree TOCTree = new TOCTree();
    private final ZLTextModel textModel;

    public BookModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    public ZLTextModel getTextModel() {
        return textModel;
    }

    /** Drops table-of-contents entries that have neither a title nor a reference. */
    public void cleanTOCTree() {
        TOCTree.removeEmpty();
    }
}
