/*
 * Lists ZippedItem entries, where a null item stands for a footer row that opens a friend picker.
 * The picker's result fills friends in onActivityResult, and loadData then chooses UserBatchTask
 * instead of PagedListLoadTask. Each item row carries a remove icon: its shared listener saves the
 * item through the service and reloads the list. The friends list is the state linking the picker
 * result to the next load.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public class ZippedListFragment extends FPlusListFragment<ZippedItem> {

	int type;

	/**
	 * Starts empty, so loads use PagedListLoadTask until the picker returns friends.
	 */
	ArrayList<User> friends = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		keepServiceBound();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData(boolean refresh) {

		// A non-empty picked-friends list switches loading to the batch task for those users.
		if (friends != null && !friends.isEmpty()) {
			new UserBatchTask(this, getActivity()).execute();
		} else {
			new PagedListLoadTask(this, getActivity()).execute();
		}
	}

	@Override
	protected void createAdapter() {
		adapter = new FPlusListAdapter() {

			final String cacheKey = getCacheKey();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ZippedItem item = (ZippedItem) getListItem(position);
				AsyncImageView leftIcon = null;

				if (item == null) {
					ViewGroup layout = (ViewGroup) getInflater().inflate(R.layout.zipped_list_footer, null);

					layout.setVisibility(View.VISIBLE);
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pickfriends"));
							startActivityForResult(intent, 0);
						}
					});

					convertView = layout;

				} else {

					// A recycled view without left_icon, such as a footer, is discarded and a
					// fresh zipped_list_item is inflated.
					if (convertView != null) {
						leftIcon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
						if (leftIcon == null) {
							convertView = null;
						}
					}

					if (convertView == null) {
						LayoutInflater inflater = getInflater();
						if (inflater != null) {
							convertView = inflater.inflate(R.layout.zipped_list_item, null);
							leftIcon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
						} else {
							return null;
						}
					}

					// Set left icon

					final int zippedType = item.getType();
					// Type 2 items show the notification sender's picture, and all others show the
					// filtered id's. The picture size argument is 0 only for type 0, and 1
					// otherwise.
					final String id = zippedType == 2 ? item
							.getNotificationSenderId() : item.getFilteredId();
					final String url = AppHelper.buildPictureUrl(true, id,
							zippedType != 0 ? 1 : 0);

					trackImageView(leftIcon);
					if (url != null) {
						leftIcon.setUrl(url, cacheKey);
					}

					TextView tv = (TextView) convertView.findViewById(R.id.topLine);
					tv.setText(item.getName());

					tv = (TextView) convertView.findViewById(R.id.bottomLine);
					tv.setText(item.getBody());

					ImageView i = (ImageView) convertView.findViewById(R.id.remove_image);
					// The item is stored as the icon's tag so the single shared listener knows
					// which row was tapped.
					i.setTag(item);
					i.setOnClickListener(removeClickListener);
				}

				return convertView;
			};
		};
		super.setAdapter(adapter);
	}

	FPlusListAdapter adapter;

	/**
	 * Does nothing when the tag is missing or the service is not bound.
	 */
	View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final ZippedItem item = (ZippedItem) view.getTag();
			final FacebookRequestService service = getService();

			if (item != null && service != null) {
				service.saveZippedItem(item);
				reload();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Defaults to 1 when there are no arguments.
		type = getArguments() != null ? getArguments().getInt("type") : 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras are comma-separated parallel lists of ids and names, paired up to the shorter
		// length. For example, ids "1,2,3" with names "A,B" give users (1,A) and (2,B), which
		// replace any earlier picks.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String ids = data.getStringExtra("extra_result_friend_id");
			String names = data.getStringExtra("extra_result_friend_name");

			String[] idArr = ids.split(",");
			String[] nameArr = names.split(",");

			friends.clear();
			int num = Math.min(idArr.length, nameArr.length);
			for (int x = 0; x < num; x++) {
				User user = new User(idArr[x], nameArr[x], null, null, null, 0, null, null, null, null, null, null,
						null, null, 1, null);
				friends.add(user);
			}
			reload();
		}

		// The superclass is called for every result, after any friend handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
