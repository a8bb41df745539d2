/*
 * Columns for contact data rows, read by position: 0 row id, 1 mimetype, 2 to 4 data, 5 blob.
 */
package uk.co.senab.blueNotify.sync;

import android.provider.ContactsContract;

interface DataProjection {

	public final static String[] PROJECTION = new String[] {
			ContactsContract.Data._ID,
			ContactsContract.Data.MIMETYPE,
			ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2,
			ContactsContract.Data.DATA3,
			ContactsContract.Data.DATA15
	};

}
