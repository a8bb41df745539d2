/*
 * Drives a login WebView dialog for a fragment. A progress dialog appears at construction, and
 * each page start is classed as a login page, a final URL or something else. The first time a
 * final URL starts loading, a LoadUrlTask is scheduled to load the URL built by the subclass, and
 * that task sets finished. The next page start after that stops loading, dismisses both dialogs
 * and calls onLoginComplete if the fragment still exists.
 */
package uk.co.senab.blueNotify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class LoginDialogClient<T extends DialogFragment> extends AppDialogListener {

	protected abstract boolean isFinalUrl(String url);

	protected abstract void onLoginComplete(T dialogFragment);

	final String startUrl;
	/**
	 * Held weakly so the client does not keep the fragment alive; if the fragment has been
	 * collected, finishLogin skips onLoginComplete.
	 */
	private final WeakReference<T> fragmentRef;
	private final ProgressDialog progressDialog;
	/**
	 * Package-private so that LoadUrlTask can set it after it loads the built URL.
	 */
	boolean finished = false;
	private final boolean delayLoad;
	private boolean loginShown = false;
	private final Handler handler = new Handler();

	protected abstract String buildLoadUrl(String baseUrl);

	public LoginDialogClient(T fragment, String baseUrl, boolean delayLoad) {
		super(fragment.getActivity());
		startUrl = baseUrl;
		this.fragmentRef = new WeakReference<T>(fragment);
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setMessage(fragment.getActivity().getString(R.string.loading));
		progressDialog.show();
		this.delayLoad = delayLoad;
	}

	@Override
	public final void onDialogPageStarted(Dialog dialog, WebView view, String url) {
		super.onDialogPageStarted(dialog, view, url);
		
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        // A page counts as a login page when its first path segment contains "login". For example,
        // a path /login.php counts, while the root path, which has no segments, does not.
        boolean isLogin = !segments.isEmpty() && segments.get(0).contains("login");

		if (isLogin) {
			dialog.show();

			// loginShown makes the explanatory alert appear at most once per client, even if login
			// pages load several times.
			if (!loginShown) {
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
				builder.setIcon(R.drawable.icon).setTitle(R.string.p_login).setMessage(R.string.function_need_login_message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				loginShown = true;
			}
		} else if (isFinalUrl(url)) {
			if (!finished) {
				if (delayLoad) {
					// When delayLoad is set, the load waits 4000 ms; otherwise it is posted to run
					// on the handler's next turn.
					handler.postDelayed(new LoadUrlTask(this, view), 4000);
				} else {
					handler.post(new LoadUrlTask(this, view));
				}
			} else {
				finishLogin(dialog, view);
			}
		} else {
			if (finished) {
				finishLogin(dialog, view);
			}
		}
	}

	@Override
	public final void onDialogPageFinished(Dialog dialog, WebView view, String url) {
		super.onDialogPageFinished(dialog, view, url);

		if (isFinalUrl(url)) {
			if (dialog.isShowing()) {
				dialog.hide();
			}
		}
	}

	private void finishLogin(Dialog dialog, WebView view) {
		view.stopLoading();

		// Dismiss can throw if the dialog's window is already gone. Such failures are ignored so
		// that the fragment lookup and onLoginComplete still run.
		try {
			progressDialog.dismiss();
		} catch (Exception ignore) {}

		try {
			dialog.dismiss();
		} catch (Exception ignore) {}

		T fragment = fragmentRef.get();
		if (fragment != null) {
			onLoginComplete(fragment);
		}
	}
	
	@Override
	public final void onDialogDismissed() {
		super.onDialogDismissed();
		
		try {
			progressDialog.dismiss();
		} catch (Exception ignore) {}
	}

}
