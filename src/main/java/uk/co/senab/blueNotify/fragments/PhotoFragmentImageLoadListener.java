/*
 * Ties one pager page's image view to its ProgressBar and, in a(AsyncImageView), also turns zoom
 * back on and redraws the fragment's tags when they are showing.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.widget.ProgressBar;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.views.TouchWebImageView;

/**
 * Shows the page's ProgressBar while its image loads, and hides it again once loading ends or fails.
 **/
final class PhotoFragmentImageLoadListener implements greendroid.widget.a_2 {

	final PhotoFragment.ImageAdapter adapter;

	final ProgressBar progressBar;

	PhotoFragmentImageLoadListener(PhotoFragment.ImageAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void a(AsyncImageView view) {
		progressBar.setVisibility(View.GONE);

		((TouchWebImageView) view).setZoomable(true);

		if (adapter.fragment.tagsVisible) {
			// Redraws the tags without reloading them, using the tags the current photo already
			// holds.
			PhotoFragment.showTags(adapter.fragment, false);
		}
	}

	@Override
	public final void b() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void a() {
		progressBar.setVisibility(View.VISIBLE);
	}
}
