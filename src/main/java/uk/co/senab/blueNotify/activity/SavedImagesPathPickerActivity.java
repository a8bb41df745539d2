/*
 * Hosts a SavedImagesPickerListFragment in a dialog-style activity with noTitle set. Back first
 * lets the fragment navigate up, and the activity closes only when navigateUp returns false.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.SavedImagesPickerListFragment;

public class SavedImagesPathPickerActivity extends FPlusDialogFragmentActivity {

	SavedImagesPickerListFragment pickerFragment;

	public SavedImagesPathPickerActivity() {
		super();
		noTitle = true;
	}

	@Override
	protected final void initViews() {
		pickerFragment = new SavedImagesPickerListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, pickerFragment).commitAllowingStateLoss();
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// NO-OP
	}

	@Override
	public void onBackPressed() {
		// pickerFragment is set in initViews, so that must have run before Back is handled.
		if (!pickerFragment.navigateUp()) {
			super.onBackPressed();
		}
	}

}
