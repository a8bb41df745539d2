package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import uk.co.senab.blueNotify.model.User;

public class PickFriendListActivity extends FriendListActivity {

	@Override
	protected final void onItemClicked(AdapterView<?> parent, View view, int position) {
		// Returns the tapped user with RESULT_OK in the launching intent, under the same extra
		// keys the other pickers use.
		User user = (User) parent.getItemAtPosition(position);

		// Return the user. Yeah, this is ugly. Case me up bru
		Intent intent = getIntent();

		// put result as extra string.
		intent.putExtra("extra_result_friend_id", user.getId());
		intent.putExtra("extra_result_friend_name", user.getName());

		setResult(RESULT_OK, intent);
		finish();
	}
}
