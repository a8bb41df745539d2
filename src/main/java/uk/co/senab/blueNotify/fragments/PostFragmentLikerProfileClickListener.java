/*
 * Dialog item handler for a list of likers. The chosen label is looked up in the post's likes to
 * get a user id, and that user's profile is then opened.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.model.Post;

final class PostFragmentLikerProfileClickListener implements DialogInterface.OnClickListener {

	final PostFragment fragment;
	final Post post;
	final CharSequence[] items;

	PostFragmentLikerProfileClickListener(PostFragment fragment, Post post, CharSequence[] items) {
		this.fragment = fragment;
		this.post = post;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// items must hold the same labels, in dialog order, as the keys used by getLikes(),
		// because the clicked index picks the lookup key.
		String ownerId = (String) post.getLikes().get(items[paramInt]);
		Intent intent = IntentFactory.profileIntent(ownerId, false);
		try {
			// If no activity can handle the profile intent, the exception is swallowed and the
			// click does nothing.
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException localActivityNotFoundException) {
		}
	}
}
