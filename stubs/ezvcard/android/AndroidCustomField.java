/*
 * Stand-in for ez-vcard-android's AndroidCustomField (never published; its classes were meant to
 * be copied into apps). The X-ANDROID-CUSTOM property that Android's contacts exporter writes for
 * data it has no vCard property for: a contacts data MIME type (e.g.
 * "vnd.android.cursor.item/nickname") and the row's DATA1, DATA2, ... values in order.
 */
package ezvcard.android;

import ezvcard.property.VCardProperty;

import java.util.ArrayList;
import java.util.List;

public class AndroidCustomField extends VCardProperty {

    private String mimeType;
    private final List<String> values = new ArrayList<>();

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** DATA1, DATA2, ... in order (empty strings for empty columns). */
    public List<String> getValues() {
        return values;
    }
}
