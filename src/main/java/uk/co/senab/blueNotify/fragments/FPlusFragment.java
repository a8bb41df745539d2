/*
 * Base dialog fragment for the app's screens. onCreate picks a dialog theme from the active
 * account's color theme. FacebookRequestService is bound from onStart to onStop, or from onCreate
 * to onDestroy once keepServiceBound has been called. When the connection arrives, onFragmentReady
 * calls reload, which calls the subclass's setRefreshing(false). The header title is saved and
 * restored across state saves, and a title set before the header view exists is held until it can
 * be shown. Nested loading calls are counted to drive the header progress bar, and tracked image
 * views are released in onDestroy.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.HashSet;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.FPlusActivityInterface;
import uk.co.senab.blueNotify.services.FacebookRequestService;
import uk.co.senab.blueNotify.services.WeakReferenceBinder;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import java.lang.ref.WeakReference;

public abstract class FPlusFragment extends DialogFragment implements
		FPlusFragmentInterface {

	/**
	 * Looked up once by getHeaderView and cached after that.
	 */
	private ViewGroup headerView;
	/**
	 * Title requested before the header view existed; it is applied in onActivityCreated.
	 */
	private CharSequence pendingTitle;

	protected final Handler handler = new Handler();
	// Used to try and keep track of the account object
	private Account2 account;
	// Used to keep track of the loading level
	protected int loadingCount = 0;
	/**
	 * When false, setHeaderTitle hides the header instead of showing a title.
	 */
	protected boolean headerVisible = true;

	/**
	 * Set and cleared by FPlusFragment$1; null while no connection is active.
	 */
	WeakReferenceBinder<FacebookRequestService> serviceBinder;
	private ServiceConnection serviceConnection = new FPlusFragment$1(this);

	private static final int BIND_NONE = 0;
	private static final int BIND_ON = 1;
	/**
	 * BIND_NONE binds per start/stop cycle, while BIND_ON binds once per create/destroy.
	 */
	private int bindState = BIND_NONE;

	/**
	 * Weak references, so tracking does not keep the views alive; the set is emptied in onDestroy.
	 */
	private final HashSet<WeakReference<AsyncImageView>> imageViews = new HashSet<WeakReference<AsyncImageView>>();

	public FPlusFragment() {
	}

	@Override
	public void dismiss() {
		// Any exception from dismiss is swallowed, so a badly timed call does not crash.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public final Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set header title if we have one
		if (pendingTitle != null) {
			setHeaderTitle(pendingTitle);
		}

		if (savedInstanceState != null) {
			// An empty saved title becomes null, and header_show then defaults to whether a title
			// exists.
			String title = AppHelper.nullIfEmpty(savedInstanceState
					.getString("header_title"));
			headerVisible = savedInstanceState.getBoolean("header_show",
					title != null);
			setHeaderTitle(title);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context c = getAppContext();
		final Account2 acc = AccountManager2.getActiveAccount(c);

		// With no active account, no preferences or theme are set and a BIND_ON fragment is not
		// bound here.
		if (acc != null) {
			this.preferences = acc.getPreferences(c);

			String colorTheme = AppHelper.getColorTheme(getAppContext(), acc);
			int style;
			if ("facebook_blue".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_FacebookBlue;
			} else if ("facebook_blue_dark".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_FacebookBlue_Dark;
			} else if ("slate_grey_dark".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_SlateGrey_Dark;
			} else if ("field_green".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_FieldGreen;
			} else if ("sunlight_orange".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_SunlightOrange;
			} else if ("just_pink".equals(colorTheme)) {
				style = R.style.Theme_Dialog_Color_JustPink;
			} else {
				// Any unrecognised theme name falls back to the Facebook blue dialog style.
				style = R.style.Theme_Dialog_Color_FacebookBlue;
			}

			// keepServiceBound must already have been called for this to bind, since onStart skips
			// BIND_ON fragments.
			if (bindState == BIND_ON)
				bindFacebookService();
			
			setStyle(DialogFragment.STYLE_NO_TITLE, style);
		}
	}

	@Override
	public void onDestroy() {

		// Calls e() on each tracked view that is still reachable, then forgets them all.
		if (!imageViews.isEmpty()) {
			for (WeakReference<AsyncImageView> ref : imageViews) {
				final AsyncImageView aiv = ref.get();
				if (aiv != null) {
					aiv.e();
				}
			}
			imageViews.clear();
		}
		
		// Matches the bind done in onCreate for BIND_ON fragments.
		if (bindState == BIND_ON)
			unbindFacebookService();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Both keys are read back in onActivityCreated.
		outState.putBoolean("header_show", headerVisible);

		final ViewGroup header = getHeaderView();
		if (header != null) {
			final TextView tv = (TextView) header
					.findViewById(R.id.fragment_header_title);
			if (tv != null) {
				outState.putString("header_title", tv.getText().toString());
			}
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Default mode binds again on every start and unbinds on every stop.
		if (bindState == BIND_NONE) {
			bindFacebookService();
		}

		getResources().getConfiguration();
	}

	@Override
	public void onStop() {
		if (bindState == BIND_NONE) {
			unbindFacebookService();
		}

		super.onStop();
	}

	public void reload() {
		// Skipped until the service is connected and the fragment is attached.
		if (serviceBinder != null && isAdded()) {
			setRefreshing(Boolean.valueOf(false));
		}
	}

	public final void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
	}
	
	@Override
	public void setLoading(boolean done) {
		Activity activity = getActivity();
		if ((activity != null) && (activity instanceof FPlusActivityInterface)) {
			((FPlusActivityInterface) activity).setBusy(done);
		}

		// Calls with false increment the count and calls with true decrement it, never below zero.
		// For example, two starts then one finish leave the count at 1, so the progress bar stays
		// visible.
		if (done) {
			loadingCount = Math.max(0, loadingCount - 1);
		} else {
			++loadingCount;
		}

		final ViewGroup header = getHeaderView();
		// The progress bar is only updated while the header is showing.
		if (header != null && header.getVisibility() == View.VISIBLE) {
			final ProgressBar progress = (ProgressBar) header
					.findViewById(R.id.fragment_header_progress);
			progress.setVisibility(loadingCount > 0 ? View.VISIBLE : View.GONE);
		}
	}
	

	/*
	 * FPlusFragment-specific Methods
	 * ----------------------------------------------------------------
	 */
	/**
	 * Sends the updateSideNav request to the side navigation menu.
	 */
	protected final void updateSideNav() {
		SideNavFragment fragment = (SideNavFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nav);
		if (fragment != null) {
			fragment.loadItems();
		}
	}

	protected final void setHeaderTitle(CharSequence title) {

		ViewGroup header = getHeaderView();

		// A null title leaves a present header untouched, and pendingTitle is cleared only once a
		// title has actually been shown.
		if (headerVisible && header != null) {
			if (title != null) {
				final TextView tv = (TextView) header
						.findViewById(R.id.fragment_header_title);
				tv.setText(title);

				header.setVisibility(View.VISIBLE);

				pendingTitle = null;
			}
		} else if (headerVisible) {
			// No header view yet, so remember the title until there is one
			pendingTitle = title;
		} else if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before onCreate; after that point neither onCreate nor onStart would bind the
	 * service.
	 */
	protected final void keepServiceBound() {
		bindState = BIND_ON;
	}

	protected final void hideKeyboard(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getAppContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected final void openUrl(String url) {
		startActivity(IntentFactory.postDialogIntent(url, false));
	}

	protected final void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		clipboard.setText(text);

		AppHelper.showToast(getActivity(), getString(R.string.toast_success_copied), false);
	}

	protected final void trackImageView(AsyncImageView iv) {
		// Null views are ignored, so callers can pass a lookup result directly.
		if (iv != null)
			imageViews.add(new WeakReference<AsyncImageView>(iv));
	}

	protected final void setHeaderTitle(int resId) {
		setHeaderTitle(getString(resId));
	}

	protected final int getStreamTextColor() {
		Activity a = getActivity();
		if (a != null) {
			// Reads the theme attribute, falling back to the stream_dark_text resource color when
			// it is not set.
			final TypedArray t = a.getTheme().obtainStyledAttributes(
					new int[] { R.attr.streamPrimaryTextColor });
			return t.getColor(0,
					a.getResources().getColor(R.color.stream_dark_text));
		}
		// Fixed ARGB color used when no activity is attached.
		return 0xFF2B2B29;
	}

	protected final int getBlueAccentColor() {
		Activity a = getActivity();
		if (a != null) {
			final TypedArray t = a.getTheme().obtainStyledAttributes(
					new int[] { R.attr.blueAccentColour });
			// Falls back to the action_bar_blue resource color when the theme does not set the
			// attribute.
			return t.getColor(0,
					a.getResources().getColor(R.color.action_bar_blue));
		}
		return 0xFF579DD0;
	}
	
	

	/*
	 * Protected Methods
	 * -----------------------------------------------------------------
	 */
	protected final Account2 getAccount() {
		// The first non-null account found is cached and returned on every later call.
		if (account == null) {
			Activity a = getActivity();
			if (a != null) {
				account = AccountManager2.getActiveAccount(a);
			}
		}
		return account;
	}

	protected SharedPreferences preferences;

	protected final Context getAppContext() {
		Activity activity = getActivity();
		// Null when detached, so callers such as bindFacebookService depend on an attached
		// activity.
		return activity != null ? activity.getApplicationContext() : null;
	}

	protected final ViewGroup getHeaderView() {
		// Stays null until the fragment's view exists, and after that the first lookup is kept.
		if (headerView == null) {
			View view = getView();
			if (view != null) {
				headerView = (ViewGroup) view.findViewById(R.id.fragment_header);
			}
		}
		return headerView;
	}

	protected final FacebookRequestService getService() {
		// Null until the connection has delivered a binder.
		return (serviceBinder != null ? serviceBinder.get() : null);
	}

	protected final boolean getHeaderVisible() {
		return this.headerVisible;
	}

	/**
	 * Subclass hook called on service connection; the default simply reloads.
	 */
	protected void onFragmentReady() {
		reload();
	}

	private void bindFacebookService() {
		Context c = getAppContext();
		// BIND_AUTO_CREATE starts the service if it is not already running.
		c.bindService(new Intent(c, FacebookRequestService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindFacebookService() {
		// Unbinding happens only after a binder has arrived, and the catch covers a service that
		// is no longer bound.
		if (serviceBinder != null) {
			try {
				getAppContext().unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				// No big deal, the service wasn't bound to start with... We can
				// ignore it.
			}
			serviceBinder = null;
		}
	}

	/** Brings the content back to its top. */
	public void scrollToTop() {
	}

	@Override
	public abstract void setRefreshing(boolean isMore);
}
