/*
 * Lists search results for a query beneath a spinner that chooses the search type. Clicked results
 * go to the host activity, but only if it implements OnSearchResultClickListener. setQuery or a
 * spinner change clears items and calls loadData, which resets paging when asked and starts a
 * SearchLoadTask with TRUE. Reaching the last visible item starts a SearchLoadTask with FALSE to
 * fetch more.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.Serializable;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.SearchResult;

public class SearchListFragment extends FPlusListFragment {

	public interface OnSearchResultClickListener {

		public abstract void onSearchResultClick( SearchResult searchresult );
	}

	private com.commonsware.cwac.merge.MergeAdapter adapter;
	private OnSearchResultClickListener listener;
	/**
	 * page and lastLoadedPage are reset to 0 on a fresh load; the scroll listener compares them to
	 * decide whether to fetch more.
	 */
	int page = 0;
	String query;
	int lastLoadedPage = 0;
	int searchTypeIndex = 0;

	public SearchListFragment() {
	}

	private void notifyResultClicked( SearchResult searchResult ) {
		if (listener != null) {
			listener.onSearchResultClick(searchResult);
		}
	}

	@Override
	public final void onItemSelected( Serializable serializable ) {
		SearchResult searchResult = (SearchResult) serializable;
		notifyResultClicked(searchResult);
	}

	@Override
	protected final void createAdapter() {
		adapter = new com.commonsware.cwac.merge.MergeAdapter();
		Spinner spinner = new Spinner(getActivity());
		ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.search_type));
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public final void onItemSelected( AdapterView parent, View view, int position, long id ) {
				// Changing the search type drops current results and restarts from the first page.
				searchTypeIndex = position;
				items.clear();
				notifyAdapterChanged();
				loadData(true);
			}

			@Override
			public final void onNothingSelected( AdapterView parent ) {
			}
		});
		// The spinner is the first row of the merged adapter, ahead of the result rows.
		adapter.addView(spinner, true);
		adapter.addAdapter(new SearchListAdapter(this));
		super.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated( Bundle bundle ) {
		super.onActivityCreated(bundle);
		setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.b() {

			@Override
			public final void a() {
				// Fetches only while no page is known yet or the page differs from the last loaded
				// one, e.g. page 2 with lastLoadedPage 2 fetches nothing.
				if (page == 0 || lastLoadedPage != page) {
					Boolean aboolean[] = new Boolean[] { Boolean.FALSE };
					new SearchLoadTask(SearchListFragment.this, getActivity()).execute(aboolean);
				}
			}

		});
	}

	@Override
	public void onAttach( SupportActivity activity ) {
		super.onAttach(activity);
		try {
			listener = (OnSearchResultClickListener) activity;
		} catch (ClassCastException e) {
			// The host activity does not listen for result clicks
		}
	}

	final void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public final void setQuery( String s ) {
		query = s;
		setHeaderTitle(s);
		// Old results are cleared at once so they don't show under the new query's header.
		if (items != null && !items.isEmpty()) {
			items.clear();
			notifyAdapterChanged();
		}
		// Before the list view exists the query is only stored; no load starts here.
		if (getListView() != null) {
			loadData(true);
		}
	}

	@Override
	public final void loadData( boolean flag ) {
		// With no query set, nothing is loaded.
		if (query != null) {
			if (flag) {
				page = 0;
				lastLoadedPage = 0;
			}
			Boolean aboolean[] = new Boolean[] { Boolean.TRUE };
			(new SearchLoadTask(this, getActivity())).execute(aboolean);
		}
	}


}
