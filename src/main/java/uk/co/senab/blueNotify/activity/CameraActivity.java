/*
 * Takes a photo with the system camera and hands it to the app's own send action. On a fresh
 * start, setupContent either answers a shortcut request, sends unsuitable devices to the app's
 * launcher screen, or starts a capture into a new file kept in mMediaFile. After the camera
 * returns, onActivityResult asks the media scanner about that file, and onFileScanned passes the
 * resulting content URI to sendImage, which starts the post screen and finishes. mMediaFile
 * survives recreation through onSaveInstanceState, so the scan step can still find the file.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.Menu;

import java.io.File;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.ImageUtils;
import uk.co.senab.blueNotify.MediaScanHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.ScanCompletedCallback;
import uk.co.senab.blueNotify.platform.SDK5;

public class CameraActivity extends FPlusActivity implements ScanCompletedCallback {

    private File mMediaFile;
    /**
     * Read from the intent only on a fresh start; a restored instance keeps the initial true.
     */
    private boolean cameraFromLauncher = true;

    @Override
    public final void onFileScanned(String path, Uri uri) {
        // Scans of other paths are ignored; only the captured file leads to a send.
        if (null != mMediaFile && path.equals(mMediaFile.getAbsolutePath())) {
            sendImage(uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 655:
                    // A camera can report success without having written the file, and then there
                    // is nothing to send.
                    if (null != mMediaFile && mMediaFile.exists()) {
                        MediaScanHelper.scanFiles(getApplicationContext(),
                                new String[] { mMediaFile.getAbsolutePath() }, null, this);
                    } else {
                        finish();
                    }
                    return;
                case 656:
                    Uri uri = data.getData();
                    if (null != uri) {
                        sendImage(uri);
                    } else {
                        finish();
                    }
                    return;
            }
        } else {
            // Cancelled or failed results end the activity, while an OK result with any other
            // request code falls through the switch and leaves it open.
            finish();
        }
    }

    @Override
    protected final void setupContent(Bundle savedInstanceState,
            Account2 account) {
        if (null == savedInstanceState) {
            final Intent intent = getIntent();
            cameraFromLauncher = intent.getBooleanExtra("camera_from_launcher", true);

            final String action = intent.getAction();
            // A shortcut request gets a launcher shortcut to the take-photo action back as the
            // result, and no camera is opened.
            if (null != action && Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
                Intent internalCameraIntent = new Intent("uk.co.senab.blueNotify.action.TAKE_PHOTO");
                internalCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent shortcutResult = new Intent();
                shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_INTENT, internalCameraIntent);
                shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.upload_photo));
                shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(CameraActivity.this,
                                R.drawable.icon_photo));

                setResult(Activity.RESULT_OK, shortcutResult);
                finish();
            } else if (Build.VERSION.SDK_INT >= 5
                    && !SDK5.isDeviceSuitableForCamera(getApplicationContext())) {
                // Only devices on API 5 or later are checked; a device that fails the check gets
                // the app's launcher screen instead of the camera.
                final Intent launchActivity = getPackageManager().getLaunchIntentForPackage(
                        getPackageName());
                launchActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(launchActivity);
            } else {
                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mMediaFile = new File(ImageUtils.getCameraDirectory(), System.currentTimeMillis()
                        + ".jpg");
                // Deleting a leftover file of the same name keeps the exists() check after capture
                // from passing on stale data.
                if (mMediaFile.exists()) {
                    mMediaFile.delete();
                }
                // With EXTRA_OUTPUT set, the camera writes the image to this file, so the 655
                // result is handled through the file rather than the returned intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mMediaFile));

                try {
                    startActivityForResult(cameraIntent, 655);
                } catch (ActivityNotFoundException e) {
                    finish();
                }
            }
        } else {
            // Restores the capture target so onActivityResult and onFileScanned can still match it
            // after recreation.
            if (savedInstanceState.containsKey("media_file")) {
                mMediaFile = new File(savedInstanceState.getString("media_file"));
            }
        }
    }

    @Override
    protected final int getTabIndex() {
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cameraFromLauncher) {
        	uk.co.senab.blueNotify.AnalyticsTracker.logEvent("launcher_take_photo", true, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != mMediaFile) {
            outState.putString("media_file", mMediaFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    private void sendImage(final Uri mediaUri) {
        if (null != mediaUri) {
            final Intent postIntent = new Intent("friendstream.intent.action.SEND");
            postIntent.setType("image/jpeg");
            postIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            startActivity(postIntent);
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}
