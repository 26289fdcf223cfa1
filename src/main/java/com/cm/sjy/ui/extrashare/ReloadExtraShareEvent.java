/*
 * Marker event with no fields; posting it sticky makes ExtraShareMainActivity rebuild its root
 * fragment.
 */
package com.cm.sjy.ui.extrashare;

public class ReloadExtraShareEvent {
}
