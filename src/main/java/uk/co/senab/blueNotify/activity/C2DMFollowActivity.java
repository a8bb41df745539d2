/*
 * Shows a small prompt with the app icon in its title; the close button just finishes it, while
 * the follow button opens a web page in an external viewer and then finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import uk.co.senab.blueNotify.R;

public class C2DMFollowActivity extends TrackedActivity {

	public void onCloseClick(@SuppressWarnings("unused") View v) {
		finish();
	}

	public void onFollowClick(@SuppressWarnings("unused") View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.facebook.com/example.developer")));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.activity_c2dm_follow);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
	}

}
