/*
 * Callback that receives the picked friends' ids and names as comma-separated strings.
 */
package uk.co.senab.blueNotify.fragments;

public abstract interface PickFriendsGridFragment$FPlusPickFriendsListener {
	public abstract void onFriendsPicked(String paramString1, String paramString2);
}
