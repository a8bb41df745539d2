/*
 * Shows the news feed as swipeable category pages, using a ViewPager with a title indicator.
 * `categories` holds every loaded category, and `mVisible` holds the subset not excluded by the
 * user's filters, which the pager shows. Categories are loaded by StreamFilterLoadTask once the
 * request service is bound. The filter dialog rewrites the service's filters and rebuilds
 * `mVisible`. Clicking a post opens a PostFragment, either in the landscape second pane or in a
 * slide-in overlay that back and Up close first.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.AppFilterListFragment;
import uk.co.senab.blueNotify.fragments.PostFragment;
import uk.co.senab.blueNotify.fragments.StreamListFragment;
import uk.co.senab.blueNotify.fragments.listeners.CountListener;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.platform.SDK14;
import uk.co.senab.blueNotify.platform.SDK16;
import uk.co.senab.blueNotify.services.FacebookRequestService;
import com.handmark.friendcaster.account.Account2;

public class StreamActivity extends FPlusActivity implements View.OnLongClickListener, TitlePageIndicator.OnCenterItemClickListener,
		AppFilterListFragment.OnFiltersChangedListener, StreamListFragment.OnPostClickListener, StreamListFragment.OnSavedPostListener {

	StreamPagerAdapter mAdapter;
	TitlePageIndicator mIndicator;
	ViewPager mPager;
	/**
	 * The filter map taken from the service; a category matching it is left out of mVisible.
	 */
	HashMap<String, NewsFeedCategoryFilter> categoryFilters;
	List<NewsFeedCategory> categories;
	/**
	 * The pager's pages, one per entry and in the same order, so a pager index is an index into
	 * this list.
	 */
	List<NewsFeedCategory> mVisible;

	FrameLayout mOverlay;
	Animation mSlideIn, mSlideOut;

	boolean savePosition = false;
	/**
	 * The pager page read from the saved state; -1 means none. forgetRestoredIndex resets it after
	 * use.
	 */
	int restoredIndex = -1;

	private AlertDialog longPressDialog = null;
	private AlertDialog filterDialog = null;
	private ActionBarAutoHideListener autoHideListener;

	public StreamActivity() {
		noHeader = false;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open post overlay before leaving the activity.
		if (isOverlayVisible()) {
			hideOverlay(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onCenterItemClick(int position) {
		StreamListFragment streamCategory = (StreamListFragment) currentFragment();
		// When the only page is the tap-for-filters placeholder added when every category is
		// filtered out, a tap opens the filter dialog; otherwise it scrolls the current page to
		// the top.
		boolean onlyNewsFeedCategory = mVisible != null ? mVisible.size() == 1 && mVisible.get(0).isTapForFilters() : false;
		if (onlyNewsFeedCategory) {
			showFilterDialog();
		} else {
			if (streamCategory != null) {
				streamCategory.scrollToTop();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stream_menu, menu);
		return true;
	}

	@Override
	public final void onFiltersChanged() {
		mAdapter.refreshFragments();
	}

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.newsfeed_filter);
		// Lists the visible pages with the current page preselected. Picking one moves the pager
		// there, since mVisible order equals page order.
		String[] names = new String[mVisible.size()];
		for (int i = 0, z = mVisible.size(); i < z; i++) {
			names[i] = mVisible.get(i).getName();
		}
		builder.setSingleChoiceItems(names, mPager.getCurrentItem(), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				mPager.setCurrentItem(which, true);
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Reloads the categories with a refresh flag of true.
				new StreamFilterLoadTask(StreamActivity.this, StreamActivity.this, true).execute(new Boolean[] { true });
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				showFilterDialog();
				dialog.dismiss();
			}
		});

		longPressDialog = builder.create();
		longPressDialog.show();
		return true;
	}

	final void showFilterDialog() {
		final FacebookRequestService service = getRequestService();
		// Does nothing until the request service is bound.
		if (null != service) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.newsfeed_filter);

			HashMap<String, NewsFeedCategoryFilter> f = service.getCategoryFilterMap();

			String[] names = new String[categories.size()];
			boolean[] checked = new boolean[categories.size()];
			for (int i = 0, z = categories.size(); i < z; i++) {
				names[i] = categories.get(i).getName();
				// A box is checked when the category is not matched by the service's filters, that
				// is, when it is shown.
				checked[i] = !NewsFeedCategory.matchesFilters(categories.get(i), f);
			}
			builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
					NewsFeedCategory category = categories.get(which);
					if (isChecked) {
						NewsFeedCategoryFilter filter = service.getCategoryFilter(category);
						if (filter != null) {
							getRequestService().saveCategoryFilter(filter);
						}
					} else {
						getRequestService().saveCategory(categories.get(which));
					}
				}
			});

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					AppHelper.logWithTime("NewsFeedCategoryFilters: " + service.getCategoryFilters().toString());

					FacebookRequestService faceBookRequestService = getRequestService();
					if (faceBookRequestService != null) {
						// If the service is gone, the previous categoryFilters map is used for the
						// rebuild.
						categoryFilters = faceBookRequestService.getCategoryFilterMap();
					}

					// Rebuilds the visible pages from all categories. For example, with [nf, A, B]
					// and only A filtered, mVisible becomes [nf, B]. If all are filtered, the
					// single placeholder page is added.
					mVisible.clear();
					for (int i = 0, z = categories.size(); i < z; i++) {
						if (!NewsFeedCategory.matchesFilters(categories.get(i), categoryFilters)) {
							mVisible.add(categories.get(i));
						}
					}
					if (mVisible.isEmpty()) {
						mVisible.add(new NewsFeedCategory("fc_tap_for_filters_id", getString(R.string.tap_to_edit_filters), 0));
					}
					// Both the pager and the indicator must be told, or the titles and pages go
					// out of step.
					mPager.getAdapter().notifyDataSetChanged();
					mIndicator.notifyDataSetChanged();
					mAdapter.refreshFragments();

					boolean stateSet = false;
					// Returns to the "nf" page if it is still visible, else to page 0.
					for (int i = 0, z = mVisible.size(); i < z; i++) {
						if ("nf".equals(mVisible.get(i).getId())) {
							mPager.setCurrentItem(i);
							stateSet = true;
							break;
						}
					}
					if (!stateSet) {
						mPager.setCurrentItem(0);
					}

					dialog.dismiss();
				}
			});

			filterDialog = builder.create();
			filterDialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_filters:
			startActivity(IntentFactory.zippedItemsIntent(0));
			return true;
		case android.R.id.home:
			// With no overlay open, Up falls through to the default handling.
			if (isOverlayVisible()) {
				onBackPressed();
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected final void onServiceBound() {
		super.onServiceBound();
		// Categories are loaded only the first time, so a later rebind keeps the current pages.
		if (categories == null || categories.isEmpty()) {
			new StreamFilterLoadTask(this, this).execute(new Boolean[] { false });
		}
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		StreamListFragment fragment = (StreamListFragment) currentFragment();
		if (fragment != null) {
			// true starts a full reload of the current page; false only clears its refreshing
			// state.
			if (refreshing) {
				fragment.refresh();
			} else {
				fragment.setRefreshing(false);
			}
		}
	}

	@Override
	protected final int getTabIndex() {
		return 0;
	}

	@Override
	protected final void applyPaneVisibility(Configuration newConfig) {
		ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);

		if (secondPane != null) {
			// On landscape, a post open in the overlay is shown again through showPost, and the
			// overlay is then hidden without animation. On portrait, a post held in the second
			// pane is moved back through showPost. showPost plays its slide-in only when its last
			// argument is false, so these re-shows are not animated.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				secondPane.setVisibility(View.VISIBLE);
				if (currentPost != null && isOverlayVisible()) {
					showPost(currentPost, currentPost.getId(), true);
				}

				hideOverlay(false);
			} else {
				secondPane.setVisibility(View.GONE);

				if (currentPost != null && getSupportFragmentManager().findFragmentById(R.id.second_pane) != null) {
					showPost(currentPost, currentPost.getId(), true);
				}
			}
		}
	}

	private Post currentPost;

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 activeAccount) {
		if (savedInstanceState != null) {
			// The page saved by onSaveInstanceState, or -1 when absent.
			restoredIndex = savedInstanceState.getInt("saved_pager_index", -1);
		}

		// Set Keep Screen On
		if (prefs.getBoolean("pref_newsfeed_screen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Apply ActionBar Split
		boolean splitActionBar = prefs.getBoolean("pref_news_feed_split_action_bar", true);
		// The split action bar needs API 14 or higher, is on by default, and is never used on
		// large screens.
		if (Build.VERSION.SDK_INT >= 14 && splitActionBar && !AppHelper.isLargeScreen(this)) {
			SDK14.enableSplitActionbar(this);
		}

		setContentView(R.layout.activity_stream);
		mOverlay = (FrameLayout) findViewById(R.id.fragment_pager_overlay);

		// Start empty; StreamFilterLoadTask fills these once the service is bound.
		categories = new ArrayList<NewsFeedCategory>();
		mVisible = new ArrayList<NewsFeedCategory>();

		mPager = (ViewPager) findViewById(R.id.view_pager);
		mAdapter = new StreamPagerAdapter(this, getSupportFragmentManager());
		mPager.setAdapter(mAdapter);

		final Intent intent = getIntent();
		boolean startupRefresh = intent.getBooleanExtra("STARTUP", false);
		if (startupRefresh) {
			startupRefresh();
		}

		savePosition = prefs.getBoolean("pref_save_position", false);

		mIndicator = (TitlePageIndicator) findViewById(R.id.titles);
		mIndicator.setOnLongClickListener(this);
		mIndicator.setOnCenterItemClickListener(this);
		mIndicator.setViewPager(mPager);

		mSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		mSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

		RelativeLayout streamFlipper = (RelativeLayout) findViewById(R.id.stream_flipper);
		// This listener is attached in onResume and removed in onPause, both only on screens that
		// are not large.
		autoHideListener = new ActionBarAutoHideListener(this, streamFlipper);

		AppHelper.isLargeScreen(this);

		// Check if the user has ever viewed the setupAssistant
		if (AppHelper.isLargeScreen(this)) {
			if (!AppHelper.hasViewedSetupAssistant(this)) {
				startActivity(IntentFactory.setupAssistantIntent());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!AppHelper.isLargeScreen(this)) {
			RelativeLayout streamFlipper = (RelativeLayout) findViewById(R.id.stream_flipper);
			SDK16.removeOnGlobalLayoutListener(streamFlipper.getViewTreeObserver(), autoHideListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppHelper.isLargeScreen(this)) {
			RelativeLayout streamFlipper = (RelativeLayout) findViewById(R.id.stream_flipper);
			streamFlipper.getViewTreeObserver().addOnGlobalLayoutListener(autoHideListener);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored into restoredIndex by setupContent.
		outState.putInt("saved_pager_index", mPager.getCurrentItem());
	}

	/** The filters the user has set, before the loaded categories are filtered */
	static void loadCategoryFilters(StreamActivity activity) {
		FacebookRequestService service = activity.getRequestService();
		// With no bound service the previous map is kept.
		if (service != null) {
			activity.categoryFilters = service.getCategoryFilterMap();
		}
	}

	/** The page restored from the saved state is shown: later loads start from the news feed */
	static void forgetRestoredIndex(StreamActivity activity) {
		activity.restoredIndex = -1;
	}

	private Fragment currentFragment() {
		// May be null if the pager has not created the fragment for the current page.
		return mAdapter.getFragmentAt(mPager.getCurrentItem());
	}

	private void hideOverlay(boolean animate) {
		if (animate) {
			// The slide-out is started before the view goes GONE so it can still play; the Up
			// arrow is then turned off.
			mOverlay.startAnimation(mSlideOut);
		}
		mOverlay.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private boolean isOverlayVisible() {
		return mOverlay.getVisibility() == View.VISIBLE;
	}

	private void showPost(Post post, String id, boolean animate) {
		// Kept so applyPaneVisibility can move the open post between the pane and the overlay on
		// rotation.
		this.currentPost = post;

		final FragmentManager fm = getSupportFragmentManager();
		PostFragment f;

		// Two-pane landscape reuses the PostFragment already in the second pane, adding one only
		// if none is there. Otherwise a new fragment replaces the overlay's content and the
		// overlay is shown with Up enabled.
		if (!isSinglePaneMode() && AppHelper.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			f = (PostFragment) fm.findFragmentById(R.id.second_pane);
			if (f == null) {
				f = new PostFragment();
				fm.beginTransaction().add(R.id.second_pane, f).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commitAllowingStateLoss();
			}
		} else {
			f = new PostFragment();
			replaceFragment(R.id.fragment_pager_overlay, f, false);

			if (!animate) {
				mOverlay.startAnimation(mSlideIn);
			}
			mOverlay.setVisibility(View.VISIBLE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The current page's fragment receives the post's count updates, so it must implement
		// CountListener.
		f.setCountListener((CountListener) currentFragment());
		f.setPost(post, id);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		Fragment f = currentFragment();
		boolean isStreamActive = f != null && f instanceof StreamListFragment;
		boolean useScrolling = prefs.getBoolean("pref_news_feed_volume_scrolling", false);

		// When enabled and a stream page is current, volume keys scroll on key-down, and key-up is
		// consumed too so the volume does not change. Other keys and actions use the default
		// handling.
		if (isStreamActive && useScrolling) {
			// Get the key event
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				// If key was pushed down then scroll
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					((StreamListFragment) f).scrollOnKey(event);
					// return true
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// Else it's a key up, just return true to consume the
					// event
					return true;
				}
			}
		}

		// If it's not volume or the action isn't what we're looking for, use
		// the default handling
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onPostSaved() {
		// index tracks the pager position of each mVisible entry. Only the first saved-posts page
		// is refreshed, and only if its fragment exists.
		int index = 0;
		for (NewsFeedCategory category : mVisible) {
			if (category.isSavedPosts()) {
				Fragment fragment = mAdapter.getFragmentAt(index);
				if (fragment != null && fragment instanceof StreamListFragment) {
					((StreamListFragment) fragment).setRefreshing(true);
				}
				break;
			}
			index++;
		}
	}

	@Override
	public final void onPostClicked(Post post) {
		showPost(post, post.getId(), false);
	}

}
