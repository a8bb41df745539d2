/*
 * Lists places with a search box as the list's header. The keyboard's search action hands the
 * query to the host LocalPlacesActivity through loadPlaces. setPlaces swaps in a new item list and
 * rebuilds the adapter, which shows each place's picture, name and category. A chosen place is
 * passed to the activity when it implements OnPlaceClickListener.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.LocalPlacesActivity;
import uk.co.senab.blueNotify.model.Place;

public class LocalPlacesListFragment extends FPlusListFragment<Place> {

	public static interface OnPlaceClickListener {

		public void onPlaceClick(Place place);

	}

	EditText searchInput;

	private LinearLayout headerView;

	/**
	 * Null when the activity does not implement the callback, and place clicks are then ignored.
	 */
	private OnPlaceClickListener listener;

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Serializable seriazable) {
		notifyPlaceClicked((Place) seriazable);
	}

	@SuppressWarnings("unchecked")
	public final void showItemObject(Object object) {
		notifyPlaceClicked((Place) object);
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		try {
			listener = (OnPlaceClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public final void loadData(boolean clearCache) {
	}

	@Override
	protected final void addHeaderAndFooter(ListView list, LayoutInflater inflater) {
		headerView = (LinearLayout) inflater.inflate(R.layout.local_places_header, null);

		searchInput = (EditText) headerView.findViewById(R.id.search);

		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean b = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The typed text goes through nullIfEmpty before it reaches loadPlaces. The
					// host must be a LocalPlacesActivity, or the cast throws.
					String query = AppHelper.nullIfEmpty(v.getText().toString());

					((LocalPlacesActivity) getActivity()).loadPlaces(query);

					// The keyboard is dismissed once the search has been handed off.
					hideKeyboard(searchInput.getWindowToken());

					b = true;
				}

				return b;
			}
		});

		// Added as a non-selectable header, so the search box is not treated as a clickable list
		// item.
		list.addHeaderView(headerView, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.places);
	}

	public final void setPlaces(List<Place> places) {
		// Replaces the base class's items and builds a new adapter rather than updating the old
		// one.
		items = places;

		createAdapter();
	}

	@Override
	protected final void createAdapter() {
		FPlusListAdapter adapter = new FPlusListAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {

				AsyncImageView iconView = null;
				boolean reusingConvertView = false;

				// If the convert view is non-null, make sure its an object we
				// were inflating!
				if (convertView != null) {
					// A recycled view is reused only if it contains the left icon; otherwise a
					// normal_list_item row is inflated.
					iconView = (AsyncImageView) convertView.findViewById(R.id.left_icon);

					if (iconView != null) {
						reusingConvertView = true;
					}
				}

				if (!reusingConvertView) {
					if (getInflater() == null) {
						return null;
					} else {
						convertView = getInflater().inflate(R.layout.normal_list_item, null);
						iconView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					}
				}

				Place item = (Place) getListItem(position);

				String placePictureUrl = AppHelper.buildPictureUrl(false, item.getId(), 1);

				trackImageView(iconView);
				// The picture is set only when a URL was built.
				if (placePictureUrl != null)
					iconView.setUrl(placePictureUrl);

				TextView topLine = (TextView) convertView.findViewById(R.id.topLine);
				topLine.setText(item.getName());

				TextView bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
				bottomLine.setText(item.getCategory());

				return convertView;
			}
		};

		super.setAdapter(adapter);
	}

	private void notifyPlaceClicked(Place place) {
		if (listener != null) {
			listener.onPlaceClick(place);
		}
	}
}
