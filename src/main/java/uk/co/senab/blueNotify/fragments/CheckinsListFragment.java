/*
 * Lists friends' recent check-ins, showing the author's picture, name, a relative time and a
 * summary. The fragment does not fetch data itself: loadData asks the host activity, which must
 * implement FPlusActivityInterface, to refresh, and the results arrive through setCheckins. A
 * selected row's Checkin goes to the host's OnCheckinClickListener, if the host implements it.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.FPlusActivityInterface;
import uk.co.senab.blueNotify.model.Checkin;

public class CheckinsListFragment extends FPlusListFragment {
	
	public static interface OnCheckinClickListener {
		public void onCheckinClick(Checkin checkin);
	}
	
	private FPlusListAdapter adapter;
	private OnCheckinClickListener checkinClickListener;
	
	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		
		// The ClassCastException is swallowed, so a host without this interface makes row
		// selection a no-op.
		try {
			checkinClickListener = (OnCheckinClickListener) activity;
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.friends_recent_checkins);
	}
	
	/**
	 * A null list is ignored and the current items stay. A non-null list is stored by reference
	 * and replaces the items.
	 */
	public final void setCheckins(List<Checkin> checkins) {
		if (checkins != null) {
			items = checkins;
			// Before createAdapter has run there is no adapter to notify, but the list is stored
			// anyway.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the fragment becomes ready, because items arrive only through setCheckins.
	 */
	@Override
	protected final void onFragmentReady() {
		
	}
	
	@Override
	public final void loadData(boolean forced) {
		// Throws ClassCastException if the host activity does not implement
		// FPlusActivityInterface.
		FPlusActivityInterface activityInterface = (FPlusActivityInterface) getActivity();
		activityInterface.setRefreshing(forced);
	}

	@Override
	protected final void createAdapter() {
		adapter = new FPlusListAdapter() {
			// The cache key is read once, when the adapter is created, and passed along with every
			// image URL.
			final String title = getCacheKey();
			
			public final View getView(int position, View convertView, ViewGroup parent) {
				
				AsyncImageView imageView = null;
				
				if (convertView != null) {
					// A recycled view with no inbox_icon comes from another layout, so it is
					// dropped and inbox_list_item is inflated instead.
					imageView = (AsyncImageView) convertView.findViewById(R.id.inbox_icon);
					if (imageView == null)
						convertView = null;
				}
				
				if (convertView == null) {
					if (getInflater() == null)
						return null;
					
					convertView = getInflater().inflate(R.layout.inbox_list_item, null);
					imageView = (AsyncImageView) convertView.findViewById(R.id.inbox_icon);
				}
				
				Checkin data = (Checkin) getListItem(position);
				String userId = data.getAuthorId();
				
				String url = AppHelper.buildPictureUrl(true, userId, 0);
		        
				trackImageView(imageView);
		        // A null picture URL leaves the image view unchanged.
		        if (url != null) {
		        	imageView.setUrl(url, title);
		        }
		        
		        ((TextView) convertView.findViewById(R.id.recipients_text)).setText(data.getAuthorName());
		        ((TextView) convertView.findViewById(R.id.last_updated_text)) .setText(AppHelper.getRelativeTimeString(getAppContext(), new Date(data.getTimestampMillis())));
		        ((TextView) convertView.findViewById(R.id.last_message_text)).setText(data.getSummary());
		        
		        return convertView;
			}
		};
		setAdapter(adapter);
	}

	private void onCheckinClicked(Checkin checkin) {
		if (checkinClickListener != null)
			checkinClickListener.onCheckinClick(checkin);
	}

	@Override
	public final void onItemSelected(Serializable checkin) {
		onCheckinClicked((Checkin) checkin);
	}
	
}
