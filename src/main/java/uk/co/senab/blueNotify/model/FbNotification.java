/*
 * Represents one notification row in the "notifications" table and turns it into an Intent that
 * opens its target. The constructor derives objectType from the url when none is given and, for
 * type 0, extracts fbId from the url's query parameters. getTargetIntent, getTargetId,
 * getMobileIntent and getZeroRatedIntent then branch on the int type and objectType, reparsing url
 * through getGroupOrEventId, buildUrl and getLastNumericSegment. Static methods read, upsert and
 * sync rows through the helper's notification DAO; save and syncAll do their reads and writes
 * inside one runInTransaction callback.
 */
package uk.co.senab.blueNotify.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.IntentFactory;

@DatabaseTable(tableName = "notifications")
public class FbNotification implements Serializable {

	private static final long serialVersionUID = -1917730075898974865L;

	/**
	 * The id given to the notification by Facebook. Unique across all
	 * notifications
	 */
	@DatabaseField(id = true, columnName = "id")
	private String notificationId;

	/**
	 * The recipient of the notification
	 */
	@DatabaseField(columnName = "recipient")
	private String recipient;

	/**
	 * The text of the notification
	 */
	@DatabaseField(columnName = "text")
	private String text;

	@DatabaseField(columnName = "sender")
	private String sender;

	@DatabaseField(columnName = "body")
	private String body;

	/**
	 * Notification created timestamp
	 */
	@DatabaseField(columnName = "time")
	private long time;

	/**
	 * Whether unread or not.
	 */
	@DatabaseField(columnName = "unread")
	private boolean unread = false;

	/**
	 * Code that drives every switch below. 0 is the only value for which the constructor parses
	 * fbId, and isEnabledByPrefs maps 1 to 5 to preference keys.
	 */
	@DatabaseField(columnName = "type")
	public int type;

	@DatabaseField(columnName = "url")
	private String url;

	/**
	 * Derived from the url for type 0 notifications; for any other type the constructor never
	 * assigns it, so it stays null.
	 */
	@DatabaseField(columnName = "fb_id")
	private String fbId;

	/**
	 * Compared against "friend", "group", "event", "album", "poke", "pages" and "app_request";
	 * inferObjectType can only produce "pages" or null.
	 */
	@DatabaseField(columnName = "object_type")
	private String objectType;

	@DatabaseField(columnName = "app_id")
	private String appId;

	public FbNotification() {
	}

	public FbNotification(String notificationId, String fbId, String recipient, String sender, String text,
			String body, long time, int type, String link, String objectType, boolean unread, String appId) {
		this.notificationId = notificationId;
		this.recipient = recipient;
		this.text = text;
		this.sender = sender;
		// Trimmed on the way in, and a null body stays null.
		this.body = body == null ? null : body.trim();

		this.time = time;
		this.type = type;
		this.url = link;
		this.unread = unread;
		this.appId = appId;

		// this.url must already be set above, because inferObjectType reads it; an empty string
		// counts as absent.
		if (objectType == null || objectType.length() <= 0) {
			// If we don't have an object type as a param we just infer one from
			// the URL
			this.objectType = inferObjectType();
		} else {
			// Otherwise we use the object type given to us
			this.objectType = objectType;
		}

		if (type == 0) {
			// If we're a notification item, then we want to check the URL to
			// see if we can parse and use the fb_id contained in there
			final Uri uri = Uri.parse(link);
			// The first non-null value wins, checked in the order story_fbid, fbid, pid, v; for
			// example "?fbid=7&pid=9" gives "7".
			final String storyFbId = uri.getQueryParameter("story_fbid");
			final String fbidParam = uri.getQueryParameter("fbid");
			final String pid = uri.getQueryParameter("pid");
			final String video = uri.getQueryParameter("v");

			String fb_id;
			if (storyFbId != null) {
				fb_id = storyFbId;
			} else if (fbidParam != null) {
				fb_id = fbidParam;
			} else if (pid != null) {
				fb_id = pid;
			} else if (video != null) {
				fb_id = video;
			} else {
				fb_id = null;
			}

			if (fb_id == null) {
				// Finally lets fix up the URL, and check again
				final String updatedUrl = buildUrl(link);
				final Uri updatedUri = Uri.parse(updatedUrl);
				fb_id = updatedUri.getQueryParameter("story_fbid");
			}

			// An empty id, such as "story_fbid=" with no value, falls back to the fbId argument.
			if (fb_id != null && fb_id.length() > 0) {
				this.fbId = fb_id;
			} else {
				this.fbId = fbId;
			}
		}
	}

