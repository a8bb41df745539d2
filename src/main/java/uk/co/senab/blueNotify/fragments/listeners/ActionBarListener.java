/*
 * Callback for when the action bar is shown or hidden.
 */
package uk.co.senab.blueNotify.fragments.listeners;

public interface ActionBarListener {
  public void onActionBarVisibilityChanged(boolean visible);
}
