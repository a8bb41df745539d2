package uk.co.senab.blueNotify.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

/**
 * Provide a way to batch together a list of operations related to building a single {@link RawContacts} and all it's
 * satellite records.
 */
public final class ContactBatchBuilder {

    /**
     * Batch collecting the content operations. The index of an operation within the batch is used as its back
     * reference number.
     */
    private final BatchOperation batch;

    /**
     * Unique content provider operation.
     */
    private ContentProviderOperation.Builder pendingOperation;

    /**
     * Collection of {@link ContentValues} to be inserted or updated by the next operation.
     */
    private final ContentValues values = new ContentValues();

    /**
     * {@link RawContacts#_ID} of the existing raw contact whose data rows this builder modifies.
     */
    private long rawContactId = 0;

    /**
     * Index within the batch of the operation inserting the new raw contact, used as back reference.
     */
    private int backReferenceIndex = 0;

    /**
     * Set to true if the builder is to create a new {@link RawContacts} object in this batch operation.
     */
    private boolean isNewRawContact = false;

    /**
     * Whether the next operation allows yielding.
     */
    private boolean yieldAllowed = true;

    private final Context context;

    /**
     * Constructor building on usage of a content provider, using the supplied batch operations.
     */
    public ContactBatchBuilder(Context context, BatchOperation batch) {
        this.context = context;
        this.batch = batch;
    }

