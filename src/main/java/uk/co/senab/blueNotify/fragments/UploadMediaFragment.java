/*
 * Lets the user take shared images or a video, optionally edit photos, choose an album and
 * quality, and hand the batch to a bound upload service. An incoming share intent fills the
 * uploads list, and it is held until the fragment is attached. refreshUploadViews then rebuilds
 * one row per item from the adapter. setRefreshing either loads the user's albums or sets up the
 * simpler friend or video form. The start button is enabled once albums are populated, or at once
 * in the other form. startUpload copies the chosen settings onto each PhotoUpload and enqueues
 * them only while the connection made in onStart is live; the list and the item being edited
 * survive recreation through the saved-instance bundle.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.friendcaster.account.Account2;
import com.valdedex.effects_sdk.R1PhotoEffectsSDK;

import greendroid.util.GDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import uk.co.senab.blueNotify.AnalyticsTracker;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.ImageUtils;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.services.PhotoUploadService;
import uk.co.senab.blueNotify.services.ResultCallback;
import uk.co.senab.blueNotify.services.ServiceBinder;

public class UploadMediaFragment extends FPlusFragment
{
  /**
   * Created in onActivityCreated; until then refreshUploadViews does nothing.
   */
  private UploadMediaAdapter adapter;
  Spinner albumSpinner;
  EditText albumEditText;
  /**
   * Id of the chosen album, set by the spinner's selection listener, or taken from the saved
   * last_upload_album_id when populateAlbums runs with none chosen.
   */
  String albumId;
  /**
   * Holds an intent that arrived before the fragment was attached; onActivityCreated replays it.
   */
  private Intent pendingIntent;
  File photoDir;
  Spinner qualitySpinner;
  /**
   * Target user taken from the incoming intent; null means the user's own albums.
   */
  String friendId;
  TextView approvalRequiredText;
  private LinearLayout itemsLayout;
  private Button startUploadButton;
  ExecutorService executor;
  String sharedText;
  /**
   * Edit action for one row: the clicked view's tag is cast to the PhotoUpload it belongs to, and
   * that item is kept in currentUpload so the result of either editor lands on it.
   */
  final View.OnClickListener editClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramView)
    {
      PhotoUpload localPhotoUpload = (PhotoUpload)paramView.getTag();
      UploadMediaFragment.this.currentUpload = localPhotoUpload;
      // The output file goes in the camera directory, which is created here if missing; the name
      // carries the current time so each edit gets a fresh file, and any leftover file with that
      // name is deleted.
      if (!UploadMediaFragment.this.photoDir.exists())
        UploadMediaFragment.this.photoDir.mkdirs();
      String str = "edit_" + System.currentTimeMillis();
      final File localFile = new File(UploadMediaFragment.this.photoDir, str + ".jpg");
      if (localFile.exists())
        localFile.delete();
      // stays true when the built-in editor was not used
      boolean useExternalEditor = true;
      // The effects editor is the default when the preference is unset, and it runs only on
      // Gingerbread or newer; once it has been tried, the external editor is skipped even if
      // decoding failed.
      if (UploadMediaFragment.this.preferences.getString("pref_photo_editor", "r1").equals("r1"))
      {
        if (AppHelper.isGingerbreadOrNewer())
        {
          Bitmap localBitmap;
          try
          {
            // A missing file is logged and treated like a failed decode, so the user sees a toast
            // instead of the editor.
            localBitmap = ImageUtils.decodeScaled(UploadMediaFragment.this.getActivity().getContentResolver(), localPhotoUpload.getUri(), 1024, true);
          }
          catch (FileNotFoundException localFileNotFoundException)
          {
            localFileNotFoundException.printStackTrace();
            localBitmap = null;
          }
          if (localBitmap == null)
          {
            AppHelper.showToast(UploadMediaFragment.this.getActivity(), "Unable to edit photo", false);
          }
          else
          {
            R1PhotoEffectsSDK.getManager().launchPhotoEffects(UploadMediaFragment.this.getActivity(), localBitmap, true, new R1PhotoEffectsSDK.PhotoEffectsListener()
            {
              @Override
              public final void onEffectsCanceled()
              {
              }

              @Override
              public final void onEffectsComplete(Bitmap paramBitmap)
              {
                // Writes the edited bitmap as a JPEG at quality 90 into the prepared file, points
                // currentUpload's edited uri at it and redraws the rows; a null bitmap or a write
                // error leaves the upload unchanged.
                if (paramBitmap == null)
                  return;
                try
                {
                  FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                  paramBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
                  localFileOutputStream.close();
                  Uri localUri = Uri.fromFile(localFile);
                  UploadMediaFragment.this.currentUpload.setEditedUri(localUri);
                  UploadMediaFragment.this.refreshUploadViews();
                  return;
                }
                catch (Exception localException)
                {
                  localException.printStackTrace();
                }
              }
            });
          }
          useExternalEditor = false;
        }
      }
      // Reached when the preference names another editor or the device is older than Gingerbread;
      // the external editor also needs isGingerbreadSdk and its plugin package installed, and
      // without the plugin a dialog offers its store page instead.
      if ((useExternalEditor) && (AppHelper.isGingerbreadSdk()))
      {
        if (AppHelper.isPackageInstalled(UploadMediaFragment.this.getAppContext(), "com.handmark.friendcaster.plugin.aviary"))
        {
          Intent localIntent = new Intent("friendstream.intent.action.EDIT_PHOTO");
          localIntent.setDataAndType(localPhotoUpload.getUri(), "image/jpeg");
          localIntent.putExtra("API_KEY", "YOUR_API_KEY");
          localIntent.putExtra("API_SECRET", "YOUR_API_SECRET");
          // The external editor writes its JPEG at quality 90 to the prepared file, and request
          // code 100 is matched again in onActivityResult.
          localIntent.putExtra("output", Uri.fromFile(localFile));
          localIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
          localIntent.putExtra("output-quality", 90);
          localIntent.putExtra("stickers-enable-external-pack", true);
          localIntent.putExtra("effect-enable-external-pack", true);
          UploadMediaFragment.this.getActivity();
          AnalyticsTracker.logEvent("edit_photo_aviary", true, true);
          UploadMediaFragment.this.startActivityForResult(localIntent, 100);
        }
        else
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(UploadMediaFragment.this.getActivity());
          localBuilder.setIcon(R.drawable.icon);
          localBuilder.setTitle(R.string.edit_photos_plugin).setMessage(R.string.edit_photos_plugin_summary);
          localBuilder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
              UploadMediaFragment.this.startActivity(IntentFactory.marketIntent("com.handmark.friendcaster.plugin.aviary"));
            }
          });
          localBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
              paramAnonymousDialogInterface.dismiss();
            }
          });
          localBuilder.show();
        }
      }
    }
  };
  /**
   * Tracks the binding made in onStart: the binder is cast to ServiceBinder to reach the service,
   * and serviceBound gates both startUpload and the unbind in onStop.
   */
  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      ServiceBinder localServiceBinder = (ServiceBinder)paramIBinder;
      UploadMediaFragment.this.uploadService = localServiceBinder.getService();
      UploadMediaFragment.this.serviceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      UploadMediaFragment.this.serviceBound = false;
    }
  };
  boolean serviceBound = false;
  PhotoUploadService uploadService;
  /**
   * Items to upload; an incoming intent or a restored bundle replaces the whole list, and
   * itemsLayout mirrors it with one view per item.
   */
  ArrayList<PhotoUpload> uploads = new ArrayList<>();
  PhotoUpload currentUpload = null;
  /**
   * Thumbnail size in pixels handed to ThumbnailLoader; onActivityCreated replaces this 50 with
   * 50dp converted to pixels.
   */
  int maxImageSize = 50;
  /**
   * 0 for images, 1 for video, and -1 until an intent with a recognised MIME type arrives.
   */
  int uploadMode = -1;

  // Loads the thumbnail for the given uri into the view on the executor
  static void loadThumbnail(UploadMediaFragment paramUploadMediaFragment, ImageView paramImageView, Uri paramUri)
  {
    // Skipped when the fragment is detached, because the activity's content resolver and the
    // executor are needed. The view is tagged with its uri and cleared before the background load,
    // so the old picture is not shown meanwhile.
    if (paramUploadMediaFragment.isAdded())
    {
      paramImageView.setTag(paramUri);
      paramImageView.setImageBitmap(null);
      paramUploadMediaFragment.executor.execute(new ThumbnailLoader(paramUploadMediaFragment.getActivity().getContentResolver(), paramUri, paramImageView, paramUploadMediaFragment.maxImageSize));
    }
  }

  public final void handleIncomingIntent(Intent paramIntent)
  {
    // Before attachment the intent is only stored, and onActivityCreated calls back here once the
    // fragment is attached.
    if (!isAdded())
    {
      this.pendingIntent = paramIntent;
      return;
    }
    this.friendId = paramIntent.getStringExtra("extra_result_friend_id");
    String str1 = paramIntent.getType();
    // The MIME type picks the mode: image/jpeg gives 0, video/mp4 gives 1, and a missing or other
    // type gives -1.
    int i;
    if ((str1 != null) && (str1.startsWith("image")))
      i = 0;
    else if ((str1 != null) && (str1.startsWith("video")))
      i = 1;
    else
      i = -1;
    String str2 = paramIntent.getAction();
    List<Uri> localList;
    // The app's own send actions and the platform's are both accepted: a single send wraps its one
    // stream uri in a list, a multiple send supplies the list itself, and any other action gives
    // null.
    if (("friendstream.intent.action.SEND".equals(str2)) || ("android.intent.action.SEND".equals(str2)))
    {
      Uri localUri = (Uri)paramIntent.getParcelableExtra("android.intent.extra.STREAM");
      localList = new ArrayList<>();
      localList.add(localUri);
    }
    else if (("friendstream.intent.action.SEND_MULTIPLE".equals(str2)) || ("android.intent.action.SEND_MULTIPLE".equals(str2)))
    {
      localList = paramIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");
    }
    else
    {
      localList = null;
    }
    this.sharedText = paramIntent.getStringExtra("android.intent.extra.TEXT");
    // The current uploads are replaced only when both the mode and the uri list are known;
    // otherwise the form stays as it was.
    if ((i != -1) && (localList != null))
    {
      this.uploadMode = i;
      this.uploads = PhotoUpload.fromUris(localList);
      refreshUploadViews();
      reload();
    }
  }

  /**
   * Takes the loaded album list and does nothing if it is null or the fragment is not visible.
   */
  final void populateAlbums(List<Album> paramList)
  {
    if ((paramList != null) && (isVisible()))
    {
      ArrayAdapter<Album> localArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
      localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // Inserts the new-album entry at position 0 of the caller's own list; startUpload relies on
      // position 0 meaning a new album.
      paramList.add(0, new Album("NEWALBUM", getString(R.string.album_new_label), null, null, 0, 0L, 0L, null, true));
      for (Album localAlbum1 : paramList)
      {
        // Cover-photo and friends'-wall albums are left out; every other album is listed, and
        // albums without upload permission get " *" added to their name.
        if ((!"Cover Photos".equals(localAlbum1.getName())) && (!"friends_walls".equals(localAlbum1.getType())))
        {
          // albums that need approval are marked with an asterisk
          if (!localAlbum1.isCanUpload())
            localAlbum1.setName(localAlbum1.getName() + " *");
          localArrayAdapter.add(localAlbum1);
        }
      }
      this.albumSpinner.setAdapter(localArrayAdapter);
      // Preselects the album chosen earlier, or else the one last used for an upload; if neither
      // matches an entry, the spinner stays on position 0.
      if (this.albumId == null)
        this.albumId = this.preferences.getString("last_upload_album_id", null);
      if (this.albumId != null)
      {
        int j = localArrayAdapter.getCount();
        for (int k = 0; k < j; k++)
        {
          Album localAlbum2 = localArrayAdapter.getItem(k);
          if ((localAlbum2 != null) && (this.albumId.equals(localAlbum2.getId())))
          {
            this.albumSpinner.setSelection(k);
            break;
          }
        }
      }
      // Only now are the album choice and the start button enabled, so an upload can't start
      // before the albums exist.
      this.albumSpinner.setEnabled(true);
      this.startUploadButton.setEnabled(true);
    }
  }

  /**
   * Rebuilds every row from scratch by asking the adapter for a fresh view for each position.
   */
  final void refreshUploadViews()
  {
    if (this.adapter != null)
    {
      this.itemsLayout.removeAllViews();
      int i = this.adapter.getCount();
      for (int j = 0; j < i; j++)
      {
        View localView = this.adapter.getView(j, null, this.itemsLayout);
        this.itemsLayout.addView(localView);
      }
    }
  }

  /**
   * For photos it reads the quality position and either the target friend or the chosen album,
   * saving quality and album id as defaults for next time; for video only the friend id is used,
   * and quality stays 0.
   */
  private void startUpload()
  {
    String localAlbumName = null;
    String localAlbumId = null;
    String localUserId = null;
    int quality = 0;
    if (this.uploadMode == 0)
    {
      SharedPreferences.Editor localEditor = this.preferences.edit();
      quality = this.qualitySpinner.getSelectedItemPosition();
      localEditor.putInt("last_upload_quality", quality);
      if (this.friendId == null)
      {
        int i = this.albumSpinner.getSelectedItemPosition();
        Album localAlbum = (Album)this.albumSpinner.getItemAtPosition(i);
        localAlbumId = localAlbum.getId();
        localEditor.putString("last_upload_album_id", localAlbumId);
        // Position 0 is the new-album entry, so its name comes from the text field; an empty name
        // stops with a toast before the preferences are committed.
        if (i == 0)
        {
          localAlbumName = this.albumEditText.getText().toString();
          if ((localAlbumName == null) || (localAlbumName.length() <= 0))
          {
            AppHelper.showToast(getActivity(), getString(R.string.toast_err_valid_album), false);
            return;
          }
        }
        else
        {
          localAlbumName = localAlbum.getName();
        }
      }
      else
      {
        localUserId = this.friendId;
      }
      localEditor.commit();
      AnalyticsTracker.logEvent("upload_photo_initialize", false, true);
    }
    else if ((this.uploadMode == 1) && (this.friendId != null))
    {
      localUserId = this.friendId;
    }
    // Every item gets the same type, quality, target user, album name and album id.
    for (PhotoUpload localPhotoUpload : this.uploads)
    {
      localPhotoUpload.setType(this.uploadMode);
      localPhotoUpload.setQuality(quality);
      localPhotoUpload.setUserId(localUserId);
      localPhotoUpload.setAlbumName(localAlbumName);
      localPhotoUpload.setAlbumId(localAlbumId);
    }
    // When the service is not bound yet, the settings have already been applied and the
    // preferences committed, but this path returns without enqueueing anything.
    if (!this.serviceBound)
    {
      AppHelper.showToast(getActivity(), "Unable to start upload, please try again", false);
      return;
    }
    this.uploadService.enqueueUploads(this.uploads);
    // Shown full screen, the hosting activity closes after enqueueing; shown as a dialog, it stays
    // open.
    if (!getShowsDialog())
      getActivity().finish();
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // Restores the items and the item being edited that onSaveInstanceState stored, so an edit
    // result that arrives after recreation still has its target.
    if (paramBundle != null)
    {
      if (paramBundle.containsKey("items"))
        this.uploads = ((ArrayList)paramBundle.getSerializable("items"));
      if (paramBundle.containsKey("currentEdited"))
        this.currentUpload = ((PhotoUpload)paramBundle.getSerializable("currentEdited"));
    }
    setHeaderTitle(R.string.upload);
    this.maxImageSize = (int) AppHelper.dpToPixels(getAppContext(), 50);
    ArrayAdapter<CharSequence> localArrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.upload_q_label, android.R.layout.simple_spinner_item);
    localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.qualitySpinner.setAdapter(localArrayAdapter);
    // The quality spinner starts on the last used position, which is 3 by default.
    this.qualitySpinner.setSelection(this.preferences.getInt("last_upload_quality", 3));
    // Replays an intent that came before attachment; the adapter does not exist yet at this point,
    // so the rows are drawn by the count check at the end.
    if (this.pendingIntent != null)
      handleIncomingIntent(this.pendingIntent);
    // On a poor connection a non-cancelable warning is shown, and either button just closes it.
    if (!AppHelper.isGoodNetworkConnected(getAppContext()))
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
      localBuilder.setMessage(getString(R.string.toast_err_slow_connection)).setCancelable(false);
      localBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.cancel();
        }
      });
      localBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.dismiss();
        }
      });
      localBuilder.show();
    }
    this.executor = GDUtils.getExecutor(getActivity().getApplicationContext());
    this.photoDir = ImageUtils.getCameraDirectory();
    this.adapter = new UploadMediaAdapter(this);
    // Rows are rebuilt only when their count differs from the item count, for example 0 views
    // against 3 restored or shared items.
    if (this.itemsLayout.getChildCount() != this.uploads.size())
      refreshUploadViews();
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Only the external editor's request (100) that returns RESULT_OK (-1) with a known target
    // updates the item, using the uri the editor returns.
    if ((paramInt1 == 100) && (paramInt2 == -1) && (this.currentUpload != null))
    {
      this.currentUpload.setEditedUri(paramIntent.getData());
      refreshUploadViews();
    }
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_upload_media, paramViewGroup, false);
    this.albumSpinner = ((Spinner)localView.findViewById(R.id.photo_upload_album_spinner));
    this.qualitySpinner = ((Spinner)localView.findViewById(R.id.quality_selector));
    this.albumEditText = ((EditText)localView.findViewById(R.id.photo_upload_album_edittext));
    this.approvalRequiredText = ((TextView)localView.findViewById(R.id.approval_required_text));
    this.itemsLayout = ((LinearLayout)localView.findViewById(R.id.photo_uploads_items));
    this.startUploadButton = ((Button)localView.findViewById(R.id.start_upload_btn));
    // Stays disabled until populateAlbums or the friend or video branch of setRefreshing enables
    // it.
    this.startUploadButton.setEnabled(false);
    this.startUploadButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // Own-photo uploads to an album that needs approval ask for confirmation first; the
        // negative button has no listener, so it only closes the dialog.
        if ((UploadMediaFragment.this.friendId == null) && (UploadMediaFragment.this.uploadMode == 0))
        {
          int i = UploadMediaFragment.this.albumSpinner.getSelectedItemPosition();
          if (!((Album)UploadMediaFragment.this.albumSpinner.getItemAtPosition(i)).isCanUpload())
          {
            // uploads to this album need approval, so ask before uploading
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(UploadMediaFragment.this.getActivity()).setTitle(R.string.upload_approval_dialog_title).setMessage(R.string.upload_approval_dialog_message).setIcon(R.drawable.icon);
            localBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
              {
                UploadMediaFragment.this.startUpload();
              }
            });
            localBuilder.setNegativeButton(R.string.quit_button, null);
            localBuilder.create().show();
          }
          else
          {
            UploadMediaFragment.this.startUpload();
          }
        }
        else
        {
          UploadMediaFragment.this.startUpload();
        }
      }
    });
    return localView;
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    // Both are stored as serializable values under the keys that onActivityCreated reads back.
    if (this.currentUpload != null)
      paramBundle.putSerializable("currentEdited", this.currentUpload);
    if (this.uploads != null)
      paramBundle.putSerializable("items", this.uploads);
    super.onSaveInstanceState(paramBundle);
  }

  /**
   * Own photo uploads (no friend, or the friend is the signed-in user) load the albums; every
   * other case skips the album spinner.
   */
  @Override
  public final void setRefreshing(boolean paramBoolean)
  {
    Account2 localAccount = getAccount();
    String str = localAccount != null ? localAccount.getUserId() : null;
    if ((this.uploadMode == 0) && ((this.friendId == null) || (this.friendId.equals(str))))
    {
      this.albumSpinner.setEnabled(false);
      // Choosing the new-album entry shows the name field, choosing an album without upload
      // permission shows the approval notice, and the chosen album's id becomes albumId.
      this.albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public final void onItemSelected(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
        {
          Album localAlbum = (Album)paramAnonymousAdapterView.getItemAtPosition(paramAnonymousInt);
          if ("NEWALBUM".equals(localAlbum.getId()))
            UploadMediaFragment.this.albumEditText.setVisibility(0);
          else
            UploadMediaFragment.this.albumEditText.setVisibility(8);
          if (localAlbum.isCanUpload())
            UploadMediaFragment.this.approvalRequiredText.setVisibility(8);
          else
            UploadMediaFragment.this.approvalRequiredText.setVisibility(0);
          UploadMediaFragment.this.albumId = localAlbum.getId();
        }

        @Override
        public final void onNothingSelected(AdapterView<?> paramAnonymousAdapterView)
        {
          UploadMediaFragment.this.albumEditText.setVisibility(8);
        }
      });
      // Albums load through the service with an UploadMediaListTask callback while the spinner
      // stays disabled. friendId is then cleared, so startUpload takes the album path even when
      // the friend was the user.
      getService().loadAlbums((String)null, true, (ResultCallback)new UploadMediaListTask(this, this));
      this.friendId = null;
    }
    else
    {
      this.albumSpinner.setEnabled(false);
      this.startUploadButton.setEnabled(true);
      // For video the quality choice is hidden and disabled, and startUpload sends quality 0 for
      // it.
      if (this.uploadMode == 1)
      {
        this.qualitySpinner.setEnabled(false);
        this.qualitySpinner.setVisibility(8);
      }
      else
      {
        this.qualitySpinner.setVisibility(0);
        this.qualitySpinner.setEnabled(true);
      }
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    Intent localIntent = new Intent(getActivity(), PhotoUploadService.class);
    // Binds with flag 1 (BIND_AUTO_CREATE) on the application context, the same context onStop
    // unbinds from; serviceBound becomes true only once onServiceConnected runs.
    getAppContext().bindService(localIntent, this.serviceConnection, 1);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Unbinds only while connected, and clears the flag here because onServiceDisconnected is not
    // called for an explicit unbind.
    if (this.serviceBound)
    {
      getAppContext().unbindService(this.serviceConnection);
      this.serviceBound = false;
    }
  }
}
