/*
 * Runs searches from ACTION_SEARCH intents in a SearchListFragment in the first pane. A clicked
 * result opens a separate profile screen or, in a landscape dual-pane layout, a
 * ProfileInfoFragment in the second pane. A query that arrives before the list fragment exists is
 * held in pendingQuery and applied once setupContent has set the content view.
 */
package uk.co.senab.blueNotify.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.ProfileInfoFragment;
import uk.co.senab.blueNotify.fragments.SearchListFragment;
import uk.co.senab.blueNotify.fragments.SearchListFragment.OnSearchResultClickListener;
import uk.co.senab.blueNotify.model.SearchResult;

public class SearchActivity extends FPlusActivity implements OnSearchResultClickListener {

	/**
	 * Query waiting for the list fragment; it is cleared once delivered.
	 */
	private String pendingQuery;

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account2) {
		setContentView(R.layout.activity_search);

		if (pendingQuery != null) {
			SearchListFragment frag = (SearchListFragment) getFirstPaneFragment();
			frag.setQuery(pendingQuery);
			pendingQuery = null;
		}
	}

	@Override
	protected final Fragment createFragment() {
		return new SearchListFragment();
	}

	@Override
	protected final int getTabIndex() {
		return -1;
	}

	@Override
	protected final void applyPaneVisibility(Configuration newConfig) {
		// The details pane is visible only in landscape; layouts without second_pane are left
		// untouched.
		final ViewGroup detailsPanel = (ViewGroup) findViewById(R.id.second_pane);

		if (null != detailsPanel) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				detailsPanel.setVisibility(View.VISIBLE);
			} else {
				detailsPanel.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected final void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			if (query != null) {
				SearchListFragment frag = (SearchListFragment) getFirstPaneFragment();
				if (frag != null) {
					frag.setQuery(query);
				} else {
					pendingQuery = query;
				}
			}
		}
	}

	@Override
	public final void onSearchResultClick(SearchResult searchResult) {
		// In portrait or single-pane mode a separate profile screen opens for the result's id. In
		// landscape dual-pane mode the second-pane ProfileInfoFragment is reused, or created if
		// absent, and shown the result.
		if (isSinglePaneMode() || AppHelper.getOrientation(this) != Configuration.ORIENTATION_LANDSCAPE) {
			startActivity(IntentFactory.profileIntent(searchResult.getId(), false));
		} else {
			// Show the profile in the second pane
			ProfileInfoFragment frag = (ProfileInfoFragment) this.getSupportFragmentManager().findFragmentById(R.id.second_pane);
			if (frag == null) {
				frag = new ProfileInfoFragment();
				replaceFragment(R.id.second_pane, frag, false);
			}

			frag.setGraphObject(searchResult);
		}
	}

}
