/*
 * Builds each search result row from the normal list item layout. The result's picture goes into
 * the left icon, which is registered with the fragment, the name goes into the top line, and the
 * bottom line is hidden.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.SearchResult;

final class SearchListAdapter extends FPlusListFragment.FPlusListAdapter {
	final SearchListFragment fragment;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		AsyncImageView imageView = null;

		// A recycled view is reused only if it has the left icon; any other view is replaced by a
		// freshly inflated one.
		if (convertView != null) {
			imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
			if(imageView != null) {
				view = convertView;
			}
		}

		if (view == null) {
			// Without an inflater, null is returned as the row.
			if (getInflater() == null) return view;
			view = getInflater().inflate(R.layout.normal_list_item, null);
			imageView = (AsyncImageView) view.findViewById(R.id.left_icon);
		}
		
		final SearchResult result = (SearchResult) getListItem(position);

		// Set Icon
		final String icon = AppHelper.buildPictureUrl(false, result.getId(), 1);
		// The image view is handed to the fragment before its URL is set; when buildPictureUrl
		// gives null, the view keeps whatever picture it had.
		fragment.trackImageView(imageView);
		if (icon != null) {
			imageView.setUrl(icon);
		}

		// Set top text
		final TextView topLine = (TextView) view.findViewById(R.id.topLine);
		topLine.setText(result.getName());

		// Hide bottom line
		((TextView) view.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

		return view;
	}

	SearchListAdapter(SearchListFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

}
