/*
 * Adapter for the favourite picker list. Each row reuses or inflates the normal list item, loads
 * the favourite's picture into its left icon, puts the name on the top line and hides the bottom
 * line.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Favourite;

final class PickFavouriteListFragment$1 extends FPlusListFragment.FPlusListAdapter {

	final String baseUrl;
	final PickFavouriteListFragment fragment;

	PickFavouriteListFragment$1(PickFavouriteListFragment fragment) {
		fragment.super();
		this.fragment = fragment;
		// The key from getCacheKey is read once here and then passed as the second argument to
		// every setUrl call in getView.
		this.baseUrl = getCacheKey();
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		AsyncImageView icon = null;
		View normalItem = null;
		// A recycled view is reused only when it has a left_icon child; otherwise a new row is
		// inflated below.
		if (paramView != null) {
			if ((icon = (AsyncImageView) paramView.findViewById(R.id.left_icon)) != null)
				normalItem = paramView;
		}
		if (normalItem == null) {
			// When there is nothing to reuse and no inflater, null is returned instead of a row.
			if (getInflater() == null)
				return normalItem;
			normalItem = getInflater().inflate(R.layout.normal_list_item, null);
			icon = (AsyncImageView) normalItem.findViewById(R.id.left_icon);
		}
		Favourite favourite = (Favourite) getItem(paramInt);
		String url = AppHelper.buildPictureUrl(true, favourite.getId(), 1);
		fragment.trackImageView(icon);
		// When buildPictureUrl returns null, setUrl is skipped and the icon keeps whatever it
		// showed before.
		if (url != null)
			icon.setUrl(url, baseUrl, false);
		((TextView) normalItem.findViewById(R.id.topLine)).setText(favourite.getName());
		((TextView) normalItem.findViewById(R.id.bottomLine)).setVisibility(8);
		return normalItem;
	}
}
