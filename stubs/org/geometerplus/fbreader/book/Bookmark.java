/*
 * Stand-in for FBReader's Bookmark (org.geometerplus, a local library module, not served here).
 * The app only passes null; the stand-in reader keeps no positions, so it has no members.
 */
package org.geometerplus.fbreader.book;

public class Bookmark {
}
