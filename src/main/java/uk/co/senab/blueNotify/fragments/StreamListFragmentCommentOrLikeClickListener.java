/*
 * Handles the two-item dialog shown for a stream post: the first choice opens the post through the
 * fragment's post click listener, and the second likes it.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class StreamListFragmentCommentOrLikeClickListener
  implements DialogInterface.OnClickListener
{
  final StreamListFragment fragment;
  final Post post;

  StreamListFragmentCommentOrLikeClickListener(StreamListFragment paramStreamListFragment, Post paramPost)
  {
    this.fragment = paramStreamListFragment;
    this.post = paramPost;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Any other index is ignored, and so is the first choice when the fragment has no post click
    // listener.
    switch (paramInt)
    {
    case 0:
      if (this.fragment.getPostClickListener() != null)
        this.fragment.getPostClickListener().onPostClicked(this.post);
      break;
    case 1:
      StreamListFragment.likePost(this.fragment, this.post);
      break;
    default:
      break;
    }
  }
}
