/*
 * Stand-in for FBReader's view enums (org.geometerplus, a local library module, not served here):
 * the page-turn animations the app offers.
 */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
    enum Animation {
        none, curl, slide
    }
}
