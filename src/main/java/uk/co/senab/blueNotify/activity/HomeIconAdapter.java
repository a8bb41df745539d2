/*
 * Adapts HomeIcon items for one of two hosts. For PhonesHomeActivity it builds grid tiles with an
 * icon, a title and, for one type, a badge. For HomeActivityList it builds plain draggable rows.
 * Exactly one of the two host fields is non-null, set by the constructor used, and getView picks
 * the row style from that.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.HomeIcon;

final class HomeIconAdapter extends ArrayAdapter<HomeIcon> {
	final PhonesHomeActivity activity;
	// The icon editor's list, when this adapter is its
	final HomeActivityList listActivity;

	public HomeIconAdapter(PhonesHomeActivity activity, Context context, int textViewResourceId, List<HomeIcon> objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.listActivity = null;
	}

    /**
     * Editor mode: the adapter shows the editor's own icons list with the draggable row layout,
     * and the grid host stays null.
     */
    HomeIconAdapter(HomeActivityList activity) {
        super(activity, R.layout.draggable_list_row, activity.icons);
        this.activity = null;
        this.listActivity = activity;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Editor rows must take this path before anything reads `activity`, since `activity` is
		// null in editor mode.
		if (listActivity != null) {
			return getEditorRowView(position, convertView, parent);
		}
		ViewGroup container;
		// A recycled tile is reused as-is, so every branch below must set the icon again, not just
		// set it once.
		if (convertView == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			container = (ViewGroup) inflater.inflate(R.layout.activity_home_grid_item, null);
		} else {
			container = (ViewGroup) convertView;
		}

		HomeIcon item = getItem(position);

		// Set Button Icon, setting custom for custom icons
		AsyncImageView img = ((AsyncImageView) container.findViewById(R.id.home_btn_icon));
		switch (item.getType()) {
		// Type 9 shows the badge only when the host's unreadCount is above 0. For example, 3 shows
		// "3"; 0 or less hides it with GONE. The themed icon is set either way.
		case 9:
		    TextView unreadCountTxt = ((TextView) container.findViewById(R.id.home_btn_badge));
		    if (this.activity.unreadCount > 0) {
                unreadCountTxt.setText(String.valueOf(this.activity.unreadCount));
                unreadCountTxt.setVisibility(View.VISIBLE);
                img.setImageResource(item.getIconResourceForTheme(this.activity.darkTheme));
		    } else {
	            unreadCountTxt.setVisibility(View.GONE);
                img.setImageResource(item.getIconResourceForTheme(this.activity.darkTheme));
		    }
		    break;
		case 999:
			// Type 999 loads a remote picture built from the item's fave id instead of a bundled
			// resource.
			img.setUrl(AppHelper.buildPictureUrl(false, item.getFaveId(), 1));
			break;
		default:
			img.setImageResource(item.getIconResourceForTheme(this.activity.darkTheme));
			break;
		}

		// Set Button Title
		((TextView) container.findViewById(R.id.home_btn_title)).setText(item.getTitle());

		return container;
	}

    /**
     * Reuses the row when one is given; otherwise it inflates against the parent without attaching
     * it. Only the label text is set.
     */
    private View getEditorRowView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        if (paramView == null) {
            paramView = listActivity.getLayoutInflater().inflate(R.layout.draggable_list_row, paramViewGroup, false);
        }
        HomeIcon localHomeIcon = getItem(paramInt);
        ((TextView) paramView.findViewById(R.id.label)).setText(localHomeIcon.getTitle());
        return paramView;
    }
}
