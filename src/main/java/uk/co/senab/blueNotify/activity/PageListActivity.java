/*
 * Shows a list of pages, each row with an icon, name and category, and opens a page's profile when
 * a row is tapped. onCreate reads an optional type query parameter from the launching URI into
 * pageType and adds a long-press handler that offers a single add-to-favourites choice.
 * PageLoadTask does the loading, and setupAdapter builds each row from the adapter's entries.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class PageListActivity extends FPlusListActivity<Page> {

	/**
	 * Null unless the launching intent carries data; then it holds that URI's type query
	 * parameter, which may itself be null.
	 */
	String pageType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Grab the pageType from the intent
		setTitle(getTitle());

		Intent intent = getIntent();
		Uri data = intent.getData();

		if (data != null) {
			pageType = data.getQueryParameter("type");
		}

		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				final IGraphObject item = (IGraphObject) adapter.getItemAtPosition(position);

				final greendroid.widget.l menu = new greendroid.widget.l(PageListActivity.this);
				greendroid.widget.r item1 = new greendroid.widget.r(PageListActivity.this, R.drawable.ic_ab_fave, R.string.add_fave);
				menu.a(item1);
				menu.a(new greendroid.widget.c() {

					@Override
					public void a(int position) {
						// Only position 0 is handled, matching the single item added above; any
						// other value does nothing.
						switch (position) {
							case 0: {
								addFavourite(item);
								break;
							}
						}
					}

				});
				menu.a(view);
				// Returning true consumes the long press, so the platform does no further
				// long-click handling for the row.
				return true;
			}
		});
	}

	@Override
	protected final void onListItemClick(ListView l, int position) {
		Page page = (Page) l.getItemAtPosition(position);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://profile?id="
				+ page.getId()));
		startActivity(i);
	}
	

	@Override
	protected final void fetchItems(boolean clearData) {
		new PageLoadTask(this, this).execute(clearData);
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new FPlusListAdapter(this) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				TouchWebImageView imageView = null;
				// A recycled view without a left_icon is dropped so that a fresh row is inflated;
				// reusing it would leave imageView null when the icon URL is set below.
				if (null != convertView) {
					imageView = (TouchWebImageView) convertView.findViewById(R.id.left_icon);
					if (null == imageView) {
						convertView = null;
					}
				}

				if (null == convertView) {
					convertView = getLayoutInflater().inflate(R.layout.normal_list_item, null);
					imageView = (TouchWebImageView) convertView.findViewById(R.id.left_icon);
				}

				final Page page = (Page) getEntry(position);

				final String iconUrl = AppHelper.buildPictureUrl(false, page.getId(), hiResDisplay ? 1 : 3);
				if (null != iconUrl) {
					imageView.setUrl(iconUrl);
				}

				final TextView topText = (TextView) convertView.findViewById(R.id.topLine);
				topText.setText(page.getName());

				final TextView bottomText = (TextView) convertView.findViewById(R.id.bottomLine);
				bottomText.setText(page.getCategory());

				return convertView;
			}
		});
	}
}
