package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.b;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.R;

/**
 * A fragment showing a list of items (R.layout.fragment_list): its header, the list and its empty view, and room
 * below the list. Subclasses make the adapter in createAdapter() and load the items in loadData(boolean).
 */
public abstract class FPlusListFragment<E extends Serializable> extends FPlusFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Adapters read this field on every call, so a list put here by resetList is seen without
	 * making a new adapter.
	 */
	protected List<E> items = new ArrayList<E>();
	protected ListAdapter adapter;

	private ListView listView;
	private b lastItemListener;
	private int lastItemCount;
	private AbsListView.OnScrollListener scrollListener;
	protected boolean refreshEnabled = true;
	private boolean dualPane;

	/**
	 * Base of the list adapters: a row for each of the fragment's items.
	 */
	public abstract class FPlusListAdapter extends BaseAdapter {

		public FPlusListAdapter() {
		}

		@Override
		public int getCount() {
			// A null list shows as no rows; getItem has no such guard.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift whenever items change.
			return position;
		}

		public final Object getListItem(int position) {
			return getItem(position);
		}

		protected final LayoutInflater getInflater() {
			// Null while the fragment is not attached.
			return getActivity() != null ? getActivity().getLayoutInflater() : null;
		}

		/** The access token that picture URLs are loaded with. */
		protected final String getCacheKey() {
			// Null when there is no account.
			return getAccount() != null ? getAccount().getAccessToken() : null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// A dual pane mode set before the list existed is applied now.
		setDualPane(dualPane);
		// Called here, before onActivityCreated sets the adapter, since a ListView takes header
		// views only before its adapter on older platforms.
		addHeaderAndFooter(listView, inflater);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		createAdapter();
	}

	/** Sets the adapter that createAdapter() made. */
	protected final void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public final ListView getListView() {
		return listView;
	}

	/** Makes the adapter and sets it with setAdapter. */
	protected abstract void createAdapter();

	/** Loads the items, from Facebook when forced. */
	public abstract void loadData(boolean forced);

	/** Adds the list's header and footer views, before the adapter is set. */
	protected void addHeaderAndFooter(ListView listView, LayoutInflater inflater) {
	}

	/** A row was clicked; by default its item is selected. */
	protected void onItemClicked(ListView l, View v, int position) {
		Object item = l.getItemAtPosition(position);
		// Header and footer rows or null items fail the check and are ignored.
		if (item instanceof Serializable) {
			onItemSelected((Serializable) item);
		}
	}

	/** The item of a clicked row. */
	public void onItemSelected(Serializable item) {
	}

	@Override
	public void setRefreshing(boolean refresh) {
		loadData(refresh);
	}

	@Override
	protected void onFragmentReady() {
		setRefreshing(false);
	}

	/** Loads the items now if the service is there; otherwise they load once it is. */
	protected final void startLoading() {
		// Without a service or while not added nothing starts here; the load runs from
		// onFragmentReady instead.
		if (getService() != null && isAdded()) {
			setRefreshing(false);
		}
	}

	/** Loads the items if there are none. */
	public void reloadIfEmpty() {
		if (items == null || items.isEmpty()) {
			reload();
		}
	}

	/** setRefreshEnabled(false) when a load starts, (true) when it ends: no refresh meanwhile. */
	public final void setRefreshEnabled(boolean enabled) {
		// False while a load runs; subclasses read it to refuse another refresh meanwhile.
		refreshEnabled = enabled;
		setLoading(enabled);
	}

	/** Empties the list. */
	protected final void resetList() {
		// A new list replaces the field; any list earlier handed out by reference keeps its items.
		items = new ArrayList<E>();
		refreshList();
	}

	/** Shows the items again. */
	public final void refreshList() {
		// Only a BaseAdapter can be told; other adapters are left as they are.
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public final void setListShown(boolean shown) {
		// Only after onCreateView; before it listView is null.
		listView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/** In dual pane mode the clicked row stays marked while its item shows in the other pane. */
	public final void setDualPane(boolean dualPane) {
		this.dualPane = dualPane;
		if (listView != null) {
			// Single choice keeps the clicked row checked.
			listView.setChoiceMode(dualPane ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		}
	}

	/** Told when the list has scrolled to its last item. */
	public final void setOnLastItemVisibleListener(b listener) {
		lastItemListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClicked((ListView) parent, view, position);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			// The fragment holds the ListView's one scroll listener slot, so another listener is
			// only reached by forwarding.
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Called once for each list length: reaching the end of 20 items calls a() once, and again
		// only after the count changes, say to 40.
		if (lastItemListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != lastItemCount) {
			lastItemCount = totalItemCount;
			lastItemListener.a();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
