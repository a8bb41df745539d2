package android.support.v4.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment: the fragment's view is, or holds, a ListView with id
 * android.R.id.list, whose item clicks reach onListItemClick.
 */
public class ListFragment extends Fragment {

	public ListView getListView() {
		final ListView list = (ListView) (getView() instanceof ListView ? getView() : getView().findViewById(android.R.id.list));
		if (list.getOnItemClickListener() == null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListItemClick(list, view, position, id);
				}
			});
		}
		return list;
	}

	/**
	 * Unlike the library's, needs the fragment's view to exist.
	 */
	public void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
