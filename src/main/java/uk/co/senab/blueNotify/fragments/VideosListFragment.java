/*
 * Lists videos, each row showing a picture built from the video id, its caption and how long ago
 * it was updated. loadData runs VideosLoadTask with the refresh flag. A tap starts OpenVideoTask
 * with the video's id. setSearchQuery stores a query and reloads the list when that query is
 * non-null.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.FPlusActivity;
import uk.co.senab.blueNotify.activity.OpenVideoTask;
import uk.co.senab.blueNotify.model.Video;

public class VideosListFragment extends FPlusListFragment<Video> {

	FPlusListAdapter adapter;

	/**
	 * Starts as null; setting it back to null stores it without reloading.
	 */
	String searchQuery = null;

	@Override
	public void onStart() {
		super.onStart();
		// The header title is set again on every onStart.
		setHeaderTitle(R.string.videos);
	}	

	@Override
	public void loadData(boolean refresh) {
		new VideosLoadTask(this, getActivity()).execute(new Boolean[] { refresh });
	}

	@Override
	protected void createAdapter() {
		adapter = new FPlusListAdapter() {

			// The cache key is read once, when the adapter is built, and shared by all rows.
			final String cacheKey = getCacheKey();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView leftIcon = null;

				// A recycled view without left_icon is discarded and a fresh normal_list_item is
				// inflated. If no inflater is available, getView returns null.
				if (convertView != null) {
					leftIcon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					if (leftIcon == null) {
						convertView = null;
					}
				}

				if (convertView == null) {
					LayoutInflater inflater = getInflater();
					if (inflater != null) {
						convertView = inflater.inflate(R.layout.normal_list_item, null);
						leftIcon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					} else {
						return null;
					}
				}

				Video video = (Video) getListItem(position);

				// Set left icon			
				final String url = AppHelper.buildPictureUrl(true, video.getId(), 0);
				trackImageView(leftIcon);
				if (url != null) {
					leftIcon.setUrl(url, cacheKey);
				}

				TextView tv = (TextView) convertView.findViewById(R.id.topLine);
				tv.setText(video.getCaption());

				tv = (TextView) convertView.findViewById(R.id.bottomLine);
				// The bottom line reads the last-updated label, a colon, then the relative time.
				String bottomText = getString(R.string.last_updated) + ": ";
				bottomText += AppHelper.getRelativeTimeString(getAppContext(), video.getUpdatedDate());
				tv.setText(bottomText);

				return convertView;
			};
		};
		setAdapter(adapter);
	}

	@Override
	public void onItemSelected(Serializable object) {		
		openVideo((Video) object);
	}
	
	private void openVideo(Video video) {
		// The hosting activity must be an FPlusActivity, or this cast throws ClassCastException.
		new OpenVideoTask((FPlusActivity) getActivity(), getActivity()).execute(new String[] { video.getId() });
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
		if (this.searchQuery != null) {
			reload(); // Reload the list
		}
	}

}
