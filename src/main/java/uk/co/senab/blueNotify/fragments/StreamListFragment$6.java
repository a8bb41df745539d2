/*
 * Positive button of the filter dialog, labelled with the sender's name. It sets filter type 1 on
 * the kept post, refreshes zipped items only if that succeeds, then dismisses.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class StreamListFragment$6 implements DialogInterface.OnClickListener {
	final StreamListFragment fragment;
	final Post post;

	StreamListFragment$6(StreamListFragment f, Post p) {
		fragment = f;
		post = p;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (StreamListFragment.handleFilterAction(fragment, post, 1)) {
			fragment.reloadZippedItems();
		}
		dialog.dismiss();
	}
}
