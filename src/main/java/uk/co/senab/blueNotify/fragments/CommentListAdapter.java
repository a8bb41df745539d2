/*
 * Adapter for a post's comment list. Each row shows the sender name, message, avatar, optional
 * like count and relative time of one Post taken from the list items. A recycled row is reused
 * only when it contains the comment avatar view; otherwise a fresh row is inflated.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;

final class CommentListAdapter extends FPlusListFragment.FPlusListAdapter {

	final PostFragment fragment;

	CommentListAdapter(PostFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	CommentListAdapter(PostFragment fragment, byte b) {
		this(fragment);
	}

	/**
	 * Always reports non-empty, so an AdapterView never treats this list as empty, even with no
	 * comments.
	 */
	public final boolean isEmpty() {
		return false;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AsyncImageView avatar = null;
		View view = null;
		// A convertView without the avatar view is not a comment row, so it is dropped and a new
		// row is inflated.
		if (convertView != null) {
			avatar = (AsyncImageView) convertView.findViewById(R.id.comment_icon);
			if (avatar != null)
				view = convertView;
		}
		if (view == null) {
			// Without an inflater no row can be built, so null is returned.
			if (this.getInflater() == null)
				return null;
			view = this.getInflater().inflate(R.layout.comment_list_item, (ViewGroup) null);
			
			avatar = (AsyncImageView) view.findViewById(R.id.comment_icon);
		}

		// An IllegalStateException from any binding step leaves the row partly filled, and it is
		// still returned.
		try {
			TextView textTopLine = (TextView) view.findViewById(R.id.topLine);
			TextView textBottomLine = (TextView) view
					.findViewById(R.id.bottomLine);

			Post comment = (Post) (this.getListItem(position));
			textTopLine.setText(comment.getSenderName(this.fragment.getActivity()));
			textBottomLine.setText(comment.getMessage());
			avatar.setUrl(AppHelper.buildPictureUrl(false,
					comment.getSenderOrRecipientId(), 3));

			TextView numLikes = (TextView) view.findViewById(R.id.num_likes);
			// The like count is hidden at zero likes, so a reused row never keeps the previous
			// comment's count on screen.
			if (comment.getNumberLikes() > 0) {
				numLikes.setText(" - " + comment.getLikesText(fragment.getAppContext()));
				numLikes.setVisibility(View.VISIBLE);
			} else {
				numLikes.setVisibility(View.GONE);
			}

			TextView textPostTime = (TextView) view
					.findViewById(R.id.post_time);
			textPostTime.setText(PostFragment.relativeTime(this.fragment.getActivity(), comment));
			textPostTime.setVisibility(View.VISIBLE);

		} catch (IllegalStateException ex) {
			// Ignored, the view is returned as it is
		}
		return view;
	}
}
