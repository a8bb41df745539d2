/*
 * Static helpers for EXIF rotation, media thumbnails, a camera check and accounts of one fixed
 * account type. getAccount is the shared lookup: requestSync, setSyncAutomatically and
 * getSyncAutomatically act on the first account it returns, and do nothing or report false when
 * there is none.
 */
package uk.co.senab.blueNotify.platform;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import uk.co.senab.blueNotify.AppHelper;

public class SDK5 {

    /**
     * Maps the EXIF orientation tag to degrees: rotate-90, 180 and 270 give those values, while
     * normal, missing or mirrored tags give 0, as does an IOException while reading.
     */
    public static int getOrientation(String path) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Returns the first account of the fixed type, or null when none exist; further accounts are
     * ignored by every caller here except removeAccounts.
     */
    public static Account getAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.handmark.friendcaster.pro.account");
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * Requests removal of every account of the type; no callback or handler is passed, so the
     * asynchronous result isn't observed.
     */
    public static void removeAccounts(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.handmark.friendcaster.pro.account");
        for (Account account : accounts) {
            am.removeAccount(account, null, null);
        }
    }

    public static void loadThumbnailAsync(ExecutorService executor, final ContentResolver resolver, final ImageView view,
                final Uri uri, final boolean isImage) {
        // Tagging the view with its URI lets the task below detect that a later call rebound the
        // view before this thumbnail was ready.
        view.setTag(uri);
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap thumbnail = getThumbnailFromContentUri(resolver, uri, isImage);
                // Stale results are dropped, so only the most recent URI's image is shown; a null
                // thumbnail is still posted and clears the view.
                if (uri.equals(view.getTag())) {
                    // The bitmap is posted because setImageBitmap must run on the UI thread, not
                    // on the executor's thread.
                    view.post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(thumbnail);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries the URI for its _ID, then asks the image or video store, per isImage, for that ID's
     * micro thumbnail. Only the first row is used; no cursor or no rows gives null.
     */
    public static Bitmap getThumbnailFromContentUri(ContentResolver resolver, Uri mediaUri, boolean isImage) {
        Bitmap b = null;
        String[] queryProjection = new String[]{MediaStore.Images.ImageColumns._ID};
        Cursor cursor = resolver.query(mediaUri, queryProjection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(columnIndex);
                if (isImage) {
                    b = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND,
                            null);
                } else {
                    b = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND,
                            null);
                }
            }
            cursor.close();
        }
        return b;
    }

    public static void requestSync(Context context) {
        Account account = getAccount(context);
        if (null != account) {
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, new Bundle());
        }
    }

    public static void addAccount(Context context, String accountName, Intent intent) {
        Account account = new Account(accountName, "com.handmark.friendcaster.pro.account");
        AccountManager am = AccountManager.get(context);
        try {
            // addAccountExplicitly returns false when the account can't be added, e.g. it already
            // exists. Only on success, and only when the intent carries an authenticator response,
            // are the name and type handed back to complete the add-account request.
            boolean success = am.addAccountExplicitly(account, null, null);
            Bundle extras = intent.getExtras();
            if (extras != null && success) {
                AccountAuthenticatorResponse response = extras
                        .getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
                if (response != null) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.handmark.friendcaster.pro.account");
                    response.onResult(result);
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from AccountManager is logged to file rather than propagated.
            AppHelper.logExceptionToFile(context, e);
        }
    }

    public static void setSyncAutomatically(Context context, boolean isSyncContacts) {
        Account account = getAccount(context);
        if (null != account) {
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, isSyncContacts);
        }
    }

    public static boolean getSyncAutomatically(Context context) {
        boolean contactsSync = false;
        Account account = getAccount(context);
        if (null != account) {
            contactsSync = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
        }
        return contactsSync;
    }

    /**
     * FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
     * camera reports false.
     */
    public static boolean isDeviceSuitableForCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
