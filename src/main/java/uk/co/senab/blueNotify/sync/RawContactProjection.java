/*
 * Projection holding only the raw contact id, read as cursor column 0.
 */
package uk.co.senab.blueNotify.sync;

import android.provider.ContactsContract;

interface RawContactProjection {

	public final static String[] PROJECTION = new String[] {
		ContactsContract.RawContacts._ID
	};

}