    /**
     * Constructor building on usage of a content provider, using the supplied batch operations list. Use this to create
     * a batch builder used to add all operations required for a new {@link RawContact} element.
     * 
     * @param id Source id of the new raw contact record.
     * @param name Account name belonging to this raw contact record.
     */
    public ContactBatchBuilder(Context context, String id, String name, BatchOperation batch) {
        this(context, batch);

        // Add a RawContact row
        backReferenceIndex = this.batch.operations.size();
        isNewRawContact = true;

        values.put(ContactsContract.RawContacts.SOURCE_ID, id);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.handmark.friendcaster.pro.account");
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, name);
        // Yield is allowed at the raw contact insert, so the provider can yield between contacts
        // rather than part way through the rows of one contact.
        pendingOperation = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, true)
                .withValues(values);
        batch.add(pendingOperation.build());
    }

    /**
     * Constructor building on usage of a content provider, using the supplied batch operations list. Use this to create
     * a batch builder for an existing {@link RawContacts} element, with only satellite data operations.
     * 
     * @param rawContactId id of the raw contact to which this builder updates data
     */
    public ContactBatchBuilder(Context context, long rawContactId, BatchOperation batch) {
        this(context, batch);

        // Update a raw contact row
        isNewRawContact = false;
        this.rawContactId = rawContactId;
    }

    /**
     * A null or empty email adds nothing. Every add and update method clears the shared values
     * first, so columns from the previous row never carry into the next one.
     */
    public final ContactBatchBuilder addEmail(String email) {
        this.values.clear();
        if (!TextUtils.isEmpty(email)) {
            this.values.put(Email.DATA, email);
            this.values.put(Email.TYPE, Email.TYPE_OTHER);
            this.values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            insertDataRow();
        }
        return this;
    }

    public final ContactBatchBuilder addPhoto(byte[] avatarBuffer) {
        this.values.clear();
        if (avatarBuffer != null) {
            this.values.put(Photo.PHOTO, avatarBuffer);
            this.values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            // Marks this photo as the default for the aggregated contact, not only for this raw
            // contact.
            this.values.put(Photo.IS_SUPER_PRIMARY, 1);
            insertDataRow();
        }
        return this;
    }

    /**
     * MIMETYPE is set only when a part is present, so a non-empty values set means at least one
     * name part was given. A row with only a first name, or only a last name, is still inserted.
     */
    public final ContactBatchBuilder addStructuredName(String first, String last) {
        this.values.clear();
        if (!TextUtils.isEmpty(first)) {
            this.values.put(ContactsContract.Data.DATA2, first);
            this.values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }
        if (!TextUtils.isEmpty(last)) {
            this.values.put(ContactsContract.Data.DATA3, last);
            this.values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }
        if (this.values.size() > 0) {
            insertDataRow();
        }
        return this;

    }

    /**
     * Adds a row of the custom profile mimetype. DATA2 holds the localized label text, DATA1 the
     * user id and DATA3 the name.
     */
    public final ContactBatchBuilder addProfile(User profile) {
        this.values.clear();
        if (profile != null) {
            this.values.put(ContactsContract.Data.DATA1, profile.getId());
            this.values.put(ContactsContract.Data.DATA2, context.getString(R.string.profile));
            this.values.put(ContactsContract.Data.DATA3, profile.getName());
            this.values.put(ContactsContract.Data.MIMETYPE,
                    "vnd.android.cursor.item/vnd.handmark.friendcaster.pro.android.profile");
            insertDataRow();
        }
        return this;
    }

    public final ContactBatchBuilder addEvent(User profile) {
        this.values.clear();
        // A birthday of -1 means none is known, and no event row is added.
        if (profile != null && profile.getBirthday() != -1L) {
            this.values.put(Event.START_DATE, profile.getBirthdayString());
            this.values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            this.values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
            insertDataRow();
        }
        return this;
    }

    /**
     * Adds a delete content provider operation to the batch operation collection.
     * 
     * @param uri URI of the element to delete
     */
    public final ContactBatchBuilder delete(Uri uri) {
        this.values.clear();
        // Each operation takes the current yield flag and resets it to true for the next
        // operation.
        this.pendingOperation = ContentProviderOperation.newDelete(withSyncAdapterFlag(uri)).withYieldAllowed(this.yieldAllowed);
        this.yieldAllowed = true;
        this.batch.add(this.pendingOperation.build());
        return this;
    }

    /**
     * Builds an update operation setting the data value, only if it differs from the current value.
     * 
     * @param value Value to set or change the current data item to
     * @param current Current value of the column of the current data element
     * @param uri URI of the data element to update
     */
    public final ContactBatchBuilder updateValue(String value, String current, Uri uri) {
        // No operation is queued when both values match, including when both are null.
        if (!TextUtils.equals(current, value)) {
            this.values.clear();
            this.values.put(ContactsContract.Data.DATA1, value);

            this.updateRow(uri);
        }
        return this;
    }

    /**
     * Only the changed name parts are written. If neither part changed, no update is queued.
     */
    public final ContactBatchBuilder updateName(Uri uri, String currentFirst, String currentLast,
            String updateFirst, String updateLast) {
        this.values.clear();
        if (!TextUtils.equals(currentFirst, updateFirst)) {
            this.values.put(ContactsContract.Data.DATA2, updateFirst);
        }
        if (!TextUtils.equals(currentLast, updateLast)) {
            this.values.put(ContactsContract.Data.DATA3, updateLast);
        }
        if (this.values.size() > 0) {
            updateRow(uri);
        }
        return this;

    }

    public final ContactBatchBuilder updateEvent(Uri uri, User profile) {
        this.values.clear();
        if (profile != null && profile.getBirthday() != -1) {
            this.values.put(Event.START_DATE, profile.getBirthdayString());
            this.values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            this.values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
            updateRow(uri);
        }
        return this;
    }

    public final ContactBatchBuilder updatePhoto(byte[] current, byte[] update, Uri uri) {
        this.values.clear();
        // A photo whose length is unchanged is taken to be the same photo
        if (update != null && (current == null || current.length != update.length)) {
            this.values.put(Photo.PHOTO, update);
            this.values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            this.values.put(Photo.IS_SUPER_PRIMARY, 1);
            updateRow(uri);
        }
        return this;
    }

    /**
     * Inserts one data row from the current values. Rows of an existing raw contact carry its id
     * directly. Rows of a new raw contact get the id through a back reference, which is resolved
     * when the batch is applied.
     */
    private void insertDataRow() {
        // Create the value set for insert operation.
        if (!isNewRawContact) {
            this.values.put(ContactsContract.Data.RAW_CONTACT_ID, this.rawContactId);
        }

        // Create the operation builder, forcing a yield if required, then add the current set of values
        this.pendingOperation = newInsertBuilder(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI), this.yieldAllowed);
        this.pendingOperation.withValues(this.values);

        // Create back reference to new raw contact, reset the yield value, and add the now completed
        // insert operation to the batch
        if (isNewRawContact) {
            // When the batch runs, the id produced by the insert at backReferenceIndex replaces
            // RAW_CONTACT_ID here.
            this.pendingOperation.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex);
        }
        this.yieldAllowed = true;
        batch.add(this.pendingOperation.build());
    }

    private void updateRow(Uri uri) {
        this.pendingOperation = ContentProviderOperation.newUpdate(withSyncAdapterFlag(uri)).withYieldAllowed(this.yieldAllowed).withValues(this.values);
        this.yieldAllowed = true;
        batch.add(this.pendingOperation.build());
    }

    /**
     * Constructs an operation to insert a new row.
     * 
     * @param uri {@link Uri} to insert into.
     * @param newOperation whether the operation allows yielding.
     * @return {@link ContentProviderOperation.Builder} representing the insert operation.
     */
    public static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean newOperation) {
        return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri)).withYieldAllowed(newOperation);
    }

    /**
     * Add the caller is sync adapter query parameter to a provided {@link ContactsContract} uri.
     * 
     * @param uri Provided {@link Uri} to which to add parameter.
     * @return Modified {@link Uri}.
     */
    private static Uri withSyncAdapterFlag(Uri uri) {
        // CALLER_IS_SYNCADAPTER=true tells the contacts provider that the change comes from the
        // sync adapter, so the rows are not flagged dirty as local edits.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
