package uk.co.senab.blueNotify.fragments;

public abstract interface StreamListFragment$OnSavedPostListener
{
  public abstract void onPostSaved();
}