	@Override
	public String toString() {
		return "FbNotification [notificationId=" + notificationId + ", recipient=" + recipient + ", sender=" + sender
				+ ", fbId=" + fbId + ", text=" + text + ", objectType=" + objectType + ", time=" + time + ", unread="
				+ unread + ", type=" + type + ", url=" + url + ", body=" + body + "]";
	}

	/**
	 * Chooses the screen for this notification. Type 0 branches on objectType, types 1, 2 and 5
	 * open fixed IntentFactory targets, types 3 and 4 open the mobile site, and any other type
	 * gives null.
	 */
	public final Intent getTargetIntent(String currentUserId) {
		final Intent intent;
		final String targetGroupOrEventId = getGroupOrEventId();

		switch (type) {
			case 0:
				final String objectId;

				if (objectType != null && objectType.equals("friend")) {
					// Opens the recipient's profile, unless the recipient is the current user and
					// a sender is known, in which case it opens the sender's. For example,
					// recipient "A", current user "A" and sender "B" opens "B".
					objectId = !recipient.equals(currentUserId) || sender == null ? recipient : sender;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (objectType != null && objectType.equals("group") && targetGroupOrEventId == null) {
					objectId = fbId;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (objectType != null && objectType.equals("group")) {
					objectId = targetGroupOrEventId;
					intent = IntentFactory.notificationsIntent(true, objectId, fbId);
				} else if (objectType != null && objectType.equals("event") && targetGroupOrEventId == null) {
					objectId = fbId;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (objectType != null && objectType.equals("event")) {
					objectId = targetGroupOrEventId;
					intent = IntentFactory.notificationsIntent(true, objectId, fbId);
				} else if (objectType != null && objectType.equals("album")) {
					objectId = fbId;
					intent = IntentFactory.albumsIntent(false);
				} else if (objectType != null && objectType.equals("poke")) {
					objectId = sender;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (objectType != null && objectType.equals("pages")) {
					objectId = fbId;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (objectType != null && objectType.equals("app_request")) {
					objectId = appId;
					intent = IntentFactory.profileIntent(objectId, false);
				} else if (fbId != null && fbId.length() > 0) {
					objectId = fbId;
					intent = IntentFactory.notificationsIntent(true, objectId, null);
				} else {
					if (recipient != null) {
						objectId = !recipient.equals(currentUserId) || sender == null ? recipient : sender;
						intent = IntentFactory.profileIntent(objectId, false);
					} else {
						intent = getMobileIntent();
					}
				}
				break;

			case 1:
				intent = IntentFactory.inboxIntent(false);
				break;

			case 2:
				intent = IntentFactory.profileIntent(recipient, false);
				break;

			case 5:
				intent = IntentFactory.eventsIntent(false);
				break;

			case 4:
			case 3:
				intent = getMobileIntent();
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	/**
	 * Picks the parsed group or event id when there is one. Otherwise it picks a non-empty fbId,
	 * unless objectType is friend, album, poke, pages or app_request, and otherwise null.
	 * containsTarget looks this id up.
	 */
	public final String getTargetId() {
		String targetId;

		final String targetGroupOrEventId = getGroupOrEventId();

		if ((objectType != null && objectType.equals("group") && targetGroupOrEventId != null)
				|| (objectType != null && objectType.equals("event") && targetGroupOrEventId != null)) {
			targetId = targetGroupOrEventId;
		} else if (fbId != null && fbId.length() > 0 && !"friend".equals(objectType) && !"album".equals(objectType)
				&& !"poke".equals(objectType) && !"pages".equals(objectType) && !"app_request".equals(objectType)) {
			targetId = fbId;
		} else {
			targetId = null;
		}
		return targetId;
	}

	private String getGroupOrEventId() {
		// Only group and event notifications that have a url are parsed; every other case gives
		// null.
		if (url != null && objectType != null && ("group".equals(objectType) || "event".equals(objectType))) {
			final String[] segments = url.split("[/?]+");
			// Holds the last segment looked at when no numeric one is found
			String segment = null;
			// Walks back from the last segment and stops before index 0, returning the first
			// segment AppHelper.isNumeric accepts; the example yields "456".
			for (int i = segments.length - 1; i > 0; i--) {
				segment = segments[i];
				if (segment != null && segment.length() > 0 && AppHelper.isNumeric(segment)) {
					if ("groups".equals(segments[i - 1])) {
						return null;
					}

					if ("events".equals(segments[--i])) {
						return null;
					}

					return segment;
				}
			}
			// With no numeric segment, this returns the last segment examined (segments[1]), or
			// null when the split produced a single segment.
			return segment;
		}
		return null;
	}

	public final boolean containsTarget(HashMap<String, ZippedItem> targets) {
		final String targetId = getTargetId();
		// False when targets is null or there is no target id; otherwise whether the map has that
		// id as a key.
		if (targets != null && targetId != null) {
			return targetId != null && targets.containsKey(targetId);
		}
		return false;
	}

	public final boolean isEventWithoutId() {
		return objectType != null && objectType.equals("event") && getGroupOrEventId() == null;
	}

	public final boolean isGroupWithoutId() {
		return objectType != null && objectType.equals("group") && getGroupOrEventId() == null;
	}

	public final String getFbId() {
		return fbId;
	}

	public final long getTime() {
		return time;
	}

	public final String getSender() {
		return sender;
	}

	/**
	 * Types 0 and 2 send url through buildUrl and replace every "www" with "m"; types 1, 3, 4 and
	 * 5 use fixed mobile pages; any other type gives null.
	 */
	public final Intent getMobileIntent() {
		final String targetURL;
		switch (type) {
			case 0:
			case 2:
				// buildUrl calls contains on its argument, so url must be non-null for these
				// types.
				targetURL = buildUrl(url).replace("www", "m");
				break;

			case 1:
				targetURL = "http://m.facebook.com/#!/messages/";
				break;

			case 3:
				targetURL = "http://m.facebook.com/#!/friends.php";
				break;

			case 4:
				targetURL = "http://m.facebook.com/#!/grouphome.php";
				break;

			case 5:
				targetURL = "http://m.facebook.com/#!/eventhome.php";
				break;

			default:
				targetURL = null;
				break;
		}

		final Intent intent;
		if (targetURL != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
			// The same boolean extra is added to each intent this method builds.
			intent.putExtra("extra_release_keyguard_lock", true);
		} else {
			intent = null;
		}
		return intent;
	}

	public final Intent getViewIntent() {
		// Opens the raw url when present, otherwise the mobile rewrite.
		return url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : getMobileIntent();
	}

	public final Intent getZeroRatedIntent() {
		final String targetURL;
		switch (type) {
			case 0:
			case 2:
				// Same rewrite as getMobileIntent, but "www" becomes "0".
				targetURL = buildUrl(url).replace("www", "0");
				break;

			case 1:
				targetURL = "http://0.facebook.com/inbox/";
				break;

			case 3:
			case 4:
			case 5:
				// Open the mobile intent instead
				return getMobileIntent();

			default:
				targetURL = null;
				break;
		}

		final Intent intent;
		if (targetURL != null) {
			// Uri.encode percent-encodes the target so that its own "?" and "&" stay inside the
			// next parameter of the login page.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://0.facebook.com/login.php?next=" + Uri.encode(targetURL)));
			intent.putExtra("extra_release_keyguard_lock", true);
		} else {
			intent = null;
		}
		return intent;
	}

	public final String getBody() {
		return body;
	}

	public final String getNotificationId() {
		return notificationId;
	}

	public final String getRecipient() {
		return recipient;
	}

	public final String getText() {
		return text;
	}

	public final Date getDate() {
		return new Date(time);
	}

	public final boolean isUnread() {
		return unread;
	}

	public final void markRead() {
		unread = false;
	}

	public final int computeKey(String prefix) {
		// Hash of prefix + "_" + notificationId; for example, prefix "n" and id "42" hash the
		// string "n_42". One notification gets a distinct key per prefix, although different
		// strings can share a hash code.
		return new StringBuilder(prefix).append("_").append(notificationId).toString().hashCode();
	}

	private String buildUrl(String url) {
		// Any url containing "php" anywhere is returned unchanged; when no numeric segment exists,
		// the story_fbid value is left empty.
		if (!url.contains("php")) {
			final StringBuilder sb = new StringBuilder();
			sb.append("http://www.facebook.com/profile.php?id=").append(recipient).append("&story_fbid=");

			String id = getLastNumericSegment();
			if (id != null)
				sb.append(id);
			return sb.toString();
		}
		return url;
	}

	public static List<FbNotification> getAll(DatabaseHelper helper) throws SQLException {
		final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
		final QueryBuilder<FbNotification, String> qb = dao.queryBuilder();
		// Newest first by time. Unlike the null-tolerant helpers, this one dereferences helper
		// directly.
		qb.orderBy("time", false);
		return dao.query(qb.prepare());
	}

	public static List<FbNotification> getUnread(DatabaseHelper helper) throws SQLException {
		final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
		final QueryBuilder<FbNotification, String> qb = dao.queryBuilder();
		// Only unread rows, newest first.
		qb.where().eq("unread", true);
		qb.orderBy("time", false);
		return dao.query(qb.prepare());
	}

	public static FbNotification findById(DatabaseHelper helper, String id) throws SQLException {
		final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
		return dao.queryForId(id);
	}

	public static FbNotification findByFbId(DatabaseHelper helper, String id) throws SQLException {
		final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
		final QueryBuilder<FbNotification, String> qb = dao.queryBuilder();
		// Several rows can share an fb_id; only the first row in query order is returned, or null
		// when none match.
		qb.where().eq("fb_id", id);
		final List<FbNotification> list = dao.query(qb.prepare());
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public static void save(DatabaseHelper helper, final FbNotification notification) throws SQLException {
		if (helper != null) {
			final Dao dao = helper.getFbNotificationDao();
			// The lookup and the update-or-create run together in one runInTransaction callback; a
			// null helper does nothing.
			helper.runInTransaction(new Callable() {
				public Object call() throws SQLException {
					if (findById(helper, notification.getNotificationId()) != null) {
						dao.update(notification);
					} else {
						dao.create(notification);
					}
					return null;
				}
			});
		}
	}

	/**
	 * Upserts every item in itemList. With doCleanup set, it also deletes stored rows missing from
	 * itemList that are type 0 or for which AppHelper.isExpired(time, 86280000L) returns true;
	 * every other row stays.
	 */
	public static void syncAll(DatabaseHelper helper, final List<FbNotification> itemList, final boolean doCleanup)
			throws SQLException {
		if (helper == null)
			return;
		
		final Dao dao = helper.getFbNotificationDao();
		helper.runInTransaction(new Callable() {
			public Object call() throws SQLException {
				final List<FbNotification> existing = getAll(helper);
				final Map<String, FbNotification> existingMap = new HashMap<String, FbNotification>();
				// Keyed by notification id, so each incoming item is matched with one map lookup.
				for (FbNotification item : existing) {
					existingMap.put(item.getNotificationId(), item);
				}

				// Removing each processed key leaves in existingMap only the stored rows that
				// itemList no longer contains, and these are the cleanup candidates.
				for (FbNotification item : itemList) {
					final String key = item.getNotificationId();
					if (existingMap.containsKey(key)) {
						dao.update(item);
					} else {
						dao.create(item);
					}
					// Remove item from map
					existingMap.remove(key);
				}

				if (doCleanup) {
					for (FbNotification remove : existingMap.values()) {
						// A type 0 row missing from the sync is deleted at once; other types are
						// deleted only when the expiry check passes.
						if (remove.type == 0
                                || AppHelper.isExpired(remove.getTime(), 86280000L)) {
							dao.delete(remove);
						}
					}
				}

				return null;
			}
		});
	}

	private String inferObjectType() {
		String inferredType = null;
		if (url != null) {
			for (String part : url.split("/")) {
				if (part != null && part.equals("pages")) {
					inferredType = "pages";
					break;
				}
			}
		}
		return inferredType;
	}

	private String getLastNumericSegment() {
		if (url != null) {
			final String[] segments = url.split("[/?]+");
			for (int i = segments.length - 1; i > 0; i--) {
				final String frag = segments[i];
				if (frag != null && frag.length() > 0 && AppHelper.isNumeric(frag)) {
					return frag;
				}
			}
		}
		return null;
	}

	public final String getPostOwnerId() {
		if (url != null) {
			final String[] segments = url.split("[/?]+");
			for (int i = segments.length - 1; i > 0; i--) {
				final String frag = segments[i];
				if (frag != null && frag.equals("posts")) {
					return segments[--i];
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether this notification is allowed by the preference settings.
	 * 
	 * @param prefs - Shared Preferences to check
	 * @return true if allowed, otherwise false.
	 */
	public final boolean isEnabledByPrefs(SharedPreferences prefs) {
		// Missing keys default to true, so each category alerts until it is turned off.
		final boolean alertBirthdays = prefs.getBoolean("pref_alert_birthdays", true);
		final boolean alertMessages = prefs.getBoolean("pref_alert_messages", true);
		final boolean alertFriendRequests = prefs.getBoolean("pref_alert_friend_requests", true);
		final boolean eventInvites = prefs.getBoolean("pref_event_invites", true);
		final boolean groupInvites = prefs.getBoolean("pref_group_invites", true);

		// Each disabled preference blocks one type: 2 for birthdays, 1 for messages, 3 for friend
		// requests, 5 for events and 4 for groups. Type 0 and any other code always pass.
		return (alertBirthdays || type != 2) && (alertMessages || type != 1)
				&& (alertFriendRequests || type != 3) && (eventInvites || type != 5)
				&& (groupInvites || type != 4);
	}
}
