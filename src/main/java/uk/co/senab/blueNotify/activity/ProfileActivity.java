/*
 * Shows one IGraphObject profile as a set of pages in a ViewPager, which the user moves between
 * with action-bar tabs or a list spinner. handleIntent takes the profile id from the launching
 * intent, either from an fplus URI's query or from a content URI's data1 column. Once the request
 * service is bound, onServiceBound reuses an object restored from saved state if its id matches,
 * or asks the service to load it. setGraphObject stores a loaded object and calls setupTabs, which
 * picks pages by the object's type and reuses one cached fragment per page kind across rebuilds.
 * The pager position and the object are saved across recreation.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.KeyguardHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.AlbumGridFragment;
import uk.co.senab.blueNotify.fragments.AlbumGridFragment.OnAlbumPhotoClickListener;
import uk.co.senab.blueNotify.fragments.AlbumsListFragment;
import uk.co.senab.blueNotify.fragments.AlbumsListFragment.OnAlbumClickListener;
import uk.co.senab.blueNotify.fragments.EventAttendeeFragment;
import uk.co.senab.blueNotify.fragments.FPlusFragment;
import uk.co.senab.blueNotify.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotify.fragments.GroupMembersFragment;
import uk.co.senab.blueNotify.fragments.ProfileInfoFragment;
import uk.co.senab.blueNotify.fragments.StreamListFragment;
import uk.co.senab.blueNotify.fragments.VideosListFragment;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarPagerAdapter;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarTabPagerAdapter;
import uk.co.senab.blueNotify.fragments.listeners.NavigationSpinnerAdapter;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.FbApp;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public class ProfileActivity extends FPlusActivity implements OnAlbumPhotoClickListener, OnAlbumClickListener {

	/**
	 * Pager from activity_profile. In tab mode the tab adapter drives it, in spinner mode the
	 * spinner's pager adapter does, and its current item is saved as current_tab.
	 */
	private ViewPager viewPager;
	/**
	 * Set only in tab mode and null in spinner mode; setRefreshing checks it for null before use.
	 */
	private ActionBarTabPagerAdapter tabsAdapter;

	/**
	 * Id of the profile to show, taken from the launching intent; onServiceBound compares it with
	 * the restored object's id.
	 */
	private String profileId = null;
	/**
	 * Key of the tab selected first in tab mode. It defaults to 1 (the wall), and the tab query
	 * parameter of an fplus URI can override it.
	 */
	private int initialTab = 1;
	/**
	 * Pager position restored from saved state, where -1 means none; setupTabs applies it only
	 * when it is below the new page count.
	 */
	private int savedTab = -1;
	/**
	 * True when pages are listed in a navigation spinner instead of tabs; only applyPaneVisibility
	 * changes it.
	 */
	private boolean useSpinnerNav = false;

	/**
	 * Profile being shown. It is null until restored or loaded, and setupTabs does nothing while
	 * it is null.
	 */
	private IGraphObject graphObject;

	// The tab fragments
	private ProfileInfoFragment infoFragment = null;
	/**
	 * Each fragment is created on first use by getTabFragment and then reused, with refreshed
	 * settings, on every later rebuild.
	 */
	private AlbumsListFragment albumsFragment = null;
	private AlbumGridFragment photosFragment = null;
	private EventAttendeeFragment attendeesFragment = null;
	private GroupMembersFragment membersFragment = null;
	private VideosListFragment videosFragment = null;
	private StreamListFragment wallFragment = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (viewPager != null) {
			// setupContent reads this back into savedTab.
			outState.putSerializable("current_tab", viewPager.getCurrentItem());
		}

		if (graphObject != null) {
			// Saving the object lets a recreated activity rebuild its pages without reloading, as
			// long as the id still matches in onServiceBound.
			outState.putSerializable("extra_graph_object", graphObject);
		}

	}

	/**
	 * Stores a newly obtained object and rebuilds every page for it.
	 */
	final void setGraphObject(IGraphObject graphObject) {
		this.graphObject = graphObject;
		setupTabs();
	}

	/**
	 * Asks the request service to load an event by this object's id, with a ProfileEventResultTask
	 * receiving the result; it does nothing while no service is available.
	 */
	final void fetchDetails(IGraphObject graphObject) {
		FacebookRequestService requestService = this.getRequestService();
		if (requestService != null) {
			requestService.loadEvent(graphObject.getId(), new ProfileEventResultTask(this));
		}
	}

	@Override
	protected final int getTabIndex() {
		return 1;
	}

	public ProfileActivity() {
		super();
	}

	@Override
	protected final void onServiceBound() {
		// A restored object is reused only when its id equals the id from the current intent.
		// Otherwise the object is requested from the service with a ProfileObjectResultTask as
		// callback; the false argument is passed as is.
		if (graphObject != null && graphObject.getId().equals(profileId)) {
			setupTabs();
		} else {
			getRequestService().loadGraphObject(profileId, false, new ProfileObjectResultTask(this));
		}
	}

	@Override
	protected final void applyPaneVisibility(Configuration newConfig) {
		// Only show title in landscape orientation
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}

		// Only large screens that are not flagged x_large_screen switch navigation by orientation:
		// landscape uses tabs, portrait uses the spinner, and the pages are rebuilt to match.
		// Other screens keep their current setting.
		if (AppHelper.isLargeScreen(this) && !this.getResources().getBoolean(R.bool.x_large_screen)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				useSpinnerNav = false;
			} else {
				useSpinnerNav = true;
			}

			setupTabs();
		}
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account2) {
		setContentView(R.layout.activity_profile);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Try and get the saved graph object
		if (savedInstanceState != null && savedInstanceState.containsKey("extra_graph_object")) {
			graphObject = (IGraphObject) savedInstanceState.getSerializable("extra_graph_object");
		}

		// Check for previous tab
		if (savedInstanceState != null && savedInstanceState.containsKey("current_tab")) {
			// A saved pager position, not a tab key; setupTabs checks it against the page count.
			savedTab = savedInstanceState.getInt("current_tab", -1);
		}

		final Intent intent = getIntent();
		// The launcher sets this flag when an upload failed; the dialog then offers OK or a help
		// page.
		final boolean uploadFailed = intent.getBooleanExtra("upload_failed", false);

		if (uploadFailed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.upload_failed)
					.setMessage(R.string.upload_failed_message).setIcon(R.drawable.icon);
			builder.setPositiveButton(R.string.ok, new ProfileActivity$1(this));
			builder.setNegativeButton(R.string.help, new ProfileActivity$2(this));
			builder.create().show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs each time the activity stops, so the keyguard comes back once the profile leaves
		// the screen.
		KeyguardHelper.reenableKeyguard();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		final Uri uri = intent.getData();
		if (uri != null) {
			// An fplus URI carries the id and an optional tab directly; for example, the query
			// id=123&tab=3 gives profileId 123 and initialTab 3. A missing or non-numeric tab
			// leaves initialTab as it was.
			if (uri.getScheme().equals("fplus")) {
				profileId = uri.getQueryParameter("id");
				try {
					initialTab = Integer.parseInt(uri.getQueryParameter("tab"));
				} catch (Exception e) {
				}
			} else {
				// Any other URI is queried as a content URI, and the first row's data1 column
				// supplies the id; an empty result leaves profileId unchanged.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				if (cursor.moveToNext()) {
					profileId = cursor.getString(cursor.getColumnIndex("data1"));
				}
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
	}

	@Override
	protected final void openPostScreen() {
		// Does nothing until the profile has been loaded.
		if (graphObject != null) {
			Intent intent = IntentFactory.postToFeedIntent();
			intent.putExtra("extra_result_friend_name", graphObject.getName());
			intent.putExtra("extra_result_friend_id", graphObject.getId());

			// Post target type by class: User 1, Group 2, Page 3, Event 4, and 0 for any other
			// object. For example, a Group opens the composer with type 2 and the group's id and
			// name.
			int postTo = 0;
			if (graphObject instanceof User) {
				postTo = 1;
			} else if (graphObject instanceof Event) {
				postTo = 4;
			} else if (graphObject instanceof Group) {
				postTo = 2;
			} else if (graphObject instanceof Page) {
				postTo = 3;
			}

			intent.putExtra("extra_result_post_to_type", postTo);
			startActivity(intent);
		}
	}

	@Override
	protected final void startPhotoPicker(final Uri mImageCaptureUri, int pickerType) {
		// A non-User object passes its own id as the upload target; for a User, or while nothing
		// is loaded, the target id is null.
		if (graphObject != null && !(graphObject instanceof User)) {
			startPhotoPickerForId(mImageCaptureUri, graphObject.getId(), pickerType);
		} else {
			startPhotoPickerForId(mImageCaptureUri, null, pickerType);
		}
	}

	/**
	 * Returns the cached fragment for a page key and refreshes its settings from graphObject: 0
	 * info, 1 wall, 2 albums, 3 photos, 4 attendees, 5 videos, 6 members. Any other key gives
	 * null. Keys 4 and 6 cast the object to Event and Group, so callers must request them only for
	 * those types, as setupTabs does. Every returned fragment has its menu hidden.
	 */
	private FPlusFragment getTabFragment(int position) {
		FPlusFragment fragment = null;
		switch (position) {
		case 0:
			if (infoFragment == null) {
				infoFragment = new ProfileInfoFragment();
			}
			infoFragment.setGraphObject(graphObject);
			fragment = infoFragment;
			break;
		case 1:
			if (wallFragment == null) {
				wallFragment = new StreamListFragment();
			}
			wallFragment.setDualPane(!isSinglePaneMode());
			wallFragment.setUserId(graphObject.getId());
			fragment = wallFragment;
			break;
		case 2:
			if (albumsFragment == null) {
				albumsFragment = new AlbumsListFragment();
			}
			albumsFragment.setUserId(graphObject.getId());
			fragment = albumsFragment;
			break;
		case 3:
			if (photosFragment == null) {
				photosFragment = new AlbumGridFragment();
			}
			// Groups are addressed by group id and every other object by user id.
			if (graphObject instanceof Group) {
				photosFragment.setGroupId(graphObject.getId());
			} else {
				photosFragment.setUserId(graphObject.getId());
			}
			fragment = photosFragment;
			break;
		case 4:
			if (attendeesFragment == null) {
				attendeesFragment = new EventAttendeeFragment();
			}
			attendeesFragment.setEvent((Event) graphObject);
			fragment = attendeesFragment;
			break;
		case 5:
			if (videosFragment == null) {
				videosFragment = new VideosListFragment();
			}
			videosFragment.setSearchQuery(graphObject.getId());
			fragment = videosFragment;
			break;
		case 6:
			if (membersFragment == null) {
				membersFragment = new GroupMembersFragment();
			}
			membersFragment.setGroup((Group) graphObject);
			fragment = membersFragment;
			break;
		default:
			break;
		}

		if (fragment != null) {
			fragment.setMenuVisibility(false);
		}
		return fragment;
	}

	@Override
	public final void onPhotoClick(final List<Photo> photoList, final String albumId, final String after, int index) {
		// Opens PhotoActivity on the clicked index, passing the album's photos, its id and the
		// after value as extras. The list is cast to Serializable, so a list type that is not
		// serializable would throw here.
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("extra_album", (Serializable) photoList);
		intent.putExtra("extra_photo_pos", index);
		intent.putExtra("extra_album_id", albumId);
		intent.putExtra("extra_after", after);
		startActivity(intent);
	}

	/**
	 * Rebuilds the whole page set for graphObject. In tab mode it creates a fresh
	 * ActionBarTabPagerAdapter and adds each page with its key as tag, selecting the page whose
	 * key equals initialTab. In spinner mode it collects titles and fragments into lists for the
	 * navigation callbacks. The info page is a tab only in single-pane mode; otherwise it goes
	 * into first_pane. An IllegalStateException stops the rebuild, leaving whatever was already
	 * set up.
	 */
	private void setupTabs() {
		final IGraphObject graphObject = this.graphObject;

		try {
			if (graphObject != null) {
				final FragmentManager fm = getSupportFragmentManager();

				// Pages by type: an Event gets wall and attendees; a Group gets wall, photos and
				// members; an FbApp gets only the wall; any other object gets wall, albums, photos
				// and videos.
				boolean showAlbums = !(graphObject instanceof Event) && !(graphObject instanceof Group) && !(graphObject instanceof FbApp);
				boolean showPhotos = !(graphObject instanceof Event) && !(graphObject instanceof FbApp);
				boolean showAttendees = (graphObject instanceof Event);
				boolean showMembers = (graphObject instanceof Group);
				boolean showVideos = !(graphObject instanceof Event) && !(graphObject instanceof FbApp) && !(graphObject instanceof Group);

				final ActionBar actionBar = getSupportActionBar();
				// Cleared first so that spinner mode leaves no earlier tab adapter for
				// setRefreshing to use.
				tabsAdapter = null;
				ArrayList<String> tabs = new ArrayList<String>();
				ArrayList<Fragment> frags = new ArrayList<Fragment>();

				if (useSpinnerNav) {
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				} else {
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					// setupTabs runs again on each load and on each orientation change in
					// applyPaneVisibility, so tabs from an earlier build are removed first.
					actionBar.removeAllTabs();
					tabsAdapter = new ActionBarTabPagerAdapter(getSupportFragmentManager(), actionBar, viewPager);
				}

				/**
				 * Depending on the pane layout, the profile information is
				 * either shown as the first tab or put in the first pane
				 */

				if (isSinglePaneMode()) {
					// Set ActionBar title
					setTitle(graphObject.getName());
					if (useSpinnerNav) {
						tabs.add(getString(R.string.info));
						frags.add(getTabFragment(0));
					} else {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.info).setTag(0), getTabFragment(0),
								initialTab == 0);
					}
				} else {
					// Put the ProfileInfoFragment in the first pane
					ProfileInfoFragment infoFragment = (ProfileInfoFragment) fm.findFragmentById(R.id.first_pane);
					// The info fragment is placed in first_pane only once; later rebuilds reuse it
					// and only update its object. commitAllowingStateLoss lets this run even after
					// state has been saved.
					if (infoFragment == null) {
						infoFragment = new ProfileInfoFragment();
						fm.beginTransaction().replace(R.id.first_pane, infoFragment).commitAllowingStateLoss();
					}
					infoFragment.setGraphObject(graphObject);
				}

				/**
				 * We want to add the following ones in the same order
				 */

				if (useSpinnerNav) {
					tabs.add(getString(R.string.wall));
					frags.add(getTabFragment(1));

					if (showAlbums) {
						tabs.add(getString(R.string.albums));
						frags.add(getTabFragment(2));
					}
					if (showPhotos) {
						tabs.add(getString(R.string.photos));
						frags.add(getTabFragment(3));
					}
					if (showMembers) {
						tabs.add(getString(R.string.members));
						frags.add(getTabFragment(6));
					}
					if (showAttendees) {
						tabs.add(getString(R.string.attendees));
						frags.add(getTabFragment(4));
					}
					if (showVideos) {
						tabs.add(getString(R.string.videos));
						frags.add(getTabFragment(5));
					}

					// tabs and frags are filled in step, so index i holds both the title and the
					// fragment of the same page.
					actionBar.setListNavigationCallbacks(new NavigationSpinnerAdapter(this, tabs),
							new ActionBarPagerAdapter(getSupportFragmentManager(), actionBar, viewPager, frags));
				} else {
					// Tags keep the page key, so a pager position can differ from its key; for
					// example, a Group in single-pane mode has keys 0, 1, 3 and 6 at positions 0
					// to 3.
					tabsAdapter.addTab(actionBar.newTab().setText(R.string.wall).setTag(1), getTabFragment(1), initialTab == 1);

					if (showAlbums) {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.albums).setTag(2), getTabFragment(2), initialTab == 2);
					}

					if (showPhotos) {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.photos).setTag(3), getTabFragment(3), initialTab == 3);
					}

					if (showMembers) {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.members).setTag(6), getTabFragment(6), initialTab == 6);
					}

					if (showAttendees) {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.attendees).setTag(4), getTabFragment(4), initialTab == 4);
					}

					if (showVideos) {
						tabsAdapter.addTab(actionBar.newTab().setText(R.string.videos).setTag(5), getTabFragment(5), initialTab == 5);
					}
				}

				// savedTab is a position and is checked only against the page count; for example,
				// a saved position 4 is ignored when the new object has only 3 pages. It is
				// applied after the initialTab selection above.
				final int maxTabs = viewPager.getAdapter().getCount();
				if (savedTab != -1 && savedTab < maxTabs) {
					viewPager.setCurrentItem(savedTab);
				}
			}
		} catch (IllegalStateException e) {
			// Ignored
		}
	}

	public final String getProfileId() {
		return profileId;
	}

	@Override
	public final void onAlbumClick(Album album) {
		final String albumId = album.getId();

		// Shows the album's photos in a new AlbumGridFragment under the tag albumFrag, first
		// removing an earlier one that is still added, and puts the change on the back stack.
		final AlbumGridFragment frag = new AlbumGridFragment();
		try {
			final FragmentManager fm = getSupportFragmentManager();
			final FragmentTransaction ft = fm.beginTransaction();
			final Fragment prev = fm.findFragmentByTag("albumFrag");
			if (null != prev && prev.isAdded()) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			frag.show(ft, "albumFrag");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		frag.setAlbumId(albumId);
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// Forwards the refresh state to the fragment in the main pane: first_pane in single-pane
		// mode, second_pane otherwise. If that pane is empty, it falls back to the current tab's
		// fragment, and it notifies only fragments that implement FPlusFragmentInterface.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				(isSinglePaneMode()) ? R.id.first_pane : R.id.second_pane);
		if (fragment == null) {
			if (tabsAdapter != null && viewPager != null) {
				fragment = tabsAdapter.getItem(viewPager.getCurrentItem());
			}
		}

		if (fragment != null && fragment instanceof FPlusFragmentInterface) {
			((FPlusFragmentInterface) fragment).setRefreshing(refreshing);
		}
	}

}
