/*
 * Stand-in for ez-vcard-android's ContactOperations (never published; its classes were meant to be
 * copied into apps). Writes a vCard into the phone's contacts through the ContentResolver
 * (ContactsContract): the name (structured name, display name from FN), the phone numbers and
 * e-mail addresses with their home/work/mobile/... types, and the X-ANDROID-CUSTOM rows
 * (AndroidCustomField) as data rows of their own MIME type. updateContact replaces those rows of
 * an existing contact (a missing contact is inserted as new). Left out: addresses, organisations,
 * photos, birthdays, notes, URLs and IM handles.
 */
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.List;

public class ContactOperations {

    private static final String[] DATA_COLUMNS = {
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8,
            Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15};

    private final ContentResolver resolver;

    public ContactOperations(Context context) {
        this.resolver = context.getContentResolver();
    }

    /** Adds the card as a new contact (a local raw contact without an account). */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        addDataRows(vcard, ops, -1);
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Replaces the name, phones, e-mails and custom rows of the contact with this Contacts._ID. */
    public void updateContact(VCard vcard, int contactId) throws RemoteException, OperationApplicationException {
        long rawContactId = -1;
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                rawContactId = cursor.getLong(0);
            }
        }
        if (rawContactId < 0) {
            insertContact(vcard);
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add(StructuredName.CONTENT_ITEM_TYPE);
        mimeTypes.add(Phone.CONTENT_ITEM_TYPE);
        mimeTypes.add(Email.CONTENT_ITEM_TYPE);
        for (AndroidCustomField field : vcard.getProperties(AndroidCustomField.class)) {
            if (field.getMimeType() != null && !mimeTypes.contains(field.getMimeType())) {
                mimeTypes.add(field.getMimeType());
            }
        }
        for (String mimeType : mimeTypes) {
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawContactId), mimeType})
                    .build());
        }
        addDataRows(vcard, ops, rawContactId);
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Data rows for the card, tied to rawContactId, or to the raw contact inserted at ops[0] when it is -1. */
    private void addDataRows(VCard vcard, List<ContentProviderOperation> ops, long rawContactId) {
        String displayName = vcard.getFormattedName() != null ? vcard.getFormattedName().getValue() : null;
        ezvcard.property.StructuredName name = vcard.getStructuredName();
        if (name != null || displayName != null) {
            ContentProviderOperation.Builder row = dataRow(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName);
            if (name != null) {
                row.withValue(StructuredName.FAMILY_NAME, name.getFamily())
                        .withValue(StructuredName.GIVEN_NAME, name.getGiven())
                        .withValue(StructuredName.MIDDLE_NAME, join(name.getAdditionalNames()))
                        .withValue(StructuredName.PREFIX, join(name.getPrefixes()))
                        .withValue(StructuredName.SUFFIX, join(name.getSuffixes()));
            }
            ops.add(row.build());
        }

        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            String number = telephone.getText() != null ? telephone.getText()
                    : telephone.getUri() != null ? telephone.getUri().getNumber() : null;
            if (number == null || number.isEmpty()) {
                continue;
            }
            ops.add(dataRow(rawContactId, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, phoneType(telephone.getTypes()))
                    .build());
        }

        for (ezvcard.property.Email email : vcard.getEmails()) {
            if (email.getValue() == null || email.getValue().isEmpty()) {
                continue;
            }
            List<EmailType> types = email.getTypes();
            int type = types.contains(EmailType.HOME) ? Email.TYPE_HOME
                    : types.contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER;
            ops.add(dataRow(rawContactId, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.getValue())
                    .withValue(Email.TYPE, type)
                    .build());
        }

        for (AndroidCustomField field : vcard.getProperties(AndroidCustomField.class)) {
            if (field.getMimeType() == null || field.getMimeType().isEmpty()) {
                continue;
            }
            ContentProviderOperation.Builder row = dataRow(rawContactId, field.getMimeType());
            List<String> values = field.getValues();
            for (int i = 0; i < values.size() && i < DATA_COLUMNS.length; i++) {
                String value = values.get(i);
                row.withValue(DATA_COLUMNS[i], value == null || value.isEmpty() ? null : value);
            }
            ops.add(row.build());
        }
    }

    private static ContentProviderOperation.Builder dataRow(long rawContactId, String mimeType) {
        ContentProviderOperation.Builder row = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        if (rawContactId < 0) {
            row.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            row.withValue(Data.RAW_CONTACT_ID, rawContactId);
        }
        return row.withValue(Data.MIMETYPE, mimeType);
    }

    private static int phoneType(List<TelephoneType> types) {
        boolean fax = types.contains(TelephoneType.FAX);
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.WORK)) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        }
        if (types.contains(TelephoneType.HOME)) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        }
        return fax ? Phone.TYPE_OTHER_FAX : Phone.TYPE_OTHER;
    }

    private static String join(List<String> parts) {
        if (parts == null || parts.isEmpty()) {
            return null;
        }
        return String.join(" ", parts);
    }
}
