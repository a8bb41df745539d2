/*
 * Feeds the side navigation list from the fragment's items. Each HomeIcon is drawn as a checked
 * text row with its themed icon on the left and its title as text, and each item's id is its
 * position.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.HomeIcon;

// This is the Adapter being used to display the list's data
final class SideNavAdapter extends BaseAdapter {
	final SideNavFragment fragment;
	protected LayoutInflater inflater;

	@Override
	public final Object getItem(int position) {
		return getIcon(position);
	}

	@Override
	public final int getCount() {
		// A null items list counts as empty, so the list shows no rows.
		return (fragment.items != null) ? fragment.items.size() : 0;
	}

	private HomeIcon getIcon(int position) {
		HomeIcon item = null;
		if (fragment.items != null) {
			item = fragment.items.get(position);
		}
		return item;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.side_nav, null);
		} else {
			view = convertView;
		}

		// The root of the side_nav layout must be a CheckedTextView, because the row view is cast
		// to it directly.
		final CheckedTextView text = (CheckedTextView) view;
		final HomeIcon item = getIcon(position);

		// The icon is requested with true and placed on the left, with no drawables on the other
		// sides.
		final int icon = item.getIconResourceForTheme(true);
		text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

		text.setText(item.getTitle());

		return view;
	}

	SideNavAdapter(SideNavFragment fragment) {
		super();

		this.fragment = fragment;

		// The fragment must be attached when the adapter is built, because its activity supplies
		// the inflater.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

}
