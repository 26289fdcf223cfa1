/*
 * Stand-in for FBReader's text model interface (org.geometerplus, a local library module, not
 * served here): a list of paragraphs.
 */
package org.geometerplus.zlibrary.text.model;

public interface ZLTextModel {
    int getParagraphsNumber();

    ZLTextParagraph getParagraph(int index);
}
