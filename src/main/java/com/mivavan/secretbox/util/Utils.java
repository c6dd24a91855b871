/*
 * Looks up a phone number in the system contacts and returns the matching contact's photo as a
 * Bitmap.
 */
package com.mivavan.secretbox.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class Utils {
    /**
     * Uses only the first matching row's contact id. Returns null when nothing matches or when any
     * step throws, since every Throwable is printed and swallowed.
     */
    public static Bitmap loadContactPhoto(Context c, String number) {
        try {
            Bitmap bitmap = null;
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            // The filter URI and the NUMBER selection both use the number, so a row must satisfy
            // both.
            Cursor cursor = c.getContentResolver().query(uri,
                    new String[] {
                        ContactsContract.Contacts._ID
                    }, ContactsContract.PhoneLookup.NUMBER + " = ?", new String[] {
                        number
                    }, null);
            try {

                if (cursor.moveToFirst()) {
                    long contactId = cursor.getLong(0);
                    Uri contactPhotoUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId);
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                            c.getContentResolver(), contactPhotoUri);
                    bitmap = BitmapFactory.decodeStream(is);
                    return bitmap;
                }
            } finally {
                // Runs even when the photo is returned from inside the try, so the cursor is
                // always closed once the query has returned.
                cursor.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
