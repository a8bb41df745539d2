package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class StreamListFragmentClosure8
  implements DialogInterface.OnClickListener
{
  final StreamListFragment fragment;
  final Post post;

  StreamListFragmentClosure8(StreamListFragment paramStreamListFragment, Post paramPost)
  {
    this.fragment = paramStreamListFragment;
    this.post = paramPost;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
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
