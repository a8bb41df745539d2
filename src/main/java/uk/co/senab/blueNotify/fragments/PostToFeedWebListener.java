/*
 * Watches WebView URLs for the app's redirect prefix and closes the posting fragment when that
 * prefix appears or when the listener finishes. A success toast is shown only when the redirect
 * carries a post_id.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.FragmentUrlListener;
import uk.co.senab.blueNotify.R;

final class PostToFeedWebListener extends FragmentUrlListener {

	public PostToFeedWebListener(PostToFeedFragment fragment) {
		super(fragment);
	}

	@Override
	protected final boolean isTargetUrl(String url) {
		return url != null && url.startsWith("http://app.example/redirect/");
	}

	@Override
	protected final void onFragmentUrlMatched(DialogFragment dialog, String url) {
		final PostToFeedFragment fragment = (PostToFeedFragment) dialog;
		final Activity activity = fragment.getActivity();

		// A redirect without post_id still closes the fragment but shows no toast.
		if (activity != null && url != null && url.contains("post_id")) {
			AppHelper.showToast(activity, fragment.getString(R.string.facebook_post_successful), true);
		}

		if (fragment.getShowsDialog()) {
			try {
				fragment.dismiss();
			} catch (IllegalStateException e) {}
		} else if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public final void onFinish() {
		super.onFinish();

		// getFragment can be null here, and then nothing is closed; otherwise a dialog is
		// dismissed and an embedded fragment finishes its activity.
		final PostToFeedFragment fragment = (PostToFeedFragment) getFragment();
		if (fragment != null) {
			if (fragment.getShowsDialog()) {
				try {
					fragment.dismiss();
				} catch (IllegalStateException e) {}
			} else {
				final Activity activity = fragment.getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		}
	}
}
