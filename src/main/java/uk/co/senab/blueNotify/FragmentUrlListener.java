/*
 * Base listener for dialogs owned by a DialogFragment. After the parent step stores the cookie,
 * each URL seen in a is checked first for a login page, then against the subclass's isTargetUrl. A
 * login URL raises an OK-only alert at most once per listener. A target URL stops the WebView,
 * dismisses the dialog and hands the URL to onFragmentUrlMatched. b hides the dialog when a target
 * URL is reached. The fragment is held weakly, so the callback is skipped once the fragment has
 * been collected.
 */
package uk.co.senab.blueNotify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class FragmentUrlListener<T extends DialogFragment> extends AppDialogListener {
	private final WeakReference<T> fragmentRef;
	/**
	 * Set after the first alert so that later login URLs on this listener show nothing.
	 */
	private boolean loginPromptShown = false;

	public FragmentUrlListener(final T fragment) {
		super(fragment.getActivity());
		fragmentRef = new WeakReference<T>(fragment);
	}

	@Override
	public final void a(Dialog dialog, WebView view, String url) {
		super.a(dialog, view, url);

		List<String> pathSegments = Uri.parse(url).getPathSegments();
		// Only the first path segment is checked: a path of /login.php counts, /home/login does
		// not, and an empty path never does.
		final boolean requiresLogin = !pathSegments.isEmpty() && pathSegments.get(0).contains("login");

		if (requiresLogin) {
			// We need to show error
			if (!loginPromptShown) {
				// Build an error dialog, and show it.
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());

				builder.setIcon(R.drawable.icon).setTitle(R.string.p_login).setMessage(R.string.function_need_login_message);

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

				loginPromptShown = true;
			}
		} else if (isTargetUrl(url)) {
			view.stopLoading();
			// Dismiss failures are ignored so the fragment callback still runs.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// Do nothing
			}

			final T fragment = fragmentRef.get();
			if (null != fragment) {
				onFragmentUrlMatched(fragment, url);
			}
		}
	}

	@Override
	public final void b(Dialog dialog, WebView view, String url) {
		super.b(dialog, view, url);

		// Hide the dialog once the target URL is reached
		if (isTargetUrl(url) && dialog.isShowing()) {
			dialog.hide();
		}
	}

	protected abstract boolean isTargetUrl(String url);

	protected abstract void onFragmentUrlMatched(T fragment, String url);

	public final Fragment getFragment() {
		return fragmentRef.get();
	}
}
