/*
 * Array adapter that draws friend grid cells from the users list. It reads the activity's
 * hiResDisplay flag on every call, so it sees the current value rather than a copy.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.views.TouchWebImageView;

final class FriendListActivity$4 extends ArrayAdapter<User> {
    private FriendListActivity activity;

    FriendListActivity$4(FriendListActivity activity, Context context, List list) {
        super(context, R.layout.friend_grid_item, list);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new cell is inflated only when no recycled one is passed in.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(R.layout.friend_grid_item, null);
        } else {
            view = convertView;
        }

        User item = getItem(position);

        TouchWebImageView icon = (TouchWebImageView) view.findViewById(R.id.icon);

        // The picture size code is 1 on hi-res displays and 3 otherwise. A null entry leaves the
        // cell's picture and name unchanged.
        if (item != null) {
            icon.setUrl(AppHelper.buildPictureUrl(false, item.getId(), activity.hiResDisplay ? 1 : 3));
            ((TextView) view.findViewById(R.id.friendName)).setText(item.getName());
        }
        return view;
    }
}
