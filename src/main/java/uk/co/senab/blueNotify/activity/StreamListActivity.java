/*
 * Shows a scrolling list of posts with a compose header whose buttons open the post composer, a
 * gallery picker for images or videos, or the camera. Each picker or camera result comes back
 * through onActivityResult and is passed to uploadMedia, which hands the Uri to the app's photo or
 * video upload action. Scrolling near the bottom starts a StreamLoadTask for more posts, gated by
 * the paging dates nextUntilDate and untilDateRequested, which survive recreation through the
 * saved instance state. A long press opens per-post actions. A launch Uri with a "uid" query
 * parameter sets friendId, which travels with the composer and upload intents.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;

public class StreamListActivity extends FPlusListActivity<Post> {

	/**
	 * Paging state: a further page is requested only while this differs from nextUntilDate;
	 * refresh(true) clears both.
	 */
	String untilDateRequested = null;
	String nextUntilDate = null;
	/**
	 * Target file for the camera capture, kept in a field because the photo is read from this Uri
	 * rather than from the result intent.
	 */
	Uri cameraImageUri;

	String friendId = null;
	private String friendName = null;

	private LinearLayout composeHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitle());

		addActionBarItem(greendroid.widget.h.Compose, 3);

		// composeHeader is assigned only in initHeader, so the header buttons are wired only if
		// that ran before this point.
		if (composeHeader != null) {
			ImageButton submitStatus = (ImageButton) composeHeader.findViewById(R.id.submitButton);
			submitStatus.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					openComposer();
				}
			});

			ImageButton addPhoto = (ImageButton) composeHeader.findViewById(R.id.photoButton);
			addPhoto.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StreamListActivity.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(R.string.upload);
					builder.setItems(R.array.uploads, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int item) {
							// Request codes used with onActivityResult: 0 is the composer, 1 the
							// image picker, 2 the camera and 3 the video picker.
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							switch (item) {
								case 0:
									i.setType("image/*");
									startActivityForResult(i, 1);
									break;
								case 1:
									i.setType("video/*");
									startActivityForResult(i, 3);
									break;
							}
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			});

			ImageButton addFromCamera = (ImageButton) composeHeader.findViewById(R.id.cameraButton);
			addFromCamera.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Any earlier capture is deleted first so the camera writes a fresh file at
					// the same path.
					File temp = new File(Environment.getExternalStorageDirectory(), "flow_image.tmp");
					if (temp.exists())
						temp.delete();

					cameraImageUri = Uri.fromFile(temp);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
					try {
						// Without a camera app the exception is only logged, and cameraImageUri
						// still holds the new path.
						startActivityForResult(intent, 2);
					} catch (ActivityNotFoundException e) {
						AppHelper.logWithTime("Camera app not installed!");
					}
				}
			});
		}

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			// The last position we requested more from
			private int lastRequestedPosition = -1;

			public final void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > getListView().getHeaderViewsCount()) {
					// Fires when the last real row touches the footer. For example, with 1 footer
					// and 22 total rows, a first visible row of 15 and 6 visible rows gives 15 + 6
					// = 21 = 22 - 1, so more data is requested.
					if (firstVisibleItem > 1 && visibleItemCount < totalItemCount
							&& firstVisibleItem + visibleItemCount == totalItemCount - getListView().getFooterViewsCount()) {
						if (firstVisibleItem != lastRequestedPosition) {
							lastRequestedPosition = firstVisibleItem;
							AppHelper.logWithTime("- addMoreData");
							// Skips the load when the date already requested equals the next date
							// to page from, so the same page is not fetched twice.
							if (untilDateRequested == null || !untilDateRequested.equals(nextUntilDate))
								new StreamLoadTask(StreamListActivity.this, StreamListActivity.this).execute(true, false);
						}
					}
				}
			}
		});
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int headerViewCount = getListView().getHeaderViewsCount();
				if (position < headerViewCount) {
					// Ignore anything in the header
					return false;
				}
				
				// List positions count header views, so the header count is subtracted to index
				// into items.
				final Post post = items.get(position - headerViewCount);
				String currentUserID = getApp().getCurrentUserId();

				// liked is true when the post's recipient is the current user. Together with being
				// the sender, it decides whether the remove action is offered.
				boolean liked = post.getRecipientId() != null && currentUserID.equals(post.getRecipientId()); 
				boolean userIsPoster = currentUserID.equals(post.getSenderId());
				
				greendroid.widget.l actionList = new greendroid.widget.l(StreamListActivity.this);
				actionList.a(new greendroid.widget.r(StreamListActivity.this, R.drawable.ic_ab_like, R.string.act_comment_like));
				actionList.a(new greendroid.widget.r(StreamListActivity.this, R.drawable.ic_ab_profile, post.getSenderName(StreamListActivity.this)));
				actionList.a(new greendroid.widget.r(StreamListActivity.this, R.drawable.ic_ab_share, R.string.share));
				actionList.a(new greendroid.widget.r(StreamListActivity.this, R.drawable.ic_ab_copy, R.string.copy));
				
				if (userIsPoster || liked)
					actionList.a(new greendroid.widget.r(StreamListActivity.this, R.drawable.ic_ab_remove, R.string.remove));

				actionList.a(new greendroid.widget.c() {
					public void a(int position) {
							// Cases follow the order the actions were added above. Case 4 can only
							// be reached when the remove action was added.
							switch (position) {
								case 0: {
									String post_id = post.getId();
									new LikePostTask(StreamListActivity.this, StreamListActivity.this).execute(post_id);
									break;
								}
								case 1:
									startActivity(IntentFactory.profileIntent(post.getSenderId(), false));
									break;
								case 2:
									CommentActivity.sharePost(StreamListActivity.this, post);
									break;
								case 3:
									copyToClipboard(post.getMessage());
									break;
								case 4:
									AlertDialog.Builder builder = new AlertDialog.Builder(StreamListActivity.this);
									// Deletion runs only after the user confirms with yes; no just
									// cancels the dialog.
									builder.setTitle(R.string.dialog_sure).setPositiveButton(
											R.string.yes, new DialogInterface.OnClickListener() {
												public final void onClick(DialogInterface dialog, int item) {
													String post_id = post.getId();
													AppHelper.logWithTime("- deletePost");
													new PostDeleteTask(StreamListActivity.this, StreamListActivity.this).execute(post_id);
												}
											}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

									builder.create().show();
									break;
							}
						}
					});
				actionList.a(view);
				return true;
			}
		});

		// Get intent data
		Intent i = getIntent();
		Uri uri = i.getData();

		if (uri != null) {
			friendId = uri.getQueryParameter("uid");
			friendName = getIntent().getStringExtra("extra_result_friend_name");
		}
	}

	@Override
	public final boolean onHandleActionBarItemClick(greendroid.widget.v item, int position) {
		super.onHandleActionBarItemClick(item, position);

		switch (item.g()) {
			case 3:
				openComposer();
				return true;
		}
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the paging dates and camera target so a result arriving after recreation still
		// finds cameraImageUri.
		nextUntilDate = savedInstanceState.getString("nextUntilDate");
		untilDateRequested = savedInstanceState.getString("untilDateRequested");
		cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("nextUntilDate", nextUntilDate);
		savedInstanceState.putString("untilDateRequested", untilDateRequested);
		savedInstanceState.putParcelable("cameraImageUri", cameraImageUri);
	}

	@Override
	protected final void initHeader() {
		composeHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.post_status, null);
		// The header is added with no data and as not selectable, so getItemAtPosition returns
		// null for it and onListItemClick ignores it.
		getListView().addHeaderView(composeHeader, null, false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		// Cancelled or failed results are ignored. A successful composer result (request 0)
		// reloads the stream from the start.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					uploadMedia(i.getData(), 0);
					break;

				case 2:
					// The camera result uses the stored target Uri instead of reading it from the
					// result intent.
					uploadMedia(cameraImageUri, 0);
					break;

				case 3:
					uploadMedia(i.getData(), 1);
					break;

				case 0:
					refresh(true);
					break;
			}
		}
	}

	@Override
	protected final void onListItemClick(ListView l, int p) {
		AppHelper.logWithTime("OnClick");

		Post post = (Post) l.getItemAtPosition(p);

		if (post != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://post?id=" + post.getId()));
			intent.putExtra("post", post);
			startActivity(intent);
		}
	}

	@Override
	protected final void refresh(final boolean reset) {
		AppHelper.logWithTime("- refresh");
		// A reset clears both paging dates, so later scroll loads are no longer blocked by an
		// earlier request.
		if (reset) {
			nextUntilDate = null;
			untilDateRequested = null;
		}
		new StreamLoadTask(StreamListActivity.this, StreamListActivity.this).execute(reset, true);
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new StreamAdapterFactory(StreamListActivity.this));
	}

	private void uploadMedia(final Uri media, final int type) {
		// A null Uri, such as a picker returning no data, starts nothing.
		if (media != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(media);
			Intent intent;

			// Type 1 selects video; any other value falls back to photo.
			switch (type) {
				case 1:
					intent = new Intent("uk.co.senab.blueNotify.action.UPLOAD_VIDEO");
					break;
				case 0:
				default:
					intent = new Intent("uk.co.senab.blueNotify.action.UPLOAD_PHOTO");
					break;
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// Friend extras are added only when both id and name are known, unlike openComposer,
			// which always puts them, even as null.
			if (friendId != null && friendName != null) {
				intent.putExtra("extra_result_friend_id", friendId);
				intent.putExtra("extra_result_friend_name", friendName);
			}

			startActivity(intent);
		}
	}

	final void openComposer() {
		Intent intent = new Intent("uk.co.senab.blueNotify.action.POST_FEED");
		intent.putExtra("extra_result_friend_id", friendId);
		intent.putExtra("extra_result_friend_name", friendName);
		startActivityForResult(intent, 0);
	}
}
