/*
 * Lists pages, each with a picture, name and category, and opens a page's profile when it is
 * selected. The type argument picks the title: 0 for likes, 1 for managed. Loading runs through
 * PagesLoadTask; this fragment registers itself with setPullToRefreshListener, and its a()
 * callback starts another load when there is a next URL and at least 40 items.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.b;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Page;

public class PagesListFragment extends FPlusListFragment<Page> implements b {

	/**
	 * Read from the arguments, with 0 when there are none; any value other than 0 or 1 leaves the
	 * title unset.
	 */
	int type;

	FPlusListAdapter adapter;

	/**
	 * a() needs this to be non-null before it loads more, and resetNextUrl clears it.
	 */
	String nextUrl;

	@Override
	public final void onItemSelected(Serializable tag) {
		openPage((Page) tag);
	}

	/**
	 * Both overloads cast the tag to Page and open it in the same way.
	 */
	@Override
	public final void onItemSelected(Object tag) {
		openPage((Page) tag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setPullToRefreshListener(this);

		if (null != getArguments()) {
			type = getArguments().getInt("type");
		} else {
			type = 0;
		}

		switch (type) {
			case 0:
				setTitle(R.string.likes);
			break;
			case 1:
				setTitle(R.string.managed);
			break;
		}
	}

	@Override
	public final void loadPages(boolean overwrite) {
			// A new task is created for every call, and overwrite is passed through to execute.
			PagesLoadTask task = new PagesLoadTask(this, getActivity());
			task.execute(overwrite);
	}

	@Override
	public final void a() {
		// Loads only when a next URL exists and at least 40 items are present; with 39 items
		// nothing happens.
		if (null != nextUrl && null != items
				&& items.size() >= 40) {
			loadPages(true);
		}
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {
			// Captured once when the adapter is built and passed as the second argument of every
			// setUrl call.
			final String url = getUrl();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView picture = null;

				if (convertView != null) {
					picture = (AsyncImageView) convertView.findViewById(R.id.left_icon);

					if (picture == null) {
						convertView = null;
					}
				}

				if (convertView == null) {
					if (getInflater() == null) {
						return null;
					}
					convertView = getInflater().inflate(R.layout.normal_list_item, null);
					picture = (AsyncImageView) convertView.findViewById(R.id.left_icon);
				}

				Page page = (Page) getListItem(position);

				final String pictureUrl = AppHelper.buildPictureUrl(true, page.getId(), 1);

				prepareImageView(picture);

				// If no picture URL could be built, the view keeps whatever prepareImageView left
				// in it.
				if (pictureUrl != null) {
					picture.setUrl(pictureUrl, url);
				}

				TextView topLine = (TextView) convertView.findViewById(R.id.topLine);
				topLine.setText(page.getName());

				TextView bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
				bottomLine.setText(page.getCategory());

				return convertView;
			}
		};
		super.setListAdapter(adapter);
	}

	private void openPage(Page page) {
		startActivity(IntentFactory.profileIntent(page.getId(), false));
	}

	public final void resetNextUrl() {
		nextUrl = null;
	}
}
