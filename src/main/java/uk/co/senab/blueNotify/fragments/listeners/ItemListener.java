/*
 * Generic callback that receives one item of type E.
 */
package uk.co.senab.blueNotify.fragments.listeners;

public interface ItemListener<E> {

  public void onItem(E data);
}
