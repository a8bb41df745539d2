/*
 * Shows a paged list of posts fetched through a FacebookRequestService: a user's wall, a filter
 * category, saved posts or the news feed. loadData and loadMore lead to loadPosts, which refreshes
 * the zipped-item map and requests a page from nextCursor. onPageLoaded takes a delivered page,
 * drops posts already listed, merges and sorts through addPosts, and derives the next cursor from
 * the last post. The three cursor fields and isLoadingMore together keep loadMore from fetching a
 * page twice. Context menu, click handlers and the numbered listener classes send like, filter,
 * save, delete and share actions to the service and redraw the list.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.support.v4.view.MenuItem;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dafruits.android.library.widgets.ExtendedListView;
import com.handmark.friendcaster.account.Account2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.listeners.CountListener;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.StreamPage;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Besides showing posts, the fragment is the click and long-click listener for row views, fills
 * the scrollbar panel via a(...), and receives comment and like count changes.
 */
@SuppressWarnings("deprecation")
public class StreamListFragment extends FPlusListFragment<Post> implements
		View.OnClickListener, View.OnLongClickListener,
		com.dafruits.android.library.widgets.a_2, CountListener {

	/**
	 * Host activities may implement any of these three interfaces; onAttach keeps each one the
	 * activity implements and leaves the rest null, so all are optional.
	 */
	public static interface OnPostClickListener {
		public void onPostClicked(Post post);
	}

	public static interface OnFilteredPostListener {
		public void onFilteredPostsChanged();
	}

	public static interface OnSavedPostListener {
		public void onPostSaved();
	}

	/**
	 * Static, so one dialog is shared by every instance; onClick shows it while the likes map for
	 * a post is being fetched.
	 */
	static ProgressDialog progressDialog;

	/**
	 * A null filter or one with id "nf" counts as the news feed (see isNewsFeed); setUserId clears
	 * it and applyFilter clears userId, so at most one of the two is set by those calls.
	 */
	protected NewsFeedCategory filter = null;

	/**
	 * Refilled by loadZippedItems before each page request; addPosts keeps or drops posts matching
	 * an entry depending on pref_zip_it_show_zipper.
	 */
	HashMap<String, ZippedItem> zippedItems;

	/**
	 * nextCursor is the cursor for the next request, null meaning the newest page; commitCursor
	 * copies it into pendingCursor, and onPageLoaded moves pendingCursor into lastLoadedCursor
	 * when a page arrives.
	 */
	String lastLoadedCursor = null;
	String pendingCursor = null;
	String nextCursor = null;
	/**
	 * isLoadingMore is set by loadMore and cleared at the end of onPageLoaded; showTimeStamps is
	 * recomputed from network quality in onResume and createAdapter.
	 */
	boolean showTimeStamps, isLoadingMore = false;

	static int pageCount = 2;

	/**
	 * Lets onPageLoaded accept pages while the fragment is not added, but only once some non-empty
	 * page has loaded.
	 */
	private boolean hasLoadedPage = false;
	private String userId = null;
	/**
	 * Only the keys matter (values are null): ids of posts already listed when a page arrives,
	 * which addPosts skips so overlapping pages add no duplicates.
	 */
	private HashMap<String, String> hiddenPostIds;

	/**
	 * Footer row shown while a page loads; null until addHeaderAndFooter runs, so users check for
	 * null first.
	 */
	ViewGroup loadingLayout;

	private OnPostClickListener onPostClickListener;
	private OnFilteredPostListener onFilteredPostListener;
	private OnSavedPostListener onSavedPostListener;

	/**
	 * StreamRefreshCallback gets the fragment and the same id along with the service's delete
	 * result.
	 */
	static void deleteComment(StreamListFragment fragment, String id) {
		fragment.getService().deleteComment(id,
				new StreamRefreshCallback(fragment, id));
	}

	/*
	 * Binds the post into the first (slot 1) or second embedded item of the
	 * holder, hiding the item when there is no post
	 */
	static void bindCommentRow(StreamListFragment fragment,
			StreamItemViewHolder holder, Post post, int slot) {
		RelativeLayout layout;
		TextView text;
		TextView time;
		TextView likes;
		// Any slot value other than 1 binds the second embedded item.
		if (slot == 1) {
			layout = holder.comment1Layout;
			text = holder.comment1Text;
			time = holder.comment1Time;
			likes = holder.comment1Likes;
		} else {
			layout = holder.comment2Layout;
			text = holder.comment2Text;
			time = holder.comment2Time;
			likes = holder.comment2Likes;
		}
		if (post != null) {
			layout.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			// The bold span covers only the sender name: for a 4-character name, characters 0 to 4
			// are bold, followed by ": " and the message.
			String name = post.getSenderName(fragment.getActivity());
			Spannable spannable = SpannableStringBuilder.valueOf(name + ": "
					+ post.getMessage());
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(spannable);
			// With likes, the time ends in " - " to separate it from the likes text, which is
			// shown; with none, the likes view is hidden.
			if (post.getNumberLikes() > 0) {
				time.setText(AppHelper.getRelativeTimeString(
						fragment.getAppContext(), post.getDate())
						+ " - ");
				likes.setText(post.getLikesText(fragment.getAppContext()));
				likes.setVisibility(View.VISIBLE);
			} else {
				time.setText(AppHelper.getRelativeTimeString(
						fragment.getAppContext(), post.getDate()));
				likes.setVisibility(View.GONE);
			}
		} else {
			// Only the layout is hidden; the next non-null bind shows the text and time views
			// again.
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * These static bridges let the listener classes reach the fragment's private methods.
	 */
	static void showLikes(StreamListFragment fragment, Post post) {
		fragment.showLikes(post);
	}

	static boolean handleFilterAction(StreamListFragment fragment, Post post,
			int filterType) {
		return fragment.handleFilterAction(post, filterType);
	}

	/**
	 * Reads the list_item_bg drawable from the activity theme, so the fragment must be attached
	 * for getActivity() to be non-null.
	 */
	static Drawable listItemBackground(StreamListFragment fragment) {
		return fragment.getActivity().getTheme()
				.obtainStyledAttributes(new int[] { R.attr.list_item_bg })
				.getDrawable(0);
	}

	static void unlikePost(StreamListFragment fragment, Post post) {
		fragment.unlikePost(post);
	}

	static void likePost(StreamListFragment fragment, Post post) {
		fragment.likePost(post);
	}

	/**
	 * Same as listItemBackground, but for the stream_item_bg theme attribute.
	 */
	static Drawable streamItemBackground(StreamListFragment fragment) {
		return fragment.getActivity().getTheme()
				.obtainStyledAttributes(new int[] { R.attr.stream_item_bg })
				.getDrawable(0);
	}

	/*
	 * Loads the next page when no other page is loading
	 */
	static void loadMore(StreamListFragment fragment) {
		// isLoadingMore is only cleared at the end of onPageLoaded.
		if (!fragment.isLoadingMore) {
			fragment.isLoadingMore = true;

			// Goes on only if no committed cursor is still outstanding: pendingCursor is unset or
			// equals the cursor of the page last delivered.
			if (fragment.pendingCursor == null
					|| fragment.pendingCursor.equals(fragment.lastLoadedCursor)) {

				// Also needs a next cursor that differs from the last delivered one: nextCursor
				// "100" with lastLoadedCursor "200" loads, while both "200" requests nothing.
				if (fragment.nextCursor != null
						&& !fragment.nextCursor
								.equals(fragment.lastLoadedCursor)) {
					fragment.loadingLayout.setVisibility(View.VISIBLE);
					// Selecting the adapter's count scrolls to the end of the list, where the
					// loading footer now shows.
					fragment.getListView().setSelection(
							fragment.getListView().getAdapter().getCount());
					fragment.loadPosts(true);
				}
			}
		}
	}

	/**
	 * Each item is cast to Post, so a non-Post value throws; the click then follows the
	 * zipped-post rules in onPostClicked.
	 */
	@Override
	public final void onItemSelected(Serializable post) {
		onPostClicked((Post) post);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 256 only presizes the list; it grows past that. The maps are created here so that
		// loading and menu code can use them without a null check.
		items = new ArrayList<Post>(256);
		zippedItems = new HashMap<String, ZippedItem>();
		hiddenPostIds = new HashMap<String, String>();
	}

	/**
	 * Updates the first post with a matching id and redraws the visible rows; the redraw is
	 * skipped while the fragment has no view.
	 */
	@Override
	public final void onCommentCountChanged(final String postId, final int count) {
		for (Post p : items) {
			if (p.getId().equals(postId)) {
				p.setNumberComments(count);

				if (this.getView() != null) {
					getListView().invalidateViews();
				}

				break;
			}
		}
	}

	/**
	 * Same lookup as onCommentCountChanged, applied to the like count.
	 */
	@Override
	public final void onLikeCountChanged(final String postId, final int count) {
		for (Post p : items) {
			if (p.getId().equals(postId)) {
				p.setNumberLikes(count);

				if (this.getView() != null) {
					getListView().invalidateViews();
				}

				break;
			}
		}
	}

	/**
	 * Only stores the filter; applyFilter also clears userId and the cursors and reloads.
	 */
	public final void setFilter(NewsFeedCategory f) {
		filter = f;
	}

	/**
	 * Switching category clears the wall user and every cursor so that the load starts from the
	 * newest page; reload runs only when getService returns non-null.
	 */
	public final void applyFilter(NewsFeedCategory f) {
		userId = null;
		filter = f;
		lastLoadedCursor = null;
		pendingCursor = null;
		nextCursor = null;
		if (getService() != null) {
			reload();
		}
	}

	/**
	 * The mirror of applyFilter: it shows a user's wall, drops any filter and resets the cursors
	 * before reloading.
	 */
	public final void setUserId(String id) {
		userId = id;
		filter = null;
		lastLoadedCursor = null;
		pendingCursor = null;
		nextCursor = null;
		if (getService() != null) {
			reload();
		}
	}

	/**
	 * A failed cast leaves that listener null, so the host only needs to implement the callbacks
	 * it cares about.
	 */
	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);

		try {
			onPostClickListener = (OnPostClickListener) activity;
		} catch (ClassCastException e) {
		}

		try {
			onFilteredPostListener = (OnFilteredPostListener) activity;
		} catch (ClassCastException e) {
		}

		try {
			onSavedPostListener = (OnSavedPostListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved uid and filter only fill fields that are still null, so values set by setUserId or
		// setFilter before this point take priority.
		if (savedInstanceState != null) {
			if (userId == null) {
				userId = savedInstanceState.getString("uid");
			}
			if (filter == null) {
				filter = (NewsFeedCategory) savedInstanceState
						.getSerializable("filter");
			}
		}

		int[] attrs = new int[] { R.attr.streamListDivider };
		TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
		Drawable divider = ta.getDrawable(0);

		ExtendedListView list = (ExtendedListView) getListView();
		list.setDividerHeight(2);
		list.setDivider(divider);
		list.setOnPositionChangedListener(this);
		// The scrollbar panel is added only when the time-stamp preference is on (default true);
		// a(...) fills its text while scrolling.
		if (preferences
				.getBoolean("pref_news_feed_time_stamp",
						true)) {
			list.setScrollBarPanel(R.layout.scrollbarpanel);
		}

		// Needed for long presses on rows to reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(list);

		list.setFadingEdgeLength(Math.round(getActivity().getResources()
				.getDimension(R.dimen.stream_fading_edge_length)));

		// Reaching the last item calls loadMore through StreamListFragment$1.
		setOnLastItemVisibleListener(new StreamListFragment$1(this));

		// A set userId means a wall is shown, so the header reads as a wall.
		if (userId != null) {
			setHeaderTitle(R.string.wall);
		}

		// Tapping the empty view refreshes through StreamListFragment$2 and onEmptyViewClick.
		final View view = getListView().getEmptyView();
		if (view != null) {
			view.setOnClickListener(new StreamListFragment$2(this));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		boolean b;
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();

		// menuInfo.position counts header rows, so subtracting them gives the index into items:
		// position 3 with one header is items[2]. Rows outside items, such as the footer, return
		// false.
		final int postIndex = menuInfo.position
				- getListView().getHeaderViewsCount();
		if (postIndex >= 0 && postIndex < items.size()) {
			final Post post = items.get(postIndex);

			switch (aItem.getItemId()) {
			case R.id.menu_context_profile:
				startActivity(IntentFactory.profileIntent(
						post.getSenderOrRecipientId(), false));
				b = true;
				break;
				// Context Menu Items
			case R.id.menu_context_like:
				// One menu item toggles, using the post's current like state.
				if (post.isUserLikes()) {
					unlikePost(post);
				} else {
					likePost(post);
				}
				b = true;
				break;

			// Asks for confirmation first: yes deletes by post id through StreamListFragment$4,
			// and no only cancels.
			case R.id.menu_context_remove:
				final AlertDialog.Builder removeBuilder = new AlertDialog.Builder(
						this.getActivity());
				removeBuilder
						.setTitle(R.string.dialog_sure)
						.setPositiveButton(R.string.yes,
								new StreamListFragment$4(this, post))
						.setNegativeButton(R.string.no,
								new StreamListFragment$3(this));

				final AlertDialog removeDialog = removeBuilder.create();
				removeDialog.show();
				b = true;
				break;

			case R.id.menu_context_filter:
				String attrId = post.getAttributionId();
				String senderId = post.getSenderId();
				// With both an attribution and a sender, a dialog lets the user choose which to
				// filter by (type 0 for attribution, 1 for sender); with only one, that filter
				// applies at once; with neither, nothing happens but the item still counts as
				// handled.
				if (attrId != null && senderId != null) {
					final AlertDialog.Builder filterBuilder = new AlertDialog.Builder(
							this.getActivity());
					filterBuilder.setIcon(R.drawable.ic_ab_filter);
					filterBuilder.setTitle(R.string.popup_zip_it);
					filterBuilder.setMessage(R.string.filter_text);
					if (post.getAttributionId() != null) {
						filterBuilder.setNeutralButton(post.getAttribution(),
								new StreamListFragment$5(this, post));
					}
					if (post.getSenderId() != null) {
						filterBuilder.setPositiveButton(
								post.getSenderName(getActivity()),
								new StreamListFragment$6(this, post));
					}
					AlertDialog filterDialog = filterBuilder.create();
					filterDialog.show();
				} else if (senderId != null) {
					// Zipped items are reloaded only if the service reports that the flag was set.
					if (handleFilterAction(post, 1)) {
						reloadZippedItems();
					}
				} else if (attrId != null) {
					if (handleFilterAction(post, 0)) {
						reloadZippedItems();
					}
				}
				b = true;
				break;
			case R.id.menu_context_share:
				PostFragment.sharePost(getActivity(), post);
				b = true;
				break;
			case R.id.menu_context_copy:
				copyToClipboard(post.getMessage());
				b = true;
				break;
			// Passes the zipped entry matching the post to saveZippedItem if one is found, then
			// refreshes zipped state in every case.
			case R.id.menu_context_unzip:
				if (post != null) {
					FacebookRequestService service = getService();
					String id = post.findMatchingId(zippedItems);
					if (service != null && id != null) {
						service.saveZippedItem(zippedItems.get(id));
					}
				}
				reloadZippedItems();
				b = true;
				break;
			case R.id.menu_context_save_post:
				savePost(post, true);
				b = true;
				break;
			case R.id.menu_context_unsave_post:
				savePost(post, false);
				b = true;
				break;
			case R.id.menu_context_manage_zipped:
				startActivity(IntentFactory.zippedItemsIntent(0));
				b = true;
				break;
			// Unknown ids go to the superclass.
			default:
				b = super.onContextItemSelected(aItem);
				break;
			}
		} else {
			return false;
		}

		return b;
	};

		

	@Override
	public void onCreateContextMenu(ContextMenu menu, final View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = this.getActivity().getMenuInflater();

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final Post post = items.get(info.position
				- getListView().getHeaderViewsCount());

		// Zipped posts get their own menu and skip all the pruning below.
		if (post.matchesItem(zippedItems)) {

			inflater.inflate(R.menu.stream_zipped_context_menu, menu);

		} else {
			inflater.inflate(R.menu.stream_context_menu, menu);

			String msg = post.getMessage();
			if (msg != null) {
				menu.setHeaderTitle(msg);
			}

			/*
			 * Remove items that do not make sense when the item is from the
			 * current user
			 */
			Account2 account = getAccount();
			// Here senderId is the current account's user id; without an account it stays null, so
			// fromCurrentUser is false.
			String senderId = null;
			if (account != null) {
				senderId = account
						.getUserId();
			}

			if (post.getRecipientId() != null) {
				boolean isPrivate = post.getRecipientId().equals(
						senderId);
			}

			String postSenderId = post.getSenderId();
			boolean fromCurrentUser = senderId != null
					&& senderId.equals(postSenderId);

			String attrId = post.getAttributionId();
			String attribution = post.getAttribution();

			// Filtering needs an attribution id or a sender id.
			if (attrId == null && postSenderId == null) {
				menu.removeItem(R.id.menu_context_filter);
			}

			/*
			 * Try and find out if this can deleted
			 */
			boolean canDelete = (attribution != null
					&& attribution.toLowerCase().contains(
							"friendcaster") && fromCurrentUser && post
					.getRecipientId() == null);
			// Delete stays only for a post from the current user, with no recipient, whose
			// attribution contains the checked app name in any letter case.
			if (!canDelete) {
				menu.removeItem(R.id.menu_context_remove);
			}
			
			
			
			/*
			 * Check if the post is liked by the user
			 */
			if (post.isUserLikes()) {
				// The like item is reused as unlike by changing its title.
				menu.findItem(R.id.menu_context_like).setTitle(
						R.string.act_comment_unlike);
			}
			
			/*
			 * Check if the post is saved by the user
			 */
			if (post.isSaved()) {
				// Exactly one of save and unsave remains, depending on the post's saved state.
				menu.removeItem(R.id.menu_context_save_post);
			} else {
				menu.removeItem(R.id.menu_context_unsave_post);
			}
			
			/*
			 * Check id the user can like the post
			 */
			if (!post.canBeLiked()) {
				menu.removeItem(R.id.menu_context_like);
			}
		}

		// The superclass runs after pruning, with the menu already built.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Time stamps need a good connection; this is checked again on every resume.
		showTimeStamps = AppHelper.isGoodNetworkConnected(getAppContext());
	}

	public final void clearPosts() {
		// items is null before onCreate, hence the guard.
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public void loadData(boolean isReload) {
		// Clearing every cursor starts from the newest page, and with nextCursor null onPageLoaded
		// replaces the list instead of appending.
		nextCursor = null;
		lastLoadedCursor = null;
		pendingCursor = null;
		loadPosts(isReload);
	}

	public void refresh() {
		loadData(true);
	}

	@Override
	protected final void addHeaderAndFooter(final ListView list,
			LayoutInflater inflater) {

		// The footer is INVISIBLE, so it keeps its space, and it is added as not selectable with
		// null data; loadMore and showProgress make it visible.
		ViewGroup loading = (ViewGroup) inflater.inflate(R.layout.loading, null);
		loadingLayout = (ViewGroup) loading.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.INVISIBLE);
		list.addFooterView(loading, null, false);
	}

	protected void addPosts(List<Post> newPosts) {

		// With the zipper shown, zipped posts stay in the list; otherwise they are dropped. In
		// both cases ids in hiddenPostIds are skipped.
		if (preferences
				.getBoolean("pref_zip_it_show_zipper",
						true)) {
			for (Post post : newPosts) {
				if (!hiddenPostIds.containsKey(post.getId())) {
					items.add(post);
				}
			}
		} else {
			for (Post post : newPosts) {
				if (!post.matchesItem(zippedItems)
						&& !hiddenPostIds.containsKey(post.getId())) {
					items.add(post);
				}
			}
		}

		// After sorting, nextCursor comes from the last post's time divided by 1000, minus one:
		// 1700000000500 gives "1699999999". An empty list leaves nextCursor unchanged.
		if (!items.isEmpty()) {
			Collections.sort(items, Post.defaultOrder());
			nextCursor = Long.toString((items.get(items.size() - 1).getTime() / 1000) - 1);
		}
	}

	/**
	 * Linear search by id; returns -1 when no post matches.
	 */
	protected final int indexOfPost(String id) {
		for (int i = 0, z = this.items.size(); i < z; i++) {
			if (this.items.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	protected final boolean isNewsFeed() {
		return filter == null || "nf".equals(filter.getId());
	}

	/**
	 * The footer makes the list adapter a HeaderViewListAdapter, which is unwrapped to reach the
	 * FPlusListAdapter; any exception while doing so is ignored.
	 */
	protected final void notifyAdapterChanged() {
		try {
			((FPlusListFragment.FPlusListAdapter) (((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter())).notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Subclasses may override this; returning false here lets onPageLoaded's expiry check trigger
	 * a reload.
	 */
	protected boolean shouldLoadNextPage() {
		return false;
	}

	@Override
	protected final void createAdapter() {
		showTimeStamps = AppHelper.isGoodNetworkConnected(getAppContext());
		// Time-stamp state is computed before the adapter is built.
		super.setAdapter(new StreamListItemAdapter(this));
	}

	final void onPageLoaded(final StreamPage page) {
		// Null pages are ignored, and isLoadingMore is cleared in every case.
		if (page != null && (isAdded() || hasLoadedPage)) {
			// A first page (nextCursor null) or a saved-posts page replaces the list; any other
			// page is appended.
			if (nextCursor == null || page.isSavedPostsStream()) {
				items.clear();
			}

			// Marks the committed cursor as delivered, which lets loadMore fetch again.
			lastLoadedCursor = pendingCursor;
			// Rebuilt from the posts now listed, so that addPosts skips those ids on overlapping
			// pages.
			hiddenPostIds.clear();
			for (Post p : items) {
				hiddenPostIds.put(p.getId(), null);
			}

			if (!page.isEmpty()) {
				addPosts(page.getPosts());
				notifyAdapterChanged();
				hasLoadedPage = true;

				/*
				 * If this page isn't the last page, and we can't be told to
				 * load the next page, and we've got some data and its expired,
				 * lets reload!
				 */
				if (!page.isLastPage() && !page.isRefreshFromFb()
						&& !shouldLoadNextPage()
						&& !items.isEmpty()
						&& AppHelper.isExpired(items.get(0).getDate()
								.getTime(), 30 * DateUtils.MINUTE_IN_MILLIS)) {
					// A newest post 45 minutes old passes the 30-minute check and restarts loading
					// from the newest page.
					loadData(true);
				}

			} else {
				notifyAdapterChanged();
			}
			if (loadingLayout != null) {
				// The footer is hidden for empty and non-empty pages alike.
				loadingLayout.setVisibility(View.INVISIBLE);
			}
		}

		isLoadingMore = false;
	}

	final void removePost(String id) {
		// Does nothing when detached; only the first post with the id is removed.
		if (isAdded()) {
			int index = indexOfPost(id);
			if (index != -1) {
				items.remove(index);
				notifyAdapterChanged();
			}
		}
	}

	final OnPostClickListener getPostClickListener() {
		return onPostClickListener;
	}

	/** Clicking the empty list loads it again */
	final void onEmptyViewClick() {
		refresh();
	}

	/** Shows the loading row until the page has loaded */
	private void showProgress() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	final void commitCursor() {
		// From here until onPageLoaded moves it into lastLoadedCursor, loadMore fetches nothing.
		pendingCursor = nextCursor;
	}

	private void loadPosts(boolean isReload) {

		FacebookRequestService service = getService();
		if (service != null) {
			// Zipped items are refreshed before each request, so addPosts filters against current
			// data.
			loadZippedItems(service);

			// Progress is shown here only for the first page; loadMore shows the footer itself for
			// later pages.
			if (nextCursor == null) {
				showProgress();
			}

			// Order of choice: user wall, then saved posts (sent without a cursor), then the news
			// feed or a filter. A filter with isTapForFilters requests nothing, and nothing is
			// requested while there is no service.
			if (userId != null) {
				service.loadStreamPage(isReload, userId, nextCursor,
						new StreamListLoadCallback(this));
			} else if (filter != null && filter.isSavedPosts()) {
				// Saved Posts stream
				service.loadHomeStream(new StreamListLoadCallback(this));
			} else if (filter == null || !filter.isTapForFilters()) {
				// Load a stream for my feed or a filter
				service.loadStream(isReload, null, nextCursor, filter,
						new StreamListLoadCallback(this));
			}

		}
	}

	protected final void loadZippedItems(FacebookRequestService service) {
		// Clearing first means entries no longer returned by the service disappear; a null result
		// leaves the map empty.
		zippedItems.clear();
		HashMap<String, ZippedItem> items = service.getZippedItemMapByIds(
				new int[] { 1, 0 });
		if (items != null) {
			zippedItems.putAll(items);
		}
	}

	/**
	 * Returns the service's result, or false when the post or service is null; callers reload
	 * zipped items only on true.
	 */
	private boolean handleFilterAction(Post post, int filterType) {
		if (post != null) {
			FacebookRequestService service = getService();

			if (service != null) {
				return service.setPostFlag(post, filterType);
			}
		}
		return false;
	}

	/**
	 * Asynchronous; PostLikeTask gets the post and true to mark a like.
	 */
	private void likePost(Post post) {
		PostLikeTask callback = new PostLikeTask(this, post,true);
		getService().setFlagAsync(
				post.getId(), true, callback);		
	}

	final void reloadZippedItems() {
		// A listening host handles the change itself; otherwise the fragment reloads its own
		// zipped map and redraws.
		if (onFilteredPostListener != null) {
			onFilteredPostListener.onFilteredPostsChanged();
		} else {
			loadZippedItems(getService());
			notifyAdapterChanged();
		}
	}

	
	/**
	 * Asynchronous; PostLikeTask gets the post and false to mark an unlike.
	 */
	private void unlikePost(Post post) {
		PostLikeTask callback = new PostLikeTask(this, post,false);
		getService().setFlagAsync(
				post.getId(), false, callback);		
	}
	
	
	private void showLikes(Post post) {
		if (post != null) {
			// Lists the keys of the likes map, and the listener gets the same array, so a tapped
			// index maps back to its key.
			CharSequence[] items = post.getLikes().keySet().toArray(
					new CharSequence[0]);
            
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.dialog_likes_title));
			builder.setItems(items, new StreamListFragmentLikerProfileClickListener(this, post, items));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	

	@Override
	public void onClick(View v) {
		// Each clickable row view carries its Post as its tag, and the view id picks the action.
		final Post post = (Post) v.getTag();

		switch (v.getId()) {
		case R.id.profilePic: {

			startActivity(IntentFactory.profileIntent(
					post.getSenderOrRecipientId(), false));
		}
			break;
		case R.id.link_layout:
		case R.id.linkPic: {
			// Opens the post's media link; any failure while building or starting the intent shows
			// a toast.
			try {
				Intent intent = PostFragment.intentForUrl(
						getActivity(), post.getMedia()
								.getLinkUrl(),
						post.getType());
				getActivity().startActivity(intent);
			} catch (Exception e) {
				AppHelper.showToast(getActivity(),
						getString(R.string.toast_err_no_activity), false);
			}
		}
			break;
		case R.id.comment_or_like_picture:
		case R.id.comment_or_like: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setIcon(R.drawable.icon);
			builder.setTitle(post.getMessage());
			// The dialog's items and listener depend on whether the user already likes the post.
			if (post.isUserLikes()) {
				builder.setItems(R.array.comment_or_unlike_dialog,
						new StreamListFragment$7(this, post));
			} else {
				builder.setItems(R.array.comment_or_like_dialog,
						new StreamListFragmentCommentOrLikeClickListener(this, post));
			}

			final AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
		case R.id.comments_and_likes_count_text:
		case R.id.likes_count_text:
			HashMap<String, String> map = post.getLikes();
			// Likes are fetched when none are cached or the cached count differs from
			// getNumberLikes (for example 3 cached against 5 reported), and PostDetailsTask gets
			// the result; otherwise the cached list is shown.
			if (map == null || map.entrySet().size() != post.getNumberLikes()) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Retrieving Likes");
				progressDialog.show();
				getService().loadStringMap(
						post.getId(),
						new PostDetailsTask(this, post));
			} else {
				showLikes(post);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void a(int position, View scrollbar) {
		// The footer was added with null data, so it yields null here and is skipped.
		Post post = (Post) getListView().getItemAtPosition(position);

		if (post != null) {
			TextView scrollBarText = (TextView) scrollbar;
			scrollBarText.setText(AppHelper.getRelativeTimeString(getAppContext(),
					 post.getDate()));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long press opens the same context menu as a row and consumes the event.
		getActivity().openContextMenu(v);
		return true;
	}

	public final void scrollOnKey(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys move the selection one row from the first visible row; there is no move
			// up at the top, and no move down when the first visible row is the last one.
			int indexUp = getListView().getFirstVisiblePosition();
			if (indexUp != 0) {
				getListView().setSelection(indexUp - 1);
				getListView().clearFocus();
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			int indexDown = getListView().getFirstVisiblePosition();
			if (indexDown != getListView().getCount() - 1) {
				getListView().setSelection(indexDown + 1);
				getListView().clearFocus();
			}
			break;
		}
	}
	
	private void savePost(Post post, boolean save){
		FacebookRequestService service = getService();
		if (service != null) {
			// Passes whether a wall is shown (userId set). The toast and listener run only when a
			// service exists.
			service.updatePost(post, save, userId != null);
			String message;
			if(save){
				message = getString(R.string.saved_post_message);
			}else{
				message = getString(R.string.unsaved_post_message);
			}
			AppHelper.showToast(getActivity(), message, false);
			if(onSavedPostListener != null){
				onSavedPostListener.onPostSaved();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onActivityCreated.
		outState.putString("uid", userId);
		outState.putSerializable("filter", filter);
	}

	private void onPostClicked(Post post) {
		// Zipped posts open the zipped-items screen unless pref_zip_it_launch_behavior is
		// "show_post", the default. Otherwise the host listener handles the click, or the post id
		// goes to openUrl when there is no listener.
		boolean viewPost = preferences
				.getString("pref_zip_it_launch_behavior",
						"show_post").equals("show_post");
		if (post.matchesItem(zippedItems) && !viewPost) {
			startActivity(IntentFactory.zippedItemsIntent(0));
		} else if (onPostClickListener != null) {
			onPostClickListener.onPostClicked(post);
		} else {
			openUrl(post.getId());
		}
	}
}
