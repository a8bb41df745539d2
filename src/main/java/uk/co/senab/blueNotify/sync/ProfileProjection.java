/*
 * Projection holding only the data row id, read as cursor column 0.
 */
package uk.co.senab.blueNotify.sync;

import android.provider.ContactsContract;

final class ProfileProjection {
    public static final String[] PROJECTION = new String[]{
            ContactsContract.Data._ID
    };
}
