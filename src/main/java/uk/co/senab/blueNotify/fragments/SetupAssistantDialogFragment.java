/*
 * Runs a multi-page setup wizard in a ViewFlipper that loads the stored notification, refresh and
 * theme preferences into widgets, lets the user page through them, and writes them back. Widget
 * listeners only record choices in shared fields (refreshIndex, realtimeSelected, prefsChanged,
 * themeChanged). The done and close buttons later read those fields and commit everything in one
 * editor. The theme is the exception: the radio listener persists it at once. Choosing push
 * refresh (spinner position 0) can divert the step-1 next button into a login or registration flow
 * instead of advancing.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.C2DMFollowActivity;
import uk.co.senab.blueNotify.activity.SetupAssistantActivity;
import com.handmark.friendcaster.account.AccountManager2;

public class SetupAssistantDialogFragment extends FPlusFragment {

	ViewFlipper flipper;
	Animation slideInLeftAnim, slideInRightAnim, slideOutLeftAnim,
			slideOutRightAnim;
	private Spinner frequencySpinner;
	Spinner notificationTypeSpinner;
	CheckBox notificationsCheckbox;

	private TextView titleText;

	/**
	 * Three-state: null means registrations have not been checked yet, so step-1 next starts a
	 * CheckRegistrationsTask rather than choosing between the login dialog and the follow
	 * activity.
	 */
	Boolean hasAccount = null;

	/**
	 * Set by any user edit to the checkbox or either spinner, and returned to the caller as the
	 * "prefs_changed" result extra.
	 */
	boolean prefsChanged = false;

	/**
	 * When true, the done button shows the activity's restart dialog instead of finishing with a
	 * result.
	 */
	boolean themeChanged = false;

	/**
	 * True once push is chosen and its checks pass, or when push is recommended at creation; while
	 * true, step-1 next runs the realtime flow and does not flip pages.
	 */
	boolean realtimeSelected = false;

	// Preference values
	int refreshIndex = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_setup_assistant,
				container, false);

		flipper = (ViewFlipper) root.findViewById(R.id.setup_assistant_flipper);
		titleText = (TextView) root.findViewById(R.id.title_text);
		notificationsCheckbox = (CheckBox) root
				.findViewById(R.id.notifications_checkbox);
		frequencySpinner = (Spinner) root.findViewById(R.id.frequency_spinner);
		notificationTypeSpinner = (Spinner) root
				.findViewById(R.id.notification_type_spinner);

		slideInLeftAnim = AnimationUtils.loadAnimation(getAppContext(),
				R.anim.slide_in_from_left);
		slideInRightAnim = AnimationUtils.loadAnimation(getAppContext(),
				R.anim.slide_in_from_right);
		slideOutLeftAnim = AnimationUtils.loadAnimation(getAppContext(),
				R.anim.slide_out_to_left);
		slideOutRightAnim = AnimationUtils.loadAnimation(getAppContext(),
				R.anim.slide_out_to_right);

		final boolean enabled = preferences.getBoolean("pref_alert_notifications",
				true);
		notificationsCheckbox.setChecked(enabled);
		// The listener is attached after setChecked, so restoring the stored value does not mark
		// prefsChanged.
		notificationsCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public final void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						prefsChanged = true;
					}
				});

		root.findViewById(R.id.get_started_button).setOnClickListener(
				clickListener);

		root.findViewById(R.id.step1_next_button).setOnClickListener(
				clickListener);
		root.findViewById(R.id.step1_back_button).setOnClickListener(
				clickListener);

		root.findViewById(R.id.step2_done_button).setOnClickListener(
				clickListener);
		root.findViewById(R.id.step2_back_button).setOnClickListener(
				clickListener);

		root.findViewById(R.id.close_button).setOnClickListener(clickListener);

		// adapter for the select interval spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.setup_refresh_labels, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_drop_down_list_item);
		frequencySpinner.setAdapter(adapter);
		frequencySpinner.setOnItemSelectedListener(frequencyListener);

		// Must run after the adapter is set, because it calls setSelection on frequencySpinner.
		updateRefreshSelection();

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.setup_notification_types_labels,
						R.layout.spinner_item);
		typeAdapter
				.setDropDownViewResource(R.layout.spinner_drop_down_list_item);
		notificationTypeSpinner.setAdapter(typeAdapter);
		notificationTypeSpinner.setOnItemSelectedListener(notificationTypeListener);

		// Set the notification type spinners selection
		boolean[] prefAlerts = new boolean[] {
				preferences.getBoolean("pref_alert_messages",
						true),
				preferences.getBoolean("pref_alert_birthdays",
						true),
				preferences.getBoolean("pref_alert_friend_requests",
						true),
				preferences.getBoolean("pref_event_invites",
						true),
				preferences.getBoolean("pref_group_invites",
						true) };

		// Counts the five alert flags to choose a spinner position: all five give 0, only messages
		// gives 2, only birthdays gives 3, none gives 4, and any other mix gives 1. For example,
		// messages plus friend requests counts 2 and selects 1.
		int prefAlertCount = 0;
		for (int i = 0; i < prefAlerts.length; i++) {
			if (prefAlerts[i])
				prefAlertCount++;
		}

		if (prefAlertCount == prefAlerts.length) { // All types selected
			notificationTypeSpinner.setSelection(0);
		} else if (prefAlertCount == 1 && prefAlerts[0]) { // Single type
															// selected -
															// Messages
			notificationTypeSpinner.setSelection(2);
		} else if (prefAlertCount == 1 && prefAlerts[1]) { // Single type
															// selected -
															// Birthdays
			notificationTypeSpinner.setSelection(3);
		} else if (prefAlertCount == 0) { // No types selected
			notificationTypeSpinner.setSelection(4);
		} else { // Multiple selected
			notificationTypeSpinner.setSelection(1);
		}

		RadioGroup rg = (RadioGroup) root.findViewById(R.id.radio_group_themes);

		String theme = AppHelper.getColorTheme(getAppContext(), getAccount());

		// Any unrecognised or missing theme string falls back to the facebook_blue radio button.
		int checkedId = R.id.radio_button_facebook_blue;
		if ("facebook_blue_dark".equals(theme)) {
			checkedId = R.id.radio_button_facebook_blue_dark;
		} else if ("facebook_blue".equals(theme)) {
			checkedId = R.id.radio_button_facebook_blue;
		} else if ("slate_grey_dark".equals(theme)) {
			checkedId = R.id.radio_button_slate_grey_dark;
		} else if ("field_green".equals(theme)) {
			checkedId = R.id.radio_button_field_green;
		} else if ("sunlight_orange".equals(theme)) {
			checkedId = R.id.radio_button_sunlight_orange;
		} else if ("just_pink".equals(theme)) {
			checkedId = R.id.radio_button_just_pink;
		}

		RadioButton rb = (RadioButton) rg.findViewById(checkedId);
		rb.setChecked(true);

		// Attached after the initial setChecked, so restoring the saved theme neither sets
		// themeChanged nor rewrites the theme.
		rg.setOnCheckedChangeListener(themeListener);

		// check against account manager and current refresh option...
		// recommend realtime when signed in and on froyo...
		// current refresh option needs to be polling
		String currentType = preferences.getString(
				"pref_refresh_type", "polling");

		// Push is recommended only on a first visit, with the market installed, current type
		// polling and a logged-in active account, and then only if the app config's default
		// refresh type is "realtime". refreshIndex is assigned directly because frequencyListener
		// ignores its first callback.
		if (!AppHelper.hasViewedSetupAssistant(getAppContext())
				&& AppHelper.isMarketInstalled(getAppContext())
				&& "polling".equals(currentType)
				&& AccountManager2.getActiveAccount(getAppContext()).isLoggedIn()) {
			FPlusApplication app = (FPlusApplication) getActivity()
					.getApplicationContext();
			String pushChoice = app.getAppConfig().getDefaultRefreshType();

			if (pushChoice != null && "realtime".equals(pushChoice)) {
				realtimeSelected = true;
				refreshIndex = 0;
				frequencySpinner.setSelection(refreshIndex);
			}
		}

		return root;
	}

	/**
	 * Intentionally empty; this screen has no refresh indicator.
	 */
	@Override
	public void setRefreshing(boolean enabled) {

	}

	/**
	 * One handler serves all six buttons, dispatching on view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public final void onClick(View v) {

			switch (v.getId()) {
			case R.id.get_started_button:
				// Advances only when not already on the last page; on the last page the press does
				// nothing.
				if (flipper != null
						&& flipper.getDisplayedChild() != flipper
								.getChildCount() - 1) {
					flipper.setInAnimation(slideInRightAnim);
					flipper.setOutAnimation(slideOutLeftAnim);
					flipper.showNext();
					updateTitle();
				}
				break;

			case R.id.step1_next_button:

				// The realtime path never flips the page, and it clears realtimeSelected below, so
				// a second press advances normally.
				if (realtimeSelected) {
					// Show the login dialog if a registration exists,
					// otherwise open the follow activity

					if (hasAccount != null) {
						if (hasAccount) {
							((SetupAssistantActivity) getActivity())
									.showLoginDialog();
						} else {
							// Clear the current refresh preferences
							final SharedPreferences.Editor editor = preferences.edit();
							// Removing the type makes updateRefreshSelection read "polling" and
							// the stored interval (default "10", index 2), which moves the spinner
							// off push before the follow activity opens.
							editor.remove("pref_refresh_type");
							editor.commit();

							// update the refresh preferences
							updateRefreshSelection();

							startActivity(new Intent(getActivity(),
									C2DMFollowActivity.class));
						}
					} else {
						// We have to check first
						new CheckRegistrationsTask(
								SetupAssistantDialogFragment.this, getActivity())
								.execute();
					}

					// Cleared even when the asynchronous registration check was only just started.
					realtimeSelected = false;

					break;
				}

				if (flipper != null
						&& flipper.getDisplayedChild() != flipper
								.getChildCount() - 1) {
					flipper.setInAnimation(slideInRightAnim);
					flipper.setOutAnimation(slideOutLeftAnim);
					flipper.showNext();
					updateTitle();
				}
				break;

			case R.id.step2_back_button:
			case R.id.step1_back_button:
				// Both back buttons share this logic; on the first page they do nothing.
				if (flipper != null && flipper.getDisplayedChild() != 0) {
					flipper.setInAnimation(slideInLeftAnim);
					flipper.setOutAnimation(slideOutRightAnim);
					flipper.showPrevious();
					updateTitle();
				}
				break;

			case R.id.step2_done_button:

				// Every choice goes into one editor and is committed once, so a partial set is
				// never written.
				final SharedPreferences.Editor editor = preferences.edit();

				// Save the notification enabled setting
				editor.putBoolean(
						"pref_alert_notifications", notificationsCheckbox
								.isChecked());

				// Save the notifications
				switch (notificationTypeSpinner.getSelectedItemPosition()) {
				// Position 1 enables messages, friend requests and event invites only. This is the
				// fixed meaning of the mixed choice, whatever mix was loaded.
				case 0:
					editor.putBoolean("pref_alert_messages", true);
					editor.putBoolean("pref_alert_birthdays", true);
					editor.putBoolean("pref_alert_friend_requests", true);
					editor.putBoolean("pref_event_invites", true);
					editor.putBoolean("pref_group_invites", true);
					break;
				case 1:
					editor.putBoolean("pref_alert_messages", true);
					editor.putBoolean("pref_alert_birthdays", false);
					editor.putBoolean("pref_alert_friend_requests", true);
					editor.putBoolean("pref_event_invites", true);
					editor.putBoolean("pref_group_invites", false);
					break;
				case 2: // Messages Only
					editor.putBoolean("pref_alert_messages", true);
					editor.putBoolean("pref_alert_birthdays", false);
					editor.putBoolean("pref_alert_friend_requests", false);
					editor.putBoolean("pref_event_invites", false);
					editor.putBoolean("pref_group_invites", false);
					break;
				case 3: // Birthdays Only
					editor.putBoolean("pref_alert_messages", false);
					editor.putBoolean("pref_alert_birthdays", true);
					editor.putBoolean("pref_alert_friend_requests", false);
					editor.putBoolean("pref_event_invites", false);
					editor.putBoolean("pref_group_invites", false);
					break;
				case 4: // None
					editor.putBoolean("pref_alert_messages", false);
					editor.putBoolean("pref_alert_birthdays", false);
					editor.putBoolean("pref_alert_friend_requests", false);
					editor.putBoolean("pref_event_invites", false);
					editor.putBoolean("pref_group_invites", false);
					break;
				default:
					break;
				}

				// Index 0 (push) matches no case, so pref_refresh_type and pref_interval are left
				// as stored. Indexes 1 to 6 write polling with intervals "5", "10", "15", "60",
				// "240" and "1440".
				switch (refreshIndex) {
				case 1:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "5");
					break;
				case 2:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "10");
					break;
				case 3:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "15");
					break;
				case 4:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "60");
					break;
				case 5:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "240");
					break;
				case 6:
					editor.putString("pref_refresh_type", "polling");
					editor.putString("pref_interval", "1440");
					break;
				default:
					break;
				}

				editor.commit();
				

				// Check if the theme setting needs to be applied
				if (themeChanged) {
					((SetupAssistantActivity) getActivity())
							.showRestartDialog();
				} else {
					// Reached only when the theme is unchanged; the theme-change branch leaves
					// finishing to the activity's restart dialog.
					Toast.makeText(getAppContext(), "Settings saved",
							Toast.LENGTH_SHORT).show();

					Intent i = new Intent();
					i.putExtra("prefs_changed", prefsChanged);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				}
				break;
			case R.id.close_button:
				// Saves exactly as the done button does but always finishes, even after a theme
				// change. The theme itself was already written by themeListener.
				SharedPreferences.Editor editor2 = preferences.edit();

				// Save the notification enabled setting
				editor2.putBoolean(
						"pref_alert_notifications", notificationsCheckbox
								.isChecked());

				// Save the notifications
				switch (notificationTypeSpinner.getSelectedItemPosition()) {
				case 0:
					editor2.putBoolean("pref_alert_messages", true);
					editor2.putBoolean("pref_alert_birthdays", true);
					editor2.putBoolean("pref_alert_friend_requests", true);
					editor2.putBoolean("pref_event_invites", true);
					editor2.putBoolean("pref_group_invites", true);
					break;
				case 1:
					editor2.putBoolean("pref_alert_messages", true);
					editor2.putBoolean("pref_alert_birthdays", false);
					editor2.putBoolean("pref_alert_friend_requests", true);
					editor2.putBoolean("pref_event_invites", true);
					editor2.putBoolean("pref_group_invites", false);
					break;
				case 2: // Messages Only
					editor2.putBoolean("pref_alert_messages", true);
					editor2.putBoolean("pref_alert_birthdays", false);
					editor2.putBoolean("pref_alert_friend_requests", false);
					editor2.putBoolean("pref_event_invites", false);
					editor2.putBoolean("pref_group_invites", false);
					break;
				case 3: // Birthdays Only
					editor2.putBoolean("pref_alert_messages", false);
					editor2.putBoolean("pref_alert_birthdays", true);
					editor2.putBoolean("pref_alert_friend_requests", false);
					editor2.putBoolean("pref_event_invites", false);
					editor2.putBoolean("pref_group_invites", false);
					break;
				case 4: // None
					editor2.putBoolean("pref_alert_messages", false);
					editor2.putBoolean("pref_alert_birthdays", false);
					editor2.putBoolean("pref_alert_friend_requests", false);
					editor2.putBoolean("pref_event_invites", false);
					editor2.putBoolean("pref_group_invites", false);
					break;
				default:
					break;
				}

				switch (refreshIndex) {
				case 1:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "5");
					break;
				case 2:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "10");
					break;
				case 3:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "15");
					break;
				case 4:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "60");
					break;
				case 5:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "240");
					break;
				case 6:
					editor2.putString("pref_refresh_type", "polling");
					editor2.putString("pref_interval", "1440");
					break;
				default:
					break;
				}

				editor2.commit();
			
				Intent i = new Intent();
				i.putExtra("prefs_changed", prefsChanged);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Persists the theme immediately on every change. It reads the group's checked id, not the
	 * callback argument, and any id not listed (for example -1 when nothing is checked) stores
	 * facebook_blue.
	 */
	private OnCheckedChangeListener themeListener = new OnCheckedChangeListener() {

		public final void onCheckedChanged(RadioGroup group, int checkedId) {

			themeChanged = true;

			int id = group.getCheckedRadioButtonId();

			switch (id) {
			case R.id.radio_button_facebook_blue_dark:
				AppHelper
						.setColorTheme(getAppContext(), getAccount(),
								"facebook_blue_dark");
				break;
			case R.id.radio_button_facebook_blue:
				AppHelper.setColorTheme(getAppContext(), getAccount(),
						"facebook_blue");
				break;
			case R.id.radio_button_slate_grey_dark:
				AppHelper.setColorTheme(getAppContext(), getAccount(),
						"slate_grey_dark");
				break;
			case R.id.radio_button_field_green:
				AppHelper.setColorTheme(getAppContext(), getAccount(),
						"field_green");
				break;
			case R.id.radio_button_sunlight_orange:
				AppHelper.setColorTheme(getAppContext(), getAccount(),
						"sunlight_orange");
				break;
			case R.id.radio_button_just_pink:
				AppHelper
						.setColorTheme(getAppContext(), getAccount(),
								"just_pink");
				break;
			default:
				AppHelper.setColorTheme(getAppContext(), getAccount(),
						"facebook_blue");
				break;
			}
		}
	};

	// Frequency
	AdapterView.OnItemSelectedListener frequencyListener = new AdapterView.OnItemSelectedListener() {
		// The spinner delivers one selection callback when it is first laid out; that first call
		// only primes the listener, so loading values does not count as a user change.
		private boolean primed = false;

		public final void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (primed) {
				prefsChanged = true;

				// Push is allowed only when the market is installed and the active account is the
				// default account; otherwise a toast is shown.
				if (position == 0) {// Position 0 is push (C2DM), which needs
									// Froyo or above.

					if (!AppHelper.isMarketInstalled(getAppContext())) {
						// On rejection the handler re-runs itself with the previous refreshIndex,
						// so realtimeSelected and refreshIndex go back to the prior choice. The
						// spinner widget is not moved.
						AppHelper.showToast(getAppContext(), getResources()
								.getString(R.string.c2dm_froyo_above), true);

						// reset to the old position
						frequencyListener.onItemSelected(parent, view, refreshIndex,
								id);
						return;
					} else {
						if (!AccountManager2.getDefaultAccount(getAppContext()).isSameAccount(getAccount())) {
							AppHelper
									.showToast(
											getAppContext(),
											getResources()
													.getString(
															R.string.main_user_only_function_message),
											false);

							// reset to the old position
							frequencyListener.onItemSelected(parent, view, refreshIndex,
									id);
							return;
						} else {
							realtimeSelected = true;

						}
					}
				} else {
					realtimeSelected = false;
				}
				// Updated only after the push checks pass, so a rejected push choice keeps the old
				// index.
				refreshIndex = position;
			} else {
				primed = true;
			}
		}

		public final void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Same priming pattern as frequencyListener, but it only flags a change; the position is read
	 * from the spinner when saving.
	 */
	private AdapterView.OnItemSelectedListener notificationTypeListener = new AdapterView.OnItemSelectedListener() {
		private boolean primed = false;

		public final void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (primed) {
				prefsChanged = true;
			} else {
				primed = true;
			}

		}

		public final void onNothingSelected(AdapterView<?> parent) {
			// No need to do anything
		}
	};

	/**
	 * Maps stored preferences to a spinner position. The types c2dm, k9 and gmail give 0.
	 * Otherwise the interval is bucketed: up to 5 gives 1, exactly 10 gives 2, up to 30 gives 3
	 * (so 7 also gives 3), up to 120 gives 4, up to 720 gives 5, and anything larger gives 6. For
	 * example, "60" gives 4 and "1440" gives 6.
	 */
	final void updateRefreshSelection() {
		final String currentType = preferences.getString("pref_refresh_type",
				"polling");
		if ("c2dm".equals(currentType) || "k9".equals(currentType)
				|| "gmail".equals(currentType)) {
			refreshIndex = 0;
		} else {

			final String currentInterval = preferences.getString("pref_interval", "10");
			// A non-numeric stored interval throws NumberFormatException here.
			final int interval = Integer.parseInt(currentInterval);
			if (interval <= 5) {
				refreshIndex = 1;
			} else if (interval == 10) {
				refreshIndex = 2;
			} else if (interval <= 30) {
				refreshIndex = 3;
			} else if (interval <= 120) {
				refreshIndex = 4;
			} else if (interval <= 720) {
				refreshIndex = 5;
			} else {
				refreshIndex = 6;
			}
		}
		frequencySpinner.setSelection(refreshIndex);
	}

	/**
	 * Called after every flip; pages other than 0, 1 and 2 keep the previous title.
	 */
	final void updateTitle() {
		if (flipper != null) {
			switch (flipper.getDisplayedChild()) {
			case 0:
				titleText.setText(getString(R.string.setup_assistant));
				break;
			case 1:
				titleText
						.setText(getString(R.string.setup_assistant_step_1_title));
				break;
			case 2:
				titleText
						.setText(getString(R.string.setup_assistant_step_2_title));
				break;

			default:
				break;
			}
		}
	}

}
