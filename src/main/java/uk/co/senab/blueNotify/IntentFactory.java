package uk.co.senab.blueNotify;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.youtube.player.d;

public final class IntentFactory {

	/**
	 * Uses a custom action for a login without UI. The original intent travels in
	 * account_launch_intent only when it is not null, and CLEAR_TOP clears the activities above an
	 * existing instance.
	 */
	public static Intent loginIntent(String loginId, Intent originalIntent) {
		final Intent i = new Intent("uk.co.senab.blueNotify.action.LOGIN_NO_UI");
		i.putExtra("account_login_id", loginId);
		if (originalIntent != null) {
			i.putExtra("account_launch_intent", originalIntent);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	public static Intent marketIntent(String packageName) {
		String str = "market://details?id=" + packageName;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(str));
	}

	public static Intent albumsIntent(boolean singleTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://albums"));
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static Intent checkinIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://checkin"));
	}

	public static Intent eventsIntent(boolean singleTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://events"));
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static Intent inboxIntent(boolean singleTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://inbox"));
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static Intent streamIntent(boolean singleTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://stream"));
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	/**
	 * Post and profile ids are added as extras only when they are non-null, so a receiver must
	 * cope with either one being absent.
	 */
	public static Intent notificationsIntent(boolean singleTop, String postId, String profileId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://notifications"));
		if (postId != null) {
			intent.putExtra("post_id", postId);
		}
		if (profileId != null) {
			intent.putExtra("profile_id", profileId);
		}
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static String photoUrl(String photoId) {
		return "fplus://photo?pid=" + photoId;
	}

	public static Intent postDialogIntent(String postId, boolean newTask) {
		// The id is substituted as text, so a null postId produces id=null.
		String postUri = String.format("fplus://postdialog?id=%s", postId);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postUri));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static Intent postToFeedIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed"));
	}

	/**
	 * Always opens tab 1 of the profile.
	 */
	public static Intent profileIntent(String profileId, boolean singleTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl(profileId,
				1)));
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static String profileUrl(String sourceId, int tab) {
		StringBuilder builder = new StringBuilder("fplus://profile?id=").append(sourceId);
		if (tab != -1) {
			builder.append("&tab=" + tab);
		}
		return builder.toString();
	}

	public static Intent chooserIntent(Intent intent, String chooserTitle) {
		// Below API level 19 the intent is wrapped in a system chooser with the given title; from
		// 19 on it is returned unchanged and chooserTitle is ignored.
		if (Build.VERSION.SDK_INT < 19) {
			return Intent.createChooser(intent, chooserTitle);
		} else {
			return intent;
		}
	}

	public static Intent notifPressIntent(String notificationId, String accountId,
			boolean launchId, boolean fromNotificationPopup) {
		// Uses ACTION_EDIT rather than ACTION_VIEW, with both ids carried in the query string.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("fplus://notifpress?id="
				+ notificationId + "&accountid=" + accountId));
		intent.putExtra("extra_notification_read_id_launch", launchId);
		intent.putExtra("extra_from_popup_or_notification",
				fromNotificationPopup);
		return intent;
	}

	public static Intent setupAssistantIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://setupassistant"));
	}

	public static Intent errorIntent(String title, String message, boolean requiresLogin) {
		Intent intent = new Intent("uk.co.senab.blueNotify.action.SHOW_ERROR");
		intent.putExtra("error_title", title);
		intent.putExtra("error_message", message);
		intent.putExtra("requires_login", requiresLogin);
		return intent;
	}

	/**
	 * The request code is intent.hashCode(), and FLAG_UPDATE_CURRENT makes a matching existing
	 * PendingIntent take the new extras rather than being duplicated; the service and broadcast
	 * variants below work the same way.
	 */
	public static PendingIntent activityPendingIntent(final Context context, Intent intent) {
		return PendingIntent.getActivity(context, intent.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent servicePendingIntent(final Context context, Intent intent) {
		return PendingIntent.getService(context, intent.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent broadcastPendingIntent(final Context context, Intent intent) {
		return PendingIntent.getBroadcast(context, intent.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static Intent zippedItemsIntent(int initialTab) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://zippeditems"));
		intent.putExtra("tab", initialTab);
		return intent;
	}

	public static Intent savedImagesPickerIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://savedimagespicker"));
	}

	public static Intent manageUploadsIntent(int tab) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://manageuploads"));
		intent.putExtra("tab", tab);
		return intent;
	}

	/**
	 * Uses the intent from d.a(activity, ytId) only when AppHelper.isYoutubeSupported and
	 * d.a(activity) both return true and an id can be extracted. Otherwise it falls back to a
	 * plain ACTION_VIEW intent started in a new task.
	 */
	public static Intent videoIntent(Activity activity, String videoUrl) {
		Intent videoIntent = null;

		if (AppHelper.isYoutubeSupported(activity, videoUrl) && d.a(activity)) {
			String ytId = AppHelper.extractYoutubeId(videoUrl);
			if (ytId != null) {
				videoIntent = d.a(activity, ytId);
			}
		}

		if (videoIntent == null) {
			String intentUrl = videoUrl;
			if (videoUrl != null && videoUrl.contains("youtube.com/v/")) {
				// Drops the query string and rewrites the path: youtube.com/v/abc?version=3
				// becomes youtube.com/watch?v=abc.
				intentUrl = videoUrl.split("\\?")[0].replace("youtube.com/v/", "youtube.com/watch?v=");
			}

			videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return videoIntent;
	}
}
