/*
 * Builds a table of contents for plain-text books by finding chapter headings such as "第3章 开端" in
 * paragraph text, and trims headings for display. parseTxtCatalogs scans every text entry of the
 * book model and attaches one TOC node per matching heading. subTitle applies the same pattern to
 * a single title string.
 */
package com.zenvovel.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

public class TxtCatalogsUtil {


    /**
     * Matches leading whitespace, "第", one to nine characters, one heading word such as 章 or 卷, at
     * least one more character, then a whitespace character. The greedy ".+" makes the match end
     * at the last whitespace on the line.
     */
    private static final String ChapterPatternStr = "(\\s*第)(.{1,9})[章节卷集部篇回](.+)(\\s)";

    private static Pattern PATTERN = Pattern.compile(ChapterPatternStr);


    public static TOCTree parseTxtCatalogs(BookModel current) {
        ZLTextModel textModel = current.getTextModel();
        Pattern intoP = Pattern.compile(ChapterPatternStr);
        ArrayList<TOCTree> titleList = new ArrayList<TOCTree>();
        ArrayList<TOCTree> toChild = new ArrayList<TOCTree>();
        current.cleanTOCTree();


        // If the TOC still has entries after cleanTOCTree, it is returned as is; headings are
        // parsed only when the tree is empty at this point.
        if (current.TOCTree.subtrees() != null && current.TOCTree.subtrees().size() > 0) {
            return current.TOCTree;
        }

        int num = textModel.getParagraphsNumber();

        for (int index = 0; index < num; ++index) {
            final ZLTextParagraph p = textModel.getParagraph(index);
            for (ZLTextParagraph.EntryIterator it = p.iterator(); it.next(); ) {
                int tl = it.getTextLength();
                int to = it.getTextOffset();
                switch (it.getType()) {
                    case ZLTextParagraph.Entry.TEXT:
                        String word = new String(it.getTextData(), to, tl);
                        Matcher matcher = intoP.matcher(word);

                        while (matcher.find()) {
                            int start = matcher.start(0);
                            // A match is kept only if its start index within word is no greater
                            // than the entry's text offset.
                            if (start <= it.getTextOffset()) {
                                String text = word.substring(start, matcher.end(0) - 1);

                                // Each node is created with the book's root TOC as parent and
                                // points at this paragraph; plain-text models also mark the
                                // paragraph as the end of a section.
                                TOCTree tree = new TOCTree(current.TOCTree);
                                tree.setText(text);
                                tree.setReference(textModel, index);
                                if (textModel instanceof ZLTextPlainModel) {
                                    ((ZLTextPlainModel) textModel).putParagraphIsEndOfSection(index);
                                }
                            }
                        }
                        break;
                }
            }
        }
        return current.TOCTree;
    }


    public static String subTitle(String titleStr) {
        Matcher matcher = PATTERN.matcher(titleStr);
        boolean isFind = matcher.find();

        if (isFind) {
            // Drops the final whitespace character of the match, so "第3章 开端\n" yields "第3章 开端",
            // while leading whitespace matched by "\s*" stays. A title with no match, such as one
            // lacking trailing whitespace, is returned unchanged.
            return titleStr.substring(matcher.start(0), matcher.end(0) - 1);
        } else {
            return titleStr;
        }
    }

}
