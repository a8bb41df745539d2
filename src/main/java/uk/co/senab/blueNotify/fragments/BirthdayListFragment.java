package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

public class BirthdayListFragment extends FPlusListFragment<User> {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.birthday);
		startLoading();
	}
	
	@Override
	public final void loadData(boolean forced) {
		new BirthdayListLoadTask(this, getActivity()).execute();
	}
	
	@Override
	protected final void createAdapter() {
		FPlusListAdapter adapter = new FPlusListAdapter() {
			// Both formatters are built once per adapter and reused for every row, instead of on
			// each getView call.
			final java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(getAppContext());
			final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d");
			
			public final View getView(int position, View convertView, ViewGroup parent) {
				
		        // A recycled view is kept only if it contains an R.id.icon view; any other view is
		        // replaced by a newly inflated normal_list_item row.
		        if (convertView == null || (AsyncImageView) convertView.findViewById(R.id.icon) == null) {
		        	convertView = null;
		        } 
		        
		        if (convertView == null) {
		        	if (getInflater() == null)
		        		return null;
		        	
		        	convertView = getInflater().inflate(R.layout.normal_list_item, null);
		        	convertView.findViewById(R.id.left_icon);
		        }
	        	
	        	final AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
	        	final User user = (User) getListItem(position);
	        	// Any profile picture URL that comes back non-null is set on the icon; a null URL
	        	// leaves the icon as it was.
	        	final String profileImage = AppHelper.buildPictureUrl(false, user.getId(), 1);

	            trackImageView(icon);
	            if (profileImage != null) {
	            	icon.setUrl(profileImage);
	            }    
	        	
	            ((TextView) convertView.findViewById(R.id.topLine)).setText(user.getName());
	            
	            TextView tv = ((TextView) convertView.findViewById(R.id.bottomLine));
	            StringBuilder text = new StringBuilder();
	            // A birth year earlier than the current year gets the full medium date, year
	            // included. A birth year equal to or later than the current year gets only month
	            // and day through the "MMM d" pattern.
	            if (user.getBirthYear() < Calendar.getInstance().get(Calendar.YEAR))
	            	text.append(dateFormat.format(new Date(user.getBirthday())));
	            else
	            	text.append(shortDateFormat.format(new Date(user.getBirthday())));
	            tv.setText(text.toString());
	            
	            return convertView;
			}		
		};
		setAdapter(adapter);
	}

	/**
	 * Opens the profile for the user's id, passing false as IntentFactory's second argument.
	 */
	private void showUser(User user) {
		Intent intent = IntentFactory.profileIntent(user.getId(), false);
		startActivity(intent);
	}
	
	@Override
	public final void onItemSelected(Serializable user) {
		showUser((User) user);
	}

	
}
