/*
 * Shows search results for the query from an ACTION_SEARCH intent and opens a profile when a
 * result is tapped. A scroll listener starts another SearchLoadTask when the last non-footer row
 * comes into view, and refresh resets the paging counters and starts a load.
 */
package uk.co.senab.blueNotify.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.model.SearchResult;

public class SearchListActivity extends FPlusListActivity<SearchResult> {

	String query;

	int totalCount = 0;
	int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getListView().setOnScrollListener(new OnScrollListener() {

			// Starts at -1 so the first qualifying scroll always differs; after that, a load
			// starts only once per distinct first visible position.
			private int lastFirstVisibleItem = -1;

			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Do nothing
			}

			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {

				if (totalItemCount > getListView().getHeaderViewsCount()) {
					// Nothing happens while the top two rows show. Otherwise the end is reached
					// when first plus visible equals total minus footers: with 22 rows, 1 footer,
					// first 16 and 5 visible, 16+5 equals 21.
					if (firstVisibleItem <= 1) {
					} else if (visibleItemCount < totalItemCount
							&& (firstVisibleItem + visibleItemCount) == (totalItemCount - getListView().getFooterViewsCount())
							&& firstVisibleItem != lastFirstVisibleItem) {
						// it is last item
						lastFirstVisibleItem = firstVisibleItem;

						AppHelper.logWithTime("- addMoreData");
						// Another page is requested unless totalCount is non-zero and currentPage
						// has reached it.
						if (totalCount == 0 || currentPage != totalCount) {
							new SearchLoadTask(SearchListActivity.this, SearchListActivity.this).execute(false);
						}
					}
				}

			}
		});

		// Grab the query, and set the title
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			setTitle(query);
		}

		cancelRefresh();
	}

	@Override
	protected final void onListItemClick(ListView l, int position) {
		AppHelper.logWithTime("OnClick");
		SearchResult result = (SearchResult) l.getItemAtPosition(position);

		if (result != null) {
			Intent i = IntentFactory.profileIntent(result.getId());

			startActivity(i);
		}
	}

	@Override
	protected final void refresh(boolean clearData) {

		AppHelper.logWithTime("- refresh");
		// Counters reset only when clearData is set; the task is started with true either way.
		if (clearData) {
			totalCount = 0;
			currentPage = 0;
		}

		new SearchLoadTask(this, this).execute(true);
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new SearchAdapter(this));
	}
}
