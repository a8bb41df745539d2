/*
 * Renders each mutual friend as a list row with the friend's picture and name. Recycled rows are
 * reused when they hold the icon view, and each image view is registered with the owning fragment.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.MutualFriend;

final class MutualFriendsAdapter extends FPlusListFragment.FPlusListAdapter {

  final MutualFriendsListFragment fragment;

  private MutualFriendsAdapter(MutualFriendsListFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  /**
   * The byte parameter is ignored; this constructor only forwards to the private one.
   */
  MutualFriendsAdapter(MutualFriendsListFragment fragment, byte unused) {
    this(fragment);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    AsyncImageView viewHolder = null;
    if (convertView != null) {
      view = convertView;
      viewHolder = (AsyncImageView) view.findViewById(R.id.left_icon);
    }
    // A missing or unsuitable recycled view gets a freshly inflated row, and the row is null when
    // no inflater exists.
    if (view == null || viewHolder == null) {
      if (getInflater() == null) {
        return null;
      } else {
        view = getInflater().inflate(R.layout.normal_list_item, null);
        viewHolder = (AsyncImageView) view.findViewById(R.id.left_icon);
      }
    }

    final MutualFriend friend = (MutualFriend) getListItem(position);
    final String pictureUrl = AppHelper.buildPictureUrl(false, friend.getId(), 1);
    fragment.trackImageView(viewHolder);
    // When buildPictureUrl returns null, setUrl is skipped and a recycled image view keeps its
    // previous URL.
    if (pictureUrl != null) {
      viewHolder.setUrl(pictureUrl);
    }

    ((TextView) view.findViewById(R.id.topLine)).setText(friend.getName());
    ((TextView) view.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

    return view;
  }

}
