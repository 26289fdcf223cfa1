/*
 * Stand-in for FBReader's plain text model (org.geometerplus, a local library module, not served
 * here): a real list of paragraphs, each one text entry, plus the paragraphs marked as the end of
 * a section. Left out: styles, images, hyperlinks and the on-disk paragraph cache.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZLTextPlainModel implements ZLTextModel {

    private final List<char[]> paragraphs = new ArrayList<>();
    private final Set<Integer> endsOfSection = new HashSet<>();

    /** Appends a paragraph holding the given text. */
    public void addTextParagraph(String text) {
        paragraphs.add(text.toCharArray());
    }

    @Override
    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    @Override
    public ZLTextParagraph getParagraph(int index) {
        final char[] data = paragraphs.get(index);
        return () -> new ZLTextParagraph.EntryIterator() {
            private boolean done;

            @Override
            public boolean next() {
                if (done) {
                    return false;
                }
                done = true;
                return true;
            }

            @Override
            public byte getType() {
                return ZLTextParagraph.Entry.TEXT;
            }

            @Override
            public char[] getTextData() {
                return data;
            }

            @Override
            public int getTextOffset() {
                return 0;
            }

            @Override
            public int getTextLength() {
                return data.length;
            }
        };
    }

    public void putParagraphIsEndOfSection(int index) {
        endsOfSection.add(index);
    }

    public boolean isEndOfSection(int index) {
        return endsOfSection.contains(index);
    }
}
