/*
 * Click handler that keeps a profile URL and, when clicked, starts the intent
 * IntentFactory.profileIntent builds for that URL (second argument false) from the fragment's host
 * activity.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

import uk.co.senab.blueNotify.IntentFactory;

final class ProfileInfoFragmentHostProfileClickListener implements View.OnClickListener {
	final ProfileInfoFragment fragment;
	final String url;

	ProfileInfoFragmentHostProfileClickListener(ProfileInfoFragment fragment, String s) {
		this.fragment = fragment;
		url = s;
	}

	@Override
	public final void onClick(View v) {
		fragment.getActivity().startActivity(
				IntentFactory.profileIntent(url, false));
	}
}
