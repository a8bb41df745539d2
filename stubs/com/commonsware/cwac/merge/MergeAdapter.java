package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CommonsWare's MergeAdapter: one list made of several adapters and single views, in the order they
 * were added; a change in any of the adapters is a change of the whole.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private int local;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * The CWAC MergeAdapter also offers addView(View) and addViews, but here only addAdapter and
	 * the two-argument addView exist.
	 */
	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(final View view, final boolean enabled) {
		pieces.add(new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				return enabled;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}
		});
		notifyDataSetChanged();
	}

	/** The piece that holds this position; leaves the position inside it in local. */
	private ListAdapter find(int position) {
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				local = position;
				return piece;
			}
			position -= piece.getCount();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return find(position).getItem(local);
	}

	@Override
	public long getItemId(int position) {
		return find(position).getItemId(local);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return find(position).getView(local, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : offset + type;
			}
			position -= piece.getCount();
			offset += piece.getViewTypeCount();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return find(position).isEnabled(local);
	}
}
