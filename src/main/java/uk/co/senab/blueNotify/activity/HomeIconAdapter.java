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

	public HomeIconAdapter(PhonesHomeActivity activity, Context context, int textViewResourceId, List<HomeIcon> objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup container;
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
}
