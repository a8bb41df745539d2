package uk.co.senab.blueNotify.fragments;

public abstract interface StreamListFragment$OnFilteredPostListener
{
  public abstract void onFilteredPostsChanged();
}
