/*
 * Lists favourites and returns the one tapped to the calling activity instead of opening it.
 * FavouriteLoadTask fetches the entries, and setupAdapter draws each row with the favourite's
 * picture and name.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class PickFavouriteListActivity extends FPlusListActivity<Favourite> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getTitle());
	}

	@Override
	protected final void onListItemClick(ListView l, int position) {
		Favourite favourite = (Favourite) l.getItemAtPosition(position);

		// The result goes onto the launching intent under the same extra keys the friend pickers
		// use, so a caller reads a picked favourite the same way it reads a picked friend; finish
		// then returns it with RESULT_OK.
		Intent intent = getIntent();

		// put result as extra string.
		intent.putExtra("extra_result_friend_id", favourite.getId());
		intent.putExtra("extra_result_friend_name", favourite.getName());

		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected final void fetchItems(boolean clearData) {
		new FavouriteLoadTask(this, this).execute(clearData);
	}

	@Override
	protected final void setupAdapter() {
		super.setListAdapter(new FPlusListAdapter(this) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				TouchWebImageView imageView = null;
				// Recycled views lacking a left_icon are discarded and a fresh row is inflated,
				// which keeps imageView non-null below.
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

				final Favourite favourite = (Favourite) getEntry(position);

				final String iconUrl = AppHelper.buildPictureUrl(false, favourite.getId(), hiResDisplay ? 1 : 3);
				if (null != iconUrl) {
					imageView.setUrl(iconUrl);
				}

				final TextView topText = (TextView) convertView.findViewById(R.id.topLine);
				topText.setText(favourite.getName());

				final TextView bottomText = (TextView) convertView.findViewById(R.id.bottomLine);
				// Favourites show only a name, so the second line is hidden rather than left
				// blank.
				bottomText.setVisibility(View.GONE);

				return convertView;
			}
		});
	}
}
