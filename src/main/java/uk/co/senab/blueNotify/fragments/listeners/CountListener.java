/*
 * Receives new comment or like totals for a post by id.
 */
package uk.co.senab.blueNotify.fragments.listeners;

public interface CountListener {

  public void onCommentCountChanged(String postId, int count);

  public void onLikeCountChanged(String postId, int count);

}
