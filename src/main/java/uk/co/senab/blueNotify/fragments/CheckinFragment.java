package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;

public class CheckinFragment extends FPlusFragment {
	EditText messageInput;
	Button checkinButton, placeButton, tagUsersButton;
	TextView taggedUsersView; 

	/**
	 * State of the pending check-in, filled by the pick results and the button handler. Null means
	 * not chosen yet.
	 */
	String message = null;
	String latitude = null;
	String longitude = null;
	String placeId = null;
	String taggedUsers = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.checkin);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup checkinView = (ViewGroup) inflater.inflate(R.layout.fragment_checkin, container, false);
		taggedUsersView = (TextView) checkinView.findViewById(R.id.taggedUsersList);
		
		checkinButton = (Button) checkinView.findViewById(R.id.checkin_button);
		// Disabled while no service is available; onFragmentReady enables it later.
		checkinButton.setEnabled(getService() != null);
		
		placeButton = (Button) checkinView.findViewById(R.id.place_button);
		placeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 1 marks a place pick in onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://placeslist")), 1);
			}
		});
		
		tagUsersButton = (Button) checkinView.findViewById(R.id.tag_users_button);
		tagUsersButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 0 marks a friend pick in onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pickfriends")), 0);
			}
		});

		messageInput = (EditText) checkinView.findViewById(R.id.messageValue);
		
		checkinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The message is read when the button is tapped, so every edit made before the tap
				// is included.
				message = messageInput.getText().toString();
				// A place pick sets the place id and both coordinates, so this check asks whether
				// a place has been picked.
				if (longitude != null && latitude != null && placeId != null)
					new CheckinPostTask(CheckinFragment.this, getActivity()).execute((Void)null);
				else
					AppHelper.showToast(getActivity(), getString(R.string.toast_err_no_location), false);
			}
		});

		return checkinView;
	}

	/**
	 * Empty, because the form has nothing to reload.
	 */
	@Override
	public final void setRefreshing(boolean forced) {
	}
	
	@Override
	protected final void onFragmentReady() {
		super.onFragmentReady();
		if (checkinButton != null)
			checkinButton.setEnabled(true);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		// A pick that is cancelled or fails keeps any earlier place or tagged friends.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		String name;
		switch (reqCode) {
		case 0://add people
			name = data.getStringExtra("extra_result_friend_name");
			// Friend ids arrive as one string. The comma-separated names get a space after each
			// comma for display, so "A,B" becomes "A, B".
			taggedUsers = data.getStringExtra("extra_result_friend_id");
			
			if (taggedUsers == null)
				name = "";
			
			taggedUsersView.setText(name.replace(",", ", "));
			break;
		case 1: //add location
			// The place pick returns its name and id under the same extra keys as the friend pick.
			name = data.getStringExtra("extra_result_friend_name");
			String pickedPlaceId = data.getStringExtra("extra_result_friend_id");
			// With no place id, the earlier place, its label and its coordinates stay as they
			// were.
			if (pickedPlaceId != null) {
				placeId = pickedPlaceId;
				placeButton.setText(name);
				latitude = data.getStringExtra("extra_result_loc_lat");
				longitude = data.getStringExtra("extra_result_loc_long");
			}
			break;
		default:
			break;
		}
	}
}
