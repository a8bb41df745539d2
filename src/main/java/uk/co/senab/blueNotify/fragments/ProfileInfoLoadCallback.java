/*
 * Fills the profile info fragment's views with the loaded graph object, skipping the update when
 * the fragment is gone or the result is null.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.IGraphObject;

final class ProfileInfoLoadCallback extends FragmentAsyncTask {

	@Override
	protected final void onResult2(Object result) {
		final IGraphObject data = (IGraphObject) result;
		final ProfileInfoFragment fragment = (ProfileInfoFragment) getFragment();

		if (fragment != null && data != null) {
			fragment.populateViews(data);
		}
	}

	public ProfileInfoLoadCallback(ProfileInfoFragment fragment) {
		super(fragment);
	}
}
