package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class AlbumListActivity extends FPlusListActivity<Album> {

	/**
	 * Stays null when the launching intent carries no data URI.
	 */
	String userId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitle());

		Uri uri = getIntent().getData();
		if (null != uri)
			userId = uri.getQueryParameter("uid");
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Album item = (Album) parent.getItemAtPosition(position);

				greendroid.widget.l actions = new greendroid.widget.l(AlbumListActivity.this);
				actions.a(new greendroid.widget.r(AlbumListActivity.this, R.drawable.ic_ab_comments, R.string.comments));
				actions.a(new greendroid.widget.c() {
					public final void a(int pos) {
						// Only position 0 is handled; any other position does nothing.
						switch (pos) {
							case 0:
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://post?id=" + item.getId()));
								startActivity(intent);
								break;
						}
					}
				});
				actions.a(view);

				// Returning true marks the long press as consumed.
				return true;
			}
		});
	}

	@Override
	protected final void onListItemClick(ListView list, int pos) {
		Album a = (Album) list.getItemAtPosition(pos);
		if (a != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://album?id=" + a.getId())));
		}
	}

	@Override
	protected final void fetchItems(boolean fromReload) {
		new LoadAlbumListTask(this, this).execute(fromReload);
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new FPlusListAdapter(this) {
			// Read once when the adapter is built, from the private session preferences file, and
			// passed with every thumbnail URL; it is null when no token is stored.
			private String accessToken = AlbumListActivity.this.getApplicationContext().getSharedPreferences(
					"facebook-session", Context.MODE_PRIVATE).getString("access_token", null);
			

			public View getView(int position, View convertView, ViewGroup parent) {
				TouchWebImageView twiv = null;

				// A recycled row without a left_icon view is dropped and a fresh row is inflated,
				// so twiv is set before it is used below.
				if (convertView != null) {
					twiv = (TouchWebImageView) convertView.findViewById(R.id.left_icon);
					if (null == twiv) {
						//Didn't want to recycled view after all
						convertView = null;
					}
				}

				if (null == convertView) {
					convertView = getLayoutInflater().inflate(R.layout.normal_list_item, null);
					twiv = (TouchWebImageView) convertView.findViewById(R.id.left_icon);
				}

				Album listItem = (Album) getEntry(position);
				
				String url = AppHelper.buildPictureUrl(true, listItem.getId(), 3);
				// A null URL leaves the icon as it was.
				if (url != null) {
					twiv.setUrl(url, accessToken);
				}

				TextView t = (TextView) convertView.findViewById(R.id.topLine);
				t.setText(listItem.getName());

				t = (TextView) convertView.findViewById(R.id.bottomLine);
				
				// Rows without a location show the last_updated label, a colon and the relative
				// time since the album's updated date instead.
				String location = listItem.getLocation();
	              if (location != null) {
	                  t.setText(location);
	                } else {
	                	t.setText(getString(R.string.last_updated) + ": " +  AppHelper.getRelativeTimeString(getApplicationContext(), listItem.getUpdatedDate()));
	                }

				return convertView;
			}
		});
	}
}
