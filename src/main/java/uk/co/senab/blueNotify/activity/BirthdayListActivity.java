package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class BirthdayListActivity extends FPlusListActivity<User> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitle());
		
		cancelRefresh();
	}
	
	@Override
	protected final void onListItemClick(ListView list, int pos) {
		User u = (User) list.getItemAtPosition(pos);
		if (u != null) {		
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://profile?id=" + u.getId())));
		}
	}
	
	@Override
	protected final void fetchItems(boolean fromReload) {
		// fromReload is not passed on, so every fetch runs the task the same way.
		new LoadBirthdaysTask(this, this).execute();
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new FPlusListAdapter(this) {
			
			// Created once per adapter from the device's date settings and reused for every row.
			private java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				if (null == convertView || ((TouchWebImageView) convertView.findViewById(R.id.icon)) == null) {
					//Didn't want to recycled view after all
					convertView = null;
				}
				
				if (null == convertView) {
					convertView = getLayoutInflater().inflate(R.layout.normal_list_item, null);
					convertView.findViewById(R.id.left_icon);
				}

				TouchWebImageView twiv = (TouchWebImageView) convertView.findViewById(R.id.left_icon);
				
				User listItem = (User) getEntry(position);
				// The picture size argument is 1 on high-resolution displays and 3 otherwise.
				String url = AppHelper.buildPictureUrl(false, listItem.getId(), hiResDisplay ? 1 : 3);
				if (url != null) {
					twiv.setUrl(url);
				}

				TextView t = (TextView) convertView.findViewById(R.id.topLine);
				t.setText(listItem.getName());
				
				t = (TextView) convertView.findViewById(R.id.bottomLine);
				StringBuffer stringBuffer = new StringBuffer(); 
		        // getBirthday is taken as milliseconds since the epoch, and only the date part is
		        // shown.
		        Date birthday = new Date(listItem.getBirthday());
		        stringBuffer.append(dateFormat.format(birthday));

				t.setText(stringBuffer.toString());
				return convertView;
			}
		});
	}

}
