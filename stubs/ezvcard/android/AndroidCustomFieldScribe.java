/*
 * Stand-in for ez-vcard-android's AndroidCustomFieldScribe (never published; its classes were
 * meant to be copied into apps): reads and writes the X-ANDROID-CUSTOM property as
 * "<mime type>;<DATA1>;<DATA2>;..." (semicolon-separated, escaped as vCard text).
 */
package ezvcard.android;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.ParseContext;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.io.text.WriteContext;
import ezvcard.parameter.VCardParameters;

import java.util.ArrayList;
import java.util.List;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomField> {

    public AndroidCustomFieldScribe() {
        super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return VCardDataType.TEXT;
    }

    @Override
    protected String _writeText(AndroidCustomField property, WriteContext context) {
        List<String> values = new ArrayList<>();
        values.add(property.getMimeType() == null ? "" : property.getMimeType());
        values.addAll(property.getValues());
        return VObjectPropertyValues.writeSemiStructured(values, false, true);
    }

    @Override
    protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardParameters parameters,
                                            ParseContext context) {
        List<String> values = VObjectPropertyValues.parseSemiStructured(value);
        AndroidCustomField property = new AndroidCustomField();
        if (!values.isEmpty()) {
            property.setMimeType(values.get(0));
            property.getValues().addAll(values.subList(1, values.size()));
        }
        return property;
    }
}
