/*
 * Stand-in for FBReader's table-of-contents tree (org.geometerplus, a local library module, not
 * served here): a real tree. A node made with a parent is appended to the parent's children; each
 * node holds a title and a reference to a paragraph of a text model.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.List;

public class TOCTree {

    public final TOCTree Parent;
    private final List<TOCTree> children = new ArrayList<>();
    private String text;
    private Reference reference;

    /** A root node. */
    public TOCTree() {
        Parent = null;
    }

    /** A node appended as the last child of parent. */
    public TOCTree(TOCTree parent) {
        Parent = parent;
        parent.children.add(this);
    }

    /** A copy of the children, in order. */
    public List<TOCTree> subtrees() {
        return new ArrayList<>(children);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(ZLTextModel model, int paragraphIndex) {
        reference = new Reference(paragraphIndex, model);
    }

    /** Removes, at every level, the nodes that have neither a title nor a reference. */
    void removeEmpty() {
        children.removeIf(child -> (child.text == null || child.text.isEmpty()) && child.reference == null);
        for (TOCTree child : children) {
            child.removeEmpty();
        }
    }

    public static final class Reference {
        public final int ParagraphIndex;
        public final ZLTextModel Model;

        public Reference(int paragraphIndex, ZLTextModel model) {
            ParagraphIndex = paragraphIndex;
            Model = model;
        }
    }
}
