/*
 * Opens the profile of the person picked from a post's likers dialog, turning the chosen display
 * name into a user id through the post's likes map.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.model.Post;

final class StreamListFragmentLikerProfileClickListener
  implements DialogInterface.OnClickListener
{
  final StreamListFragment fragment;
  final Post post;
  /**
   * Display names in the order the dialog shows them, so the clicked index picks one.
   */
  final CharSequence[] likerNames;

  StreamListFragmentLikerProfileClickListener(StreamListFragment paramStreamListFragment, Post paramPost, CharSequence[] paramArrayOfCharSequence)
  {
    this.fragment = paramStreamListFragment;
    this.post = paramPost;
    this.likerNames = paramArrayOfCharSequence;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The name is the lookup key into getLikes(), and the id it maps to builds the profile intent;
    // if no activity can handle that intent, the click does nothing.
    Intent localIntent = IntentFactory.profileIntent((String)this.post.getLikes().get(this.likerNames[paramInt]), false);
    try
    {
      this.fragment.startActivity(localIntent);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // no activity can show the profile; ignore
    }
  }
}
