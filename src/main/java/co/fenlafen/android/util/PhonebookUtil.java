/*
 * Reads one picked contact from the device contacts provider. retrieveContact loads the id,
 * display name and has-phone flag from the given uri, then uses the id to fetch one phone number
 * and one email from their own tables. Each cursor is closed by try-with-resources, and null or
 * empty results become null fields or a null return.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import lombok.Data;

public class PhonebookUtil {

    /**
     * Immutable holder; any field may be null when the provider lacks it.
     */
    @Data
    public static class Contact {
        private final String id;
        private final String name;
        private final String email;
        private final String phoneNo;
    }

    @Nullable
    public static Contact retrieveContact(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER},
                null, null, null)) {
            // Only the first row is read; a null cursor or no rows returns null.
            if (null != cursor && cursor.moveToNext()) {
                int col = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String id = (col >= 0) ? cursor.getString(col) : null;

                col = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name = (col >= 0) ? cursor.getString(col) : null;

                col = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
                // col is reused to hold the has-phone flag, with a missing column read as 0, so
                // the phone lookup runs only when the flag is exactly 1, while the email lookup
                // always runs.
                col = (col >= 0) ? cursor.getInt(col) : 0;
                String phoneNo = (1 == col) ? retrieveContactPhoneNumber(context, id) : null;
                String email = retrieveContactEmail(context, id);
                return new Contact(id, name, email, phoneNo);
            }
        }

        return null;
    }

    public static String retrieveContactEmail(Context context, String id) {
        String[] qryCols = {ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};
        // The selection restricts rows to this contact and to the email MIME type.
        String[] qryWhere = {id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

        try (Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                qryCols, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?",
                qryWhere, null)) {
            if (null == emails) {
                return null;
            }

            String homeEmail = null;
            String workEmail = null;
            String otherEmail = null;

            while (emails.moveToNext()) {
                int col = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                String email = (col >= 0) ? emails.getString(col) : null;
                col = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                // A missing TYPE column counts as home; home and work keep their last row, other
                // types their last non-null address.
                switch ((col >= 0) ? emails.getInt(col) : ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                        homeEmail = email;
                        break;
                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                        workEmail = email;
                        break;
                    default:
                        if (null != email) {
                            otherEmail = email;
                        }
                        break;
                }
            }

            // Preference is home, then work, then any other type, e.g. a work row and an other row
            // yield the work address.
            if (null != homeEmail) {
                return homeEmail;
            } else if (null != workEmail) {
                return workEmail;
            }
            return otherEmail;
        }
    }

    public static String retrieveContactPhoneNumber(Context context, String id) {
        try (Cursor phones = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null)) {
            if (null == phones) {
                return null;
            }

            String homePhoneNo = null;
            String mobilePhoneNo = null;
            String workPhoneNo = null;

            while (phones.moveToNext()) {
                int col = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNo = (col >= 0) ? phones.getString(col) : null;
                col = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                // As with emails, a missing TYPE column counts as home; types other than home,
                // work and mobile are ignored.
                switch ((col >= 0) ? phones.getInt(col) : ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        homePhoneNo = phoneNo;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        workPhoneNo = phoneNo;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        mobilePhoneNo = phoneNo;
                        break;
                }
            }

            // Mobile wins over home, and home over work, e.g. home and mobile rows give the mobile
            // number; with none of these, or a null cursor, the result is null.
            if (null != mobilePhoneNo) {
                return mobilePhoneNo;
            } else if (null != homePhoneNo) {
                return homePhoneNo;
            } else if (null != workPhoneNo) {
                return workPhoneNo;
            }
        }

        return null;
    }
}
