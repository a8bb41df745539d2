package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.b;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.R;

/**
 * A fragment showing a grid of items (R.layout.fragment_grid): its header, the grid and its empty text, a loading
 * row and a footer. Subclasses make the adapter in createAdapter() and load the items in loadData(boolean).
 */
public abstract class FPlusGridFragment<E extends Serializable> extends FPlusFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	protected List<E> items = new ArrayList<E>();

	private GridView gridView;
	private TextView emptyText;
	private b loadMoreListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		gridView = (GridView) view.findViewById(R.id.grid);
		emptyText = (TextView) view.findViewById(android.R.id.empty);
		// The empty text shows in place of the grid while the adapter has no items.
		gridView.setEmptyView(emptyText);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is made only once the activity exists, as adapters need getActivity().
		createAdapter();
	}

	public final GridView getGridView() {
		return gridView;
	}

	/** Makes the adapter and sets it on the grid. */
	protected abstract void createAdapter();

	/** Loads the items, from Facebook when forced. */
	public abstract void loadData(boolean forced);

	/** The item at the position was clicked. */
	protected void onItemClick(AdapterView<?> parent, View view, int position) {
	}

	@Override
	public void setRefreshing(boolean refresh) {
		loadData(refresh);
	}

	@Override
	protected void onFragmentReady() {
		// The first load, once the fragment is ready, is not forced.
		setRefreshing(false);
	}

	/** setRefreshEnabled(false) when a load starts, (true) when it ends. */
	public final void setRefreshEnabled(boolean enabled) {
		setLoading(enabled);
	}

	protected final void setEmptyText(CharSequence text) {
		// Only after onCreateView; before it emptyText is null.
		emptyText.setText(text);
	}

	protected final void setEmptyTextId(int resId) {
		emptyText.setText(resId);
	}

	/** Told when the grid has scrolled to its last item. */
	protected final void setLoadMoreListener(b listener) {
		loadMoreListener = listener;
	}

	@Override
	public void scrollToTop() {
		if (gridView != null) {
			gridView.setSelection(0);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is dropped; subclasses see only the position.
		onItemClick(parent, view, position);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// There is no guard against repeats: each onScroll while the last item shows calls a()
		// again, so the listener has to tolerate repeated calls.
		if (loadMoreListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			loadMoreListener.a();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
