package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.SearchResult;

public interface SearchListFragment$OnSearchResultClickListener {

	public abstract void onSearchResultClick( SearchResult searchresult );


}
