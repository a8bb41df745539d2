/*
 * Lets the user pick several friends from a grid and returns them all at once. selectedFriends
 * maps each picked id to its name. Tapping a cell toggles its entry and the cell's alpha_cover,
 * and the adapter redraws the cover from the map so that recycled cells stay in step. The done
 * button and the back key both call submitSelection, which joins ids and names into comma lists
 * and finishes with RESULT_OK.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class PickFriendsListActivity extends FriendListActivity {

	/**
	 * Keyed by friend id, so tapping the same friend again removes it instead of adding a
	 * duplicate.
	 */
	HashMap<String, String> selectedFriends;

	private LinearLayout footerLayout;
	private Button doneButton;

	@Override
	public void onBackPressed() {
		submitSelection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedFriends = new HashMap<String, String>();

		footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
		footerLayout.setVisibility(View.VISIBLE);

		doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the system does not call onBackPressed, so the first back press
		// (repeat count 0) is routed to it by hand, and held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < 5 && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void onItemClicked(AdapterView<?> parent, View view, int position) {
		User user = (User) parent.getItemAtPosition(position);

		View selectCover = view.findViewById(R.id.alpha_cover);
		String friendId = user.getId();
		if (selectedFriends.containsKey(friendId)) {
			selectedFriends.remove(friendId);
			// A visible cover marks an unselected friend; hiding it shows the friend as picked.
			selectCover.setVisibility(View.VISIBLE);
		} else {
			selectedFriends.put(friendId, user.getName());
			selectCover.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected final void setupAdapter() {
		adapter = new ArrayAdapter<User>(this, R.layout.friend_grid_item, users) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View layout = convertView;
				if (null == layout) {
					layout = getLayoutInflater().inflate(R.layout.friend_grid_item, null);
				}

				User user = getItem(position);

				TouchWebImageView icon = (TouchWebImageView) layout.findViewById(R.id.icon);
				if (user != null) {
					icon.setUrl(AppHelper.buildPictureUrl(false, user.getId(), hiResDisplay ? 1 : 3));

					TextView name = (TextView) layout.findViewById(R.id.friendName);
					name.setText(user.getName());

					View selectCover = layout.findViewById(R.id.alpha_cover);

					if (selectedFriends.containsKey(user.getId())) {
						selectCover.setVisibility(View.INVISIBLE);
					} else {
						selectCover.setVisibility(View.VISIBLE);
					}

				}

				return layout;
			}
		};

		if (users.size() > 0) {
			gridView.setAdapter(adapter);
		}
	}

	final void submitSelection() {
		// Return the user. Yeah, this is ugly. Case me up bru
		Intent intent = getIntent();

		// With nothing selected no extras are added, but the activity still finishes with
		// RESULT_OK.
		if (!selectedFriends.isEmpty()) {
			// put result as extra string.
			StringBuffer idsComma = new StringBuffer();
			StringBuffer nameComma = new StringBuffer();

			// Ids and names come from one pass over the same key set, so their positions match.
			// With {7: Ann, 9: Bo} the lists might be 7,9 and Ann,Bo, in HashMap order rather than
			// tap order.
			for (String key : selectedFriends.keySet()) {
				idsComma.append(key).append(",");
				nameComma.append(selectedFriends.get(key)).append(",");
			}

			// Trim off the last comma
			String ids = idsComma.substring(0, idsComma.length() - 1);
			String names = nameComma.substring(0, nameComma.length() - 1);

			intent.putExtra("extra_result_friend_id", ids);
			intent.putExtra("extra_result_friend_name", names);
		}

		setResult(RESULT_OK, intent);
		finish();
	}
}
