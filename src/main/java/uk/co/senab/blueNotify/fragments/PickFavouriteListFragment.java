/*
 * Fragment that loads the favourites with LoadFavouritesTask, shows them through the adapter made
 * in createAdapter, and reports the tapped one. The listener comes from the hosting activity in
 * onAttach. A selection is passed to that listener, and the fragment then dismisses itself whether
 * or not a listener is set.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;

import java.io.Serializable;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Favourite;

public class PickFavouriteListFragment extends FPlusListFragment<Favourite> {

	PickFavouriteListFragment$OnFavouriteClickListener listener;

	private void selectFavourite(Favourite favourite) {
		// Reading the field once means the null check and the call use the same reference.
		PickFavouriteListFragment$OnFavouriteClickListener listenerCopy = this.listener;
		if (listenerCopy != null) {
			listenerCopy.onFavouriteClick(favourite);
		}
		dismiss();
	}

	@Override
	public final void onItemSelected(Serializable paramSerializable) {
		selectFavourite((Favourite) paramSerializable);
	}

	@Override
	public void onAttach(SupportActivity paramActivity) {
		super.onAttach(paramActivity);
		try {
			// If the activity does not implement the callback, the cast fails, the exception is
			// ignored and listener keeps its previous value.
			listener = (PickFavouriteListFragment$OnFavouriteClickListener) paramActivity;
			return;
		} catch (ClassCastException localClassCastException) {
		}
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setHeaderTitle(R.string.fave);
	}

	@Override
	public final void loadData(boolean paramBoolean) {
		LoadFavouritesTask pickFavouritesAsyncTask = new LoadFavouritesTask(this, getActivity());
		// The refresh flag is wrapped as the task's single Boolean argument.
		pickFavouritesAsyncTask.execute(new Boolean[] { Boolean.valueOf(paramBoolean) });
	}

	@Override
	protected final void createAdapter() {
		super.setAdapter(new PickFavouriteListFragment$1(this));
	}
}
