/*
 * Dialog button handler that sends the user from the profile fragment to LoginActivity, marking
 * the launch as a forced re-authentication that came from messages.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import uk.co.senab.blueNotify.activity.LoginActivity;

final class ProfileInfoFragmentChatLoginClickListener implements DialogInterface.OnClickListener {
	final ProfileInfoFragment fragment;

	ProfileInfoFragmentChatLoginClickListener(ProfileInfoFragment fragment) {
		this.fragment = fragment;
	}

	// Sends the user to the login screen to authenticate again
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
		intent.putExtra("force_auth", true);
		// The messages flag is put as the string "true", not a boolean, so any reader of this
		// extra must fetch it as a string.
		intent.putExtra("extra_from_messages", "true");
		fragment.startActivity(intent);
	}
}
