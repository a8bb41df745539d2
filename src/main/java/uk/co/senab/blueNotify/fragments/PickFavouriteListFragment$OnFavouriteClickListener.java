/*
 * Callback through which the picked favourite is handed to the hosting activity.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Favourite;

public abstract interface PickFavouriteListFragment$OnFavouriteClickListener {
	public abstract void onFavouriteClick(Favourite paramFavourite);
}
