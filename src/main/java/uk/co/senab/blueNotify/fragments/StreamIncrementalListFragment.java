/*
 * Keeps a stream list current by polling for newer posts while holding the reader's place.
 * onResume schedules refreshTask, which reloads and reschedules itself only while the list is near
 * the top; onPause cancels it and, for the news feed, saves the first visible post id. loadData
 * does a full load when the list is empty, otherwise it asks for posts newer than the first item,
 * and the loading flag blocks overlapping requests until onStreamPageLoaded clears it.
 */
package uk.co.senab.blueNotify.fragments;

import android.widget.ListView;

import java.util.List;

import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.StreamPage;

public class StreamIncrementalListFragment extends StreamListFragment {

	static long refreshInterval = 60 * 1000;
	private boolean loading = false;

	/*
	 * Listeners / Callbacks
	 */

	final Runnable refreshTask = new Runnable() {

		@Override
		public final void run() {
			// Past the fifth row the task does not repost itself, so polling stops until the next
			// onResume.
			if (getListView().getFirstVisiblePosition() < 5) {
				handler.removeCallbacks(this);
				loadData(true);
				handler.postDelayed(this, refreshInterval);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		handler.removeCallbacks(refreshTask);

		if (isNewsFeed()) {
			String firstVisiblePostId = getFirstVisiblePostId();
			if (firstVisiblePostId != null) {
				preferences.edit().putString("pref_stream_last_post_id", firstVisiblePostId).commit();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		handler.postDelayed(refreshTask, refreshInterval);
	}

	@Override
	public final void loadData(boolean clean) {
		if (items.isEmpty()) {
			super.loadData(clean);
		} else if (!loading) {
			loadZippedItems(getService());

			// The since value is the first item's time divided by 1000, plus one: a time of 1500
			// gives "2".
			getService().loadStream(true,
					!items.isEmpty() ? Long.toString((items.get(0).getTime() / 1000) + 1) : null, null, filter,
					new StreamPageLoadCallback(this));

			loading = true;
		}
	}

	@Override
	public final void refresh() {
		// Goes straight to the full load, skipping the loading guard.
		super.loadData(true);
	}

	final void onStreamPageLoaded(StreamPage streamPage) {
		loading = false;

		if (streamPage == null || streamPage.isEmpty()) {
			notifyAdapterChanged();
		} else {
			// Taken before adding, because new posts shift positions.
			String firstVisiblePostId = getFirstVisiblePostId();
			super.addPosts(streamPage.getPosts());
			notifyAdapterChanged();
			if (isNewsFeed() && firstVisiblePostId != null) {
				scrollToPost(firstVisiblePostId);
			}
		}
	}

	@Override
	protected final void addPosts(List<Post> posts) {
		super.addPosts(posts);
	}

	@Override
	protected final boolean shouldLoadNextPage() {
		if (isNewsFeed()) {
			final String lastPostId = preferences.getString("pref_stream_last_post_id", null);

			if (lastPostId != null) {
				scrollToPost(lastPostId);
			}
		}

		StreamListFragment.loadMore(this);

		return true;
	}

	private String getFirstVisiblePostId() {
		String id = null;

		if (!items.isEmpty() && isVisible()) {
			final ListView listView = getListView();

			if (listView != null) {
				int firstVisible = listView.getFirstVisiblePosition();
				final int headerPadding = listView.getHeaderViewsCount();
				// Header rows are not posts, so the index is clamped to the first item row.
				if (firstVisible < headerPadding) {
					firstVisible = headerPadding;
				}

				final Post visiblePost = (Post) listView.getItemAtPosition(firstVisible);

				if (visiblePost != null) {
					id = visiblePost.getId();
				}
			}
		}

		return id;
	}

	private void scrollToPost(final String postId) {
		final int position = indexOfPost(postId);
		if (position != -1 && getView() != null) {
			final ListView view = getListView();
			// Deferred so the selection runs after the list handles the adapter change.
			view.post(new Runnable() {

				@Override
				public void run() {
					view.setSelection(view.getHeaderViewsCount() + position);
				}
			});
		}
	}

}
