/*
 * Builds a javascript: URL that fills in and submits a form on the loaded page, decides from each
 * loaded URL's path when the post is done, and then closes the posting fragment. The numeric
 * target picks the form field, the form and the pages that count as finished.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.LoginDialogClient;
import uk.co.senab.blueNotify.R;

/**
 * Handles Javascript 'fill in and send' logic when loading url in WebView
 * 
 */
final class PostToFeedWebClient extends LoginDialogClient {
	String accessToken = null;
	int target;

	@Override
	protected final String buildLoadUrl(String post) {
		String suffix;
		String formName;

		// Targets 1 and 3 use the field message and forms posting to /wall.php, 2 and 4 use
		// message and /group, and any other value uses status and /home.php.
		switch (target) {
			case 1:
			case 3:
				formName = "message";
				suffix = "/wall.php";
				break;
			case 2:
			case 4:
				formName = "message";
				suffix = "/group";
				break;
			default:
				formName = "status";
				suffix = "/home.php";
				break;
		}

		// URLEncoder writes spaces as +, which the script's decoding would keep, so each + becomes
		// %20: "hi there" gives hi%20there, which decodes back to "hi there". Only the first
		// element with the field name is filled, yet every form whose action contains the suffix
		// is submitted.
		return "javascript:{" + "var message = unescape(decodeURI('" +
				URLEncoder.encode(post).replaceAll(Pattern.quote("+"), "%20") + "'));" +
				"var array = document.getElementsByName('" + formName + "');" +
				"if(array.length>0){" + "array[0].value=message;" +
				"}" + "for(i=0,z=document.forms.length;i<z;i++){" +
				"var action = document.forms[i].action;" +
				"if(action.indexOf('" + suffix + "')!=-1){" +
				"document.forms[i].submit();" +
				"}" +
				"}" +
				"}";
	}

	@Override
	protected final boolean isFinalUrl(String url) {
		boolean isFinal = false;

		// An empty path, such as the site root, is final for every target.
		final List<String> path = Uri.parse(url).getPathSegments();

		switch (target) {
			case 1:
				if (path.isEmpty() || "wall.php".equals(path.get(0)) || "profile.php".equals(path.get(0))) {
					isFinal = true;
				}
				break;
			case 2:
				if (path.isEmpty() || "groups".equals(path.get(0)) || "profile.php".equals(path.get(0))) {
					isFinal = true;
				}
				break;
			case 4:
				if (path.isEmpty() || "events".equals(path.get(0))) {
					isFinal = true;
				}
				break;
			case 3:
				// Final unless still on a login page
				if (path.isEmpty() || "wall.php".equals(path.get(0)) ||
						!("a".equals(path.get(0)) || "login.php".equals(path.get(0)))) {
					// So /login.php and /a/... stay unfinished, while /home.php ends the flow.
					isFinal = true;
				}
				break;
			default:
				if (path.isEmpty() || "home.php".equals(path.get(0))) {
					isFinal = true;
				}
				break;
		}

		return isFinal;
	}

	@Override
	protected final void onLoginComplete(DialogFragment dialog) {
		final PostToFeedFragment fragment = (PostToFeedFragment) dialog;
		final Activity activity = fragment.getActivity();

		if (activity != null) {
			AppHelper.showToast(activity, fragment.getString(R.string.facebook_post_successful), true);
		}

		// dismiss can throw IllegalStateException once state is saved; it is ignored, and an
		// embedded fragment finishes its activity instead.
		if (fragment.getShowsDialog()) {
			try {
				fragment.dismiss();
			} catch (IllegalStateException e) {}
		} else if (activity != null) {
			activity.finish();
		}
	}

	public PostToFeedWebClient(PostToFeedFragment fragment, String post, String token, int postTarget) {
		super(fragment, post, true);
		accessToken = token;
		target = postTarget;
	}
}
