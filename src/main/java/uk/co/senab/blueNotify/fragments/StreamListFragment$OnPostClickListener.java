package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Post;

public abstract interface StreamListFragment$OnPostClickListener
{
  public abstract void onPostClicked(Post paramPost);
}
