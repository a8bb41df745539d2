/*
 * Lists filtered items and lets the user take one off the list with a tap. A click passes the item
 * to the service's saveZippedItem, drops it from the shown list and records that filters changed.
 * Rows are loaded by AppFilterLoadTask and drawn by the adapter, each with a picture and the
 * item's name. On pause, if anything changed, the host activity is told through
 * OnFiltersChangedListener, but only when it implements that interface.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public class AppFilterListFragment extends FPlusListFragment<ZippedItem> {
	
	/**
	 * Optional callback for the host activity. It is called from onPause, and only after at least
	 * one click has changed the filters.
	 */
	public static interface OnFiltersChangedListener {
		public void onFiltersChanged();
	}
	
	private BaseAdapter adapter;
	/**
	 * Set by a click that succeeds and never cleared here, so every pause after the first change
	 * notifies again.
	 */
	private boolean filtersChanged = false;
	private OnFiltersChangedListener listener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.filters);
		// The host is optional. Without it, clicks are still saved but nobody is notified.
		if (getActivity() instanceof OnFiltersChangedListener)
			listener = (OnFiltersChangedListener) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void onItemClicked(ListView l, View v, int position) {
		ZippedItem clickedItem = (ZippedItem) l.getItemAtPosition(position);
		FacebookRequestService service = getService();
		// Both the item and the service must be present. If either is missing the click does
		// nothing, and neither the list nor the flag changes.
		if (clickedItem != null && service != null) {
			service.saveZippedItem(clickedItem);
			filtersChanged = true;
			
			// The item is removed from the shared items list before notifyDataSetChanged, so the
			// adapter's row count matches the data and the row disappears at once.
			items.remove(clickedItem);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (filtersChanged && listener != null)
			listener.onFiltersChanged();
	}

	@Override
	protected final void createAdapter() {
		adapter = new FPlusListAdapter() {
			public final View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView imageView = null;
				
				// A recycled view with no left_icon comes from a different layout. It is dropped
				// so a fresh normal_list_item row gets inflated.
				if (convertView != null) {
					imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					if (imageView == null)
						convertView = null;
				}
				
				if (convertView == null) {
					if (getInflater() == null)
						return null;
					
					convertView = getInflater().inflate(R.layout.normal_list_item, null);
					imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
				}
				
				ZippedItem item = (ZippedItem) getListItem(position);

				trackImageView(imageView);
				// The picture URL is built from the item's filtered id, not from any other id of
				// the item.
				imageView.setUrl(AppHelper.buildPictureUrl(false, item.getFilteredId(), 3));
				
				((TextView) convertView.findViewById(R.id.topLine)).setText(item.getName());
				((TextView) convertView.findViewById(R.id.bottomLine)).setVisibility(View.GONE);
				
				return convertView;
			}
		};
		setAdapter(adapter);
	}

	@Override
	public final void loadData(boolean forced) {
		new AppFilterLoadTask(this, getActivity()).execute();
	}
	
}
