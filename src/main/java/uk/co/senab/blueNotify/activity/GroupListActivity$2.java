/*
 * Adapter for group rows. Each row shows the group's picture, its name on the top line and its
 * description on the bottom line, taken from the activity's items list.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.views.TouchWebImageView;

final class GroupListActivity$2 extends FPlusListActivity.FPlusListAdapter {
    private GroupListActivity activity;

    GroupListActivity$2(GroupListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup group) {
        // A recycled view is reused only when it contains left_icon. Otherwise found is null,
        // itemView becomes null, and a fresh normal_list_item is inflated below, with icon taken
        // from it.
        View itemView = view;
        View found = null;
        TouchWebImageView icon;
        Group groupItem;
        // Reuse the recycled view only if it has the expected layout
        if (itemView != null)
            if ((found = itemView.findViewById(R.id.left_icon)) != null) {
                icon = (TouchWebImageView) found;
            } else {
                icon = null;
                itemView = found;
            }
        else {
            itemView = null;
            icon = null;
        }
        if (itemView == null) {
            found = activity.getLayoutInflater().inflate(R.layout.normal_list_item, null);
            icon = (TouchWebImageView) found.findViewById(R.id.left_icon);
            itemView = found;
        }
        groupItem = (Group) getEntry(i);
        // The picture size code is 1 on hi-res displays and 3 otherwise. The icon is only changed
        // when a URL comes back.
        String url = AppHelper.buildPictureUrl(false, groupItem.getId(), hiResDisplay ? 1 : 3);
        if (url != null)
            icon.setUrl(url);
        ((TextView) itemView.findViewById(R.id.topLine)).setText(groupItem.getName());
        ((TextView) itemView.findViewById(R.id.bottomLine)).setText(groupItem.getDescription());
        return itemView;
    }
}
