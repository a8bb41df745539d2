/*
 * Gives one signed-in account access to remote Facebook data, backed by that account's local
 * database cache. Most public getters follow the same path. They read the cached rows, decide
 * whether to refresh (caller flag, empty cache, or a stored timestamp that has expired), call a
 * private fetch method, and write the result back. The fetch methods build a Bundle and send it
 * through one of four request helpers. Those helpers share one Facebook client, the account's
 * preferences and the network check. Failures are not thrown to callers; they go through
 * reportError and the method returns null or false instead.
 */
package uk.co.senab.blueNotify.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase;
import com.handmark.friendcaster.account.AccountDatabase2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.RequestType;
import uk.co.senab.blueNotify.config.AppConfig;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.model.CommentsResponse;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.model.FbApp;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.FriendRequest;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.GroupMember;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.InboxThread;
import uk.co.senab.blueNotify.model.InboxThreadMessage;
import uk.co.senab.blueNotify.model.MutualFriend;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.PagesResponse;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoTag;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.model.Place;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.SearchResult;
import uk.co.senab.blueNotify.model.StatusUpdate;
import uk.co.senab.blueNotify.model.StreamPage;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.model.Video;
import uk.co.senab.blueNotify.model.ZippedItem;

public final class FacebookService {

	/**
	 * Orders events by start time, newest first, because object2 is compared against object1; for
	 * start times 100 and 200, the event at 200 sorts ahead.
	 */
	class EventComparator implements Comparator<Event> {

		@Override
		public int compare(Event object1, Event object2) {
			return Long.valueOf(object2.getStartTime()).compareTo(object1.getStartTime());
		}
	}

	/**
	 * The group, group-member, mutual-friend and page comparators all sort alphabetically by name,
	 * ignoring case, so "alice" and "Bob" come out as alice, Bob.
	 */
	class GroupComparator implements Comparator<Group> {
		@Override
		public int compare(Group object1, Group object2) {
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
	}

	class GroupMemberComparator implements Comparator<GroupMember> {
		@Override
		public int compare(GroupMember object1, GroupMember object2) {
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
	}

	class MutualFriendComparator implements Comparator<MutualFriend> {
		@Override
		public int compare(MutualFriend object1, MutualFriend object2) {
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
	}

	class PageComparator implements Comparator<Page> {
		@Override
		public int compare(Page object1, Page object2) {
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
	}

	/**
	 * Used for the network check, resources, broadcasts and error logging, and as the application
	 * context holding the app config.
	 */
	private final Context context;

	/**
	 * The signed-in account; supplies the user id, the preferences, the access tokens and the
	 * session check done before most requests.
	 */
	private final Account2 session;

	/**
	 * Per-user database helper; every cache read and write in this class goes through it.
	 */
	private final DatabaseHelper database;

	/**
	 * One client shared by all request helpers, so the token set by the most recent helper stays
	 * on it for later requests.
	 */
	private final Facebook facebook;

	/**
	 * Account-scoped preferences holding the locale, the last-update timestamps, the cover photo
	 * and the last privacy choice.
	 */
	private final SharedPreferences prefs;

	/**
	 * May be null; both reportError and notifyLoginRequired check for that before calling it.
	 */
	private final RequestListener errorCallback;

	/**
	 * The database helper is looked up by the session's user id, so two services for different
	 * accounts do not share cached rows.
	 */
	public FacebookService(Context context, Account2 session,
			RequestListener errorHandler) {
		this.context = context;
		prefs = session.getPreferences(context);
		this.session = session;
		database = DatabaseHelperManager.getHelper(context, session.getUserId());
		facebook = AppHelper.createFacebook();
		errorCallback = errorHandler;
	}

	/**
	 * With no post, the comment goes to target under the user's own session. With a post, the
	 * reply goes to the post's id, and a stored page token is used when the sender or recipient is
	 * a page the user manages.
	 */
	public final boolean postComment(String target, Post post, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);

		String token = null, inReplyTo = target;
		if (post != null) {
			// The sender's page token is tried first, and the recipient's only when the sender has
			// none; if neither yields a token, the user session is used.
			token = getPageToken(post.getSenderId());
			if (token == null) {
				token = getPageToken(post.getRecipientId());
			}
			inReplyTo = post.getId();
		}

		String resp = token == null ? requestGraphMethod(inReplyTo + "/comments", params, "POST")
				: requestGraphMethodWithToken(inReplyTo + "/comments", params,
						"POST", token);
		return parseSuccess(resp, RequestType.POST_COMMENT);
	}

	public final void addFavourite(IGraphObject obj) {
		try {
			Favourite.addFromGraphObject(database, obj);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	/**
	 * Returns false without any request when the tag or target is null, or when no response
	 * arrives.
	 */
	public final boolean postPhotoTag(String target, PhotoTag tag) {
		boolean ok = false;
		if (tag != null && target != null) {
			Bundle args = new Bundle();
			args.putString("to", tag.getUid());
			// The tag's position is sent as its X and Y percentages, turned into strings.
			args.putString("x", String.valueOf(tag.getXPerc()));
			args.putString("y", String.valueOf(tag.getYPerc()));

			String resp = requestGraphMethod(target + "/tags", args, "POST");
			if (resp != null) {
				ok = parseSuccess(resp, RequestType.POST_PHOTO_TAG);
			}
		}
		return ok;
	}

	/**
	 * A check-in is posted to the user's own feed with the venue as the place. Message and tags
	 * are optional, and no request is made without a venue id.
	 */
	public final boolean postCheckin(String venueId, String message,
			String tags) {
		boolean ok = false;
		if (venueId != null) {
			Bundle params = new Bundle();
			params.putString("place", venueId);
			if (message != null) {
				params.putString("message", message);
			}

			if (tags != null) {
				params.putString("tags", tags);
			}

			String resp = requestGraphMethod("me/feed", params, "POST");
			ok = parseSuccess(resp, RequestType.POST_CHECKIN);
		}
		return ok;
	}

	/**
	 * Deletion is sent as a POST that carries method=delete instead of an HTTP DELETE.
	 */
	public final boolean deleteItem(String objToDel) {
		Bundle params = new Bundle();
		params.putString("method", "delete");

		String resp = requestGraphMethod(objToDel, params, "POST");
		boolean ok = parseSuccess(resp, RequestType.DELETE_ITEM);
		// The local post row is removed only after the server reports success, so a failed delete
		// leaves the cache unchanged.
		if (ok) {
			// If we delete a post, make sure it is evicted from the local cache
			try {
				Post.deletePostById(database, objToDel);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return ok;
	}

	/**
	 * Releases the per-user helper by user id, but the database field still refers to the same
	 * helper object afterwards.
	 */
	public final void clearUserCache() {
		DatabaseHelperManager.releaseHelperByName(context, session.getUserId());
	}

	/**
	 * Returns the album with one page of photos, starting at afterCursor. If the photo page cannot
	 * be fetched, the result is null even when a cached album existed, and nothing is saved.
	 */
	public final Album getAlbum(String aid, String afterCursor,
			boolean refresh) {
		Album localAlbum = null;
		if (aid != null) {
			try {
				localAlbum = Album.loadAlbum(database, aid);
			} catch (Exception e) {
				reportError(e, null);
			}

			// The server is asked for the album only on an explicit refresh or a cache miss.
			if (refresh || localAlbum == null) {
				Album serverAlbum = fetchAlbum(aid);
				if (serverAlbum != null) {
					// The cached album is kept only when its photo count matches the server count
					// and the server's updated date is not later. For example, a cached album with
					// 20 photos against a server count of 20 and the same date stays cached; a
					// server count of 21 swaps in the server copy.
					localAlbum = localAlbum != null
							&& localAlbum.getPhotoCount() == serverAlbum.getFbCount()
							&& !serverAlbum.getUpdatedDate().after(localAlbum.getUpdatedDate()) ? localAlbum
							: serverAlbum;
					localAlbum.markUpdatedFromFb();
				} else if (serverAlbum == null) {
					// When the Graph lookup fails, aid may be an FQL album id. It is mapped to its
					// object id and the call recurses with refresh forced on.
					String objId = fetchAlbumObjectId(aid);
					if (objId != null) {
						return getAlbum(objId, afterCursor, true);
					}
				}
			}

			// Photos are fetched even for a cached album, so the saved album always carries the
			// page of photos just loaded.
			if (localAlbum != null) {
				localAlbum = fetchAlbumPhotos(localAlbum, afterCursor);
				try {
					Album.saveAlbum(database, localAlbum);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return localAlbum;
	}

	/**
	 * Uses a nested FQL query that finds the album containing the photo with this object id.
	 * Returns the album's object_id from the first row, or null when there is no row or parsing
	 * fails.
	 */
	public final String getAlbumIdForPhoto(String id) {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString(
				"query",
				"SELECT object_id FROM album WHERE aid IN (SELECT aid FROM photo WHERE object_id = "
						+ id + ")");

		String resp = requestRestApi(params);
		try {
			JSONArray ret = new JSONArray(resp);
			if (ret.length() > 0) {
				return ret.getJSONObject(0).getString("object_id");
			}
		} catch (Exception e) {
			reportError(e, RequestType.GET_ALBUM_FROM_PHOTO);
		}
		return null;
	}

	/**
	 * A null userId means the signed-in user.
	 */
	public final List<Album> getAlbums(String userId, boolean refresh) {
		String uid = userId == null ? session.getUserId() : userId;

		List<Album> albums = null;
		try {
			albums = Album.loadAlbums(database, uid);
		} catch (Exception e) {
			reportError(e, null);
		}

		// Besides refresh and a cache miss, a cache of fewer than 5 albums also triggers a
		// refetch. If the fetch fails, null is returned and the cached list is dropped.
		if (refresh || albums == null || albums.size() < 5) {
			albums = fetchAlbums(uid);
			if (albums != null) {
				Collections.sort(albums);
				try {
					Album.saveAlbums(database, uid, albums);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}

		return albums;
	}

	/**
	 * The URL and the time of the update are stored only when a cover URL was found; the URL is
	 * returned either way.
	 */
	public final String updateCoverPhoto() {
		String coverUrl = fetchCoverPhotoUrl();
		if (coverUrl != null) {
			SharedPreferences.Editor e = prefs.edit();
			e.putString("pref_cover_photo_url", coverUrl);
			e.putLong("pref_cover_photo_last_update",
					System.currentTimeMillis());
			e.commit();
		}
		return coverUrl;
	}

	/**
	 * The zipped-item, upload and filter readers below only read the local database; on error they
	 * report it and return null.
	 */
	public final List<ZippedItem> getAllZippedItems() {
		List<ZippedItem> items = null;
		try {
			items = ZippedItem.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return items;
	}

	public final List<ZippedItem> getZippedItemsByType(int type) {
		List<ZippedItem> items = null;
		try {
			items = ZippedItem.getByType(database, type);
		} catch (Exception e) {
			reportError(e, null);
		}
		return items;
	}

	public final List<PhotoUpload> getPhotoUploads() {
		List<PhotoUpload> uploads = null;
		try {
			uploads = PhotoUpload.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return uploads;
	}

	public final void savePhotoUpload(PhotoUpload upload) {
		try {
			PhotoUpload.save(database, upload);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	public final List<NewsFeedCategoryFilter> getNewsFeedCategoryFilters() {
		List<NewsFeedCategoryFilter> filters = null;
		try {
			filters = NewsFeedCategoryFilter.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return filters;
	}

	/**
	 * Asks for up to 100 comments in stream order. previousCommentId is passed as the "after"
	 * cursor to read the next page.
	 */
	public final CommentsResponse getComments(String postId,
			String previousCommentId) {
		Bundle params = new Bundle();
		params.putString("filter", "stream");
		params.putString("limit", String.valueOf(100));

		if (previousCommentId != null) {
			params.putString("after", previousCommentId);
		}

		String resp = requestGraph(postId + "/comments", params);

		if (resp != null) {
			try {
				CommentsResponse response = Post.parseCommentsResponse(resp);
				// The post id is copied onto the response so callers know which post the comments
				// belong to.
				if (response != null) {
					response.setPostId(postId);
				}
				return response;
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_COMMENTS);
			}
		}
		return null;
	}

	/**
	 * Requests the owner, the times and the RSVP lists explicitly, so the parsed event includes
	 * who is attending, declined, maybe or not replied.
	 */
	public final Event getEvent(String id) {
		Bundle params = new Bundle();
		params.putString("fields",
				"owner,name,id,description,start_time,end_time,updated_time,noreply,maybe,attending,declined");

		String resp = requestGraph(id, params);
		if (resp != null) {
			try {
				return Event.parseEvent(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_EVENT);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_EVENT);
			}
		}
		return null;
	}

	/**
	 * Merges the user's events with events they have not replied to. Both are limited to events
	 * since one week ago and come back newest first; the two lists are appended as returned.
	 */
	public final List<Event> getEvents() {
		Bundle params = new Bundle();

		// Work out time frame to search in
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		// "since" is in seconds: a calendar time of 1,000,000,000,000 ms becomes "1000000000".
		params.putString("since", Long.toString(cal.getTimeInMillis() / 1000));

		List<Event> events = new ArrayList<Event>();
		String resp = requestGraph("me/events", params);
		if (resp != null) {
			try {
				List<Event> ret = Event.parseEvents(Util.parseJson(resp));
				if (ret != null) {
					events.addAll(ret);
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_EVENTS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_EVENTS);
			}
		}

		// The same Bundle is reused; requestGraph adds date_format and locale to it again, which
		// overwrites the same keys.
		String notRepliedResp = requestGraph("me/events/not_replied", params);
		if (notRepliedResp != null) {
			try {
				List<Event> notRepliedRet = Event.parseEvents(Util.parseJson(notRepliedResp));
				if (notRepliedRet != null) {
					events.addAll(notRepliedRet);
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_EVENTS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_EVENTS);
			}
		}
		Collections.sort(events, new EventComparator());
		return events;
	}

	public final List<Favourite> getFavourites() {
		List<Favourite> favourites = null;
		try {
			favourites = Favourite.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return favourites;
	}

	/**
	 * Serves cached friend lists unless refresh is set or the cache is empty. A successful fetch
	 * replaces the whole cached set.
	 */
	public final List<FriendList> getFriendLists(boolean refresh) {
		List<FriendList> flists = null;
		try {
			flists = FriendList.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		if (refresh || flists == null || flists.isEmpty()) {
			flists = fetchFriendLists();
			if (flists != null) {
				try {
					FriendList.replaceAll(database, flists);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return flists;
	}

	/**
	 * Passing null, or the synthetic all-friends list, returns every friend with the current user
	 * prepended. Only that case reads and writes the cache; a specific list is always fetched and
	 * never stored.
	 */
	public final List<User> getFriends(FriendList friendList, boolean refresh) {
		// See if we have an '{All Friends}' friend list
		if (friendList != null
				&& "friendcaster-all-friends".equals(friendList.getId())) {
			// If so, treat it as a request for all friends, i.e. request the
			// friends in '/me/friends' and store them locally
			friendList = null;
		}

		boolean getAllFriends = friendList == null;

		List<User> friends = null;

		if (getAllFriends) {
			try {
				friends = User.getAll(database);
			} catch (Exception e) {
				reportError(e, null);
			}

			// For all friends, an old pref_last_update_friends timestamp forces a refetch even
			// without the refresh flag; a missing timestamp defaults to -1.
			if (!refresh) {
				refresh = AppHelper.isExpired(
						prefs.getLong("pref_last_update_friends", -1),
						259080000L);
			}
		}

		if (refresh || friends == null || friends.size() == 0) {
			List<User> serverFriends = fetchFriends(friendList);
			// An empty server list is ignored, so the previously loaded cache (possibly null) is
			// kept.
			if (serverFriends != null && !serverFriends.isEmpty()) {
				if (getAllFriends) {
					// The timestamp is written before the database replace, so a failed replace
					// still counts as an update; the server list is returned either way.
					setLastUpdate("pref_last_update_friends");

					try {
						User.replaceAll(database, serverFriends);
						friends = serverFriends;
					} catch (Exception e) {
						reportError(e, null);
						friends = serverFriends;
					}
				} else {
					friends = serverFriends;
				}
			}
		}

		// The copy is sized five larger than the friend list to leave room for the prepended user.
		// If the current user cannot be loaded, only the friends are returned.
		if (getAllFriends && friends != null) {
			// If we're getting all friends, add current user to the start
			List<User> tempFriends = new ArrayList<User>(friends.size() + 5);
			User me = getCurrentUser();
			if (me != null) {
				tempFriends.add(0, me);
			}
			tempFriends.addAll(friends);
			friends = tempFriends;
		}

		return friends;
	}

	/**
	 * Unlike most getters, refresh skips the cache entirely. A refresh that gets nothing from the
	 * server returns null, not the cached check-ins.
	 */
	public final List<Checkin> getCheckins(boolean refresh) {
		List<Checkin> checkins = null;
		if (!refresh) {
			try {
				checkins = Checkin.loadCheckins(database);
			} catch (Exception e) {
				reportError(e, null);
			}

		} else {
			List<Checkin> serverCheckins = fetchCheckins();
			if (serverCheckins != null && !serverCheckins.isEmpty()) {
				checkins = serverCheckins;
				try {
					Checkin.saveCheckins(database, serverCheckins);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}

		return checkins;
	}

	/**
	 * Uses FQL to return the 10 albums of friends with the most recent major change.
	 */
	public final List<Album> getFriendsRecentlyUpdatedAlbums() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString(
				"query",
				"SELECT object_id, owner, name, modified_major, size FROM album WHERE owner IN "
						+ "(SELECT uid2 FROM friend WHERE uid1 = me()) ORDER BY modified_major DESC LIMIT 10");

		String resp = requestRestApi(params);
		if (resp != null) {
			try {
				return Album.parseAlbumArray(new JSONArray(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_FRIENDS_RECENTLY_UPDATE_ALBUMS);
			}
		}
		return null;
	}

	/**
	 * The database is passed to the parser, which may consult cached data while building the
	 * requests.
	 */
	public final List<FriendRequest> getFriendRequests() {
		String resp = requestGraph("me/friendrequests", new Bundle());
		if (resp != null) {
			try {
				JSONObject friendRequests = Util.parseJson(resp);
				return FriendRequest.parseFriendRequests(database, friendRequests);
			} catch (JSONException e) {
				reportError(e, RequestType.GET_FRIEND_REQUESTS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_FRIEND_REQUESTS);
			}
		}
		return null;
	}

	/**
	 * time is in milliseconds and is divided by 1000 for the FQL comparison. Returns up to 2000
	 * status updates from the user and friends, oldest first.
	 */
	public final List<StatusUpdate> getStatusUpdates(long time) {

		// Use FQL query
		StringBuilder queryBuilder = new StringBuilder(
				"SELECT uid, time, message FROM status WHERE (uid = me() OR uid IN (SELECT uid2 FROM friend WHERE uid1 = me()))");

		// Zero means no starting point, so the window starts a fixed interval before now.
		if (time == 0) {
			time = System.currentTimeMillis()
					- 862800000L;
		}

		queryBuilder.append(
				" AND time > ").append(
						time / 1000).append(" ORDER BY time LIMIT 2000");

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", queryBuilder.toString());

		String resp = requestRestApi(params);
		if (resp != null) {
			try {
				return StatusUpdate.parseList(new JSONArray(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_FRIENDS_STATUS_UPDATES);
			}
		}
		return null;
	}

	/**
	 * Reads friends from the database only. On an empty cache it runs getFriends to fill it and
	 * reads again, so the current user is not prepended here.
	 */
	public final List<User> getCachedFriends() {
		List<User> friends = null;
		try {
			friends = User.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (friends == null || friends.isEmpty()) {
			getFriends(null, false);
			try {
				friends = User.getAll(database);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return friends;
	}

	/**
	 * Without refresh, the cache is searched as user, then group, page and app; "me" is looked up
	 * only as the stored self user. Anything not found, or any refresh, falls back to a network
	 * fetch.
	 */
	public final IGraphObject getFacebookObject(String id, boolean refresh) {
		IGraphObject obj = null;
		if (!refresh) {
			try {
				if ("me".equals(id)) {
					obj = User.getMe(database);
				} else {
					obj = User.getById(database, id);
					if (obj == null) {
						obj = Group.findGroup(database, id);
					}
					if (obj == null) {
						obj = Page.findById(database, id);
					}
					if (obj == null) {
						obj = FbApp.findById(database, id);
					}
				}
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return obj != null ? obj : fetchFacebookObject(id);
	}

	/**
	 * Always fetched from the server and never cached.
	 */
	public final List<GroupMember> getGroupMembers(String id) {
		return fetchGroupMembers(id);
	}

	/**
	 * Same pattern as the friend lists, but the fetched groups are sorted by name before being
	 * saved and returned.
	 */
	public final List<Group> getGroups(boolean refresh) {
		List<Group> groups = null;
		try {
			groups = Group.getMemberGroups(database);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (refresh || groups == null || groups.isEmpty()) {
			groups = fetchGroups();
			if (groups != null) {
				Collections.sort(groups, new GroupComparator());
				try {
					Group.saveGroups(database, groups);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return groups;
	}

	/**
	 * Like getCheckins, refresh bypasses the cache, and an empty or failed fetch returns null.
	 */
	public final List<InboxThread> getInboxThreads(boolean refresh) {
		List<InboxThread> threads = null;
		if (!refresh) {
			try {
				threads = InboxThread.loadThreads(database);
			} catch (Exception e) {
				reportError(e, null);
			}

		} else {
			List<InboxThread> serverThreads = fetchInboxThreads();
			if (serverThreads != null && !serverThreads.isEmpty()) {
				threads = serverThreads;
				try {
					InboxThread.saveThreads(database, serverThreads);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}

		return threads;
	}

	/**
	 * latestMessageInStore is the time that the fetch uses as its lower bound; values of zero or
	 * below are replaced by the current time.
	 */
	public final List<InboxThreadMessage> getInboxThreadMessages(
			String threadId, long latestMessageInStore, boolean refresh) {
		List<InboxThreadMessage> messageList = null;
		if (!refresh) {
			try {
				messageList = InboxThreadMessage.loadMessages(database, threadId);
			} catch (Exception e) {
				reportError(e, null);
			}
		} else {
			List<InboxThreadMessage> serverMessages = fetchInboxThreadMessages(
					threadId, latestMessageInStore);
			if (serverMessages != null && !serverMessages.isEmpty()) {
				// Need to add/replace database
				try {
					// After saving, the thread is re-read so the result merges the new messages
					// with those already stored; if the database fails, only the fetched messages
					// are returned.
					InboxThreadMessage.saveMessages(database, serverMessages, threadId);

					// Get new List from database
					messageList = InboxThreadMessage.loadMessages(database, threadId);
				} catch (Exception e) {
					reportError(e, null);
					messageList = serverMessages;
				}
			}
		}
		return messageList;
	}

	/**
	 * The very large limit makes one request cover the whole likes list. The response is parsed
	 * into a map built by Post.parseNameMap.
	 */
	public final HashMap<String, String> getLikes(String objId) {
		Bundle params = new Bundle();
		params.putString("limit", Integer.toString(99999999));
		String resp = requestGraph(objId + "/likes", params);
		if (resp != null) {
			try {
				return Post.parseNameMap(resp);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_LIKES);
			}
		}
		return null;
	}

	/**
	 * Returns the stored self user, fetching and saving it on a miss; it is fetched with the
	 * fuller field set used for the account owner.
	 */
	private User getCurrentUser() {
		User user = null;
		try {
			user = User.getMe(database);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (user == null) {
			user = fetchCurrentUser();
			try {
				User.save(database, user);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return user;
	}

	/**
	 * Runs in two steps. The REST call returns a bare array of mutual friend ids; one Graph
	 * request with "ids" then fetches the name and id of each.
	 */
	public final List<MutualFriend> getMutualFriends(String id) {
		Bundle args = new Bundle();
		args.putString("method", "friends.getMutualFriends");
		args.putString("target_uid", id);

		String resp = requestRestApi(args);
		if (resp != null) {
			try {
				JSONArray ret = new JSONArray(resp);
				if (ret.length() != 0) {
					HashSet<String> mutualFbIds = new HashSet<String>();

					// Pre-sizes the builder at 18 characters per id; the loop writes ids
					// comma-separated with no trailing comma, so ids 1, 2, 3 become "1,2,3".
					StringBuilder idsB = new StringBuilder(ret.length() * 18);
					final int retLength = ret.length();
					for (int i = 0; i < retLength; i++) {
						final String fuid = ret.getString(i);
						idsB.append(fuid);
						mutualFbIds.add(fuid);
						if (i < retLength - 1) {
							idsB.append(",");
						}
					}

					Bundle args2 = new Bundle();
					args2.putString("fields", "name,id");
					args2.putString("ids", idsB.toString());

					JSONObject mutualMap = Util.parseJson(requestGraph("", args2));
					List<MutualFriend> mutualFriends = new ArrayList<MutualFriend>();
					// The ids are walked from a HashSet in no set order; ids missing from the
					// Graph response are skipped, and the final sort fixes the order.
					for (String key : mutualFbIds) {
						JSONObject mutualObj = mutualMap.optJSONObject(key);
						if (mutualObj != null) {
							MutualFriend p = MutualFriend.fromJson(mutualObj);
							if (p != null) {
								mutualFriends.add(p);
							}
						}
					}
					Collections.sort(mutualFriends, new MutualFriendComparator());
					return mutualFriends;
				}
			} catch (JSONException e1) {
			} catch (Throwable t) {
				reportError(t, RequestType.GET_MUTUAL_FRIENDS);
			}
		}
		return null;
	}

	/**
	 * Cache-first like getFriendLists; a successful fetch overwrites the stored categories.
	 */
	public final List<NewsFeedCategory> getNewsFeedCategories(boolean refresh) {
		List<NewsFeedCategory> categories = null;
		try {
			categories = NewsFeedCategory.loadCategories(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		if (refresh || categories == null || categories.isEmpty()) {
			categories = fetchNewsFeedCategories();
			if (categories != null) {
				try {
					NewsFeedCategory.saveCategories(database, categories);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return categories;
	}

	/**
	 * The notification readers only consult the database and never contact the server.
	 */
	public final FbNotification getNotification(String id) {
		FbNotification notification = null;
		try {
			notification = FbNotification.findById(database, id);
		} catch (Exception e) {
			reportError(e, null);
		}
		return notification;
	}

	public final List<FbNotification> getNotifications() {
		List<FbNotification> notifications = null;
		try {
			notifications = FbNotification.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return notifications;
	}

	/**
	 * Type 0 reads liked pages; any other type reads managed pages (me/accounts). The response
	 * says whether the data came from the server or from the cache.
	 */
	public final PagesResponse getPages(boolean refresh, int type,
			String afterCursor) {
		PagesResponse response;

		List<Page> pages = null;
		try {
			pages = Page.getPagesByType(database, type);
		} catch (Exception e) {
			reportError(e, null);
		}

		// Managed pages are also refetched once pref_last_update_managed has expired, with a
		// default of 0 when the timestamp is absent.
		if (type == 1) {
			boolean updateNeeded = AppHelper.isExpired(
					prefs.getLong("pref_last_update_managed", 0),
					172680000L);
			refresh = refresh || updateNeeded;
		}

		// response is never null here because fetchPages starts from an empty PagesResponse.
		if (refresh || pages == null || pages.isEmpty()) {
			response = fetchPages(type, afterCursor);
			response.setRefreshedFromFb(true);

			if (response.getPages() != null
					&& !response.getPages().isEmpty()) {
				Collections.sort(response.getPages(), new PageComparator());
				try {
					// The last argument is true only for the first page (no cursor); later pages
					// pass false.
					Page.savePages(database, response.getPages(), type,
							afterCursor != null ? false : true);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		} else {
			// Cached pages carry no paging cursors.
			response = new PagesResponse(pages, null, null);
			response.setRefreshedFromFb(false);
		}

		return response;
	}

	/**
	 * The cached row is deleted before fetching, so a failed fetch leaves no cached copy and
	 * returns null.
	 */
	public final Photo getPhoto(String photoId) {
		Photo photo = null;
		if (photoId != null) {
			try {
				Photo.delete(database, photoId);
			} catch (Exception e) {
				reportError(e, null);
			}

			photo = fetchPhoto(photoId);
		}
		return photo;
	}

	public final List<PhotoTag> getPhotoTags(String photoId) {
		return photoId == null ? null : fetchPhotoTags(photoId);
	}

	/**
	 * Searches places around the given coordinates within a fixed distance; the query text is
	 * optional.
	 */
	public final List<Place> getPlaces(String query, double lat, double lng) {
		Bundle params = new Bundle();
		if (query != null) {
			params.putString("q", query);
		}
		params.putString("center", lat + "," + lng);
		params.putString("distance", "6000");
		params.putString("type", "place");

		String resp = requestGraph("search", params);
		if (resp != null) {
			try {
				return Place.parseList(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_PLACES);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_PLACES);
			}
		}
		return null;
	}

	/**
	 * A cached post is returned unless refresh is set; metaDataOnly picks a Graph metadata lookup
	 * instead of the FQL query, and any fetched post is saved.
	 */
	public final Post getPost(String target, boolean refresh,
			boolean metaDataOnly) {
		Post post = null;
		try {
			post = Post.findById(database, target);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (post == null || refresh) {
			if (metaDataOnly) {
				post = fetchPostMetadata(target);
			} else {
				post = fetchPostFql(target);
			}

			if (post != null) {
				try {
					Post.savePost(database, post);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return post;
	}

	/**
	 * Loads the home news feed with no paging bound.
	 */
	public final StreamPage getStreamPage(boolean refresh, String refId) {
		return loadStreamPage(refresh, refId, null, null);
	}

	/**
	 * Only the home stream (no category, or category "nf") is served from the cache, and only
	 * without refresh; all other streams always query the server.
	 */
	public final StreamPage loadStreamPage(boolean refresh, String refId,
			String untilId, NewsFeedCategory category) {
		boolean homeStream = true;
		if (category != null && !"nf".equals(category.getId())) {
			homeStream = false;
		}

		StreamPage streamPage = null;
		if (!refresh && homeStream) {
			try {
				final List<Post> posts = Post.loadStreamPosts(database);
				if (posts != null && !posts.isEmpty()) {
					// Build StreamPage from Posts List
					streamPage = StreamPage.create(posts);
					streamPage.setRefreshFromFb(false);
				}
			} catch (Exception e) {
				reportError(e, null);
			}
		}

		if (streamPage == null) {
			try {
				Bundle toServer = new Bundle();
				// refId and untilId are handed to the query builder; untilId non-null means an
				// older page is being read.
				toServer.putString("q",
						Post.buildNewsFeedQuery(category, refId, untilId));

				String rawJson = requestGraph("fql", toServer);
				if (rawJson != null) {
					streamPage = Post.parseStreamPage(Util.parseJson(rawJson));
				}

				if (streamPage != null && !streamPage.isEmpty()) {
					// Only the top page of the home stream replaces the cached unsaved posts; any
					// other page is added with savePosts.
					if (untilId == null && refId == null && homeStream) {
						try {
							Post.replaceUnsavedPosts(database, streamPage.getPosts());
						} catch (Exception e) {
							reportError(e, null);
						}
					} else {
						try {
							Post.savePosts(database, streamPage.getPosts());
						} catch (Exception e) {
							reportError(e, null);
						}
					}

					// The update broadcast goes out only for a top-of-stream load, not when paging
					// back.
					if (untilId == null) {
						Intent i = new Intent("uk.co.senab.blueNotify.STREAM_UPDATE");
						context.sendBroadcast(i);
					}
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_NEWS_FEED);
				streamPage = null;
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_NEWS_FEED);
				streamPage = null;
			}
		}
		return streamPage;
	}

	/**
	 * Always returns a page marked as the saved-posts stream and as the last page; with no saved
	 * posts it is an empty page. It is null only on a database error.
	 */
	public final StreamPage getStoredStreamPage() {
		StreamPage streamPage = null;

		try {
			final List<Post> posts = Post.loadSavedPosts(database);
			if (posts != null && !posts.isEmpty()) {
				// Build StreamPage from Posts List
				streamPage = StreamPage.create(posts);
				streamPage.markSavedPostsStream();
				streamPage.setLastPage();
			} else {
				streamPage = StreamPage.create(null);
				streamPage.markSavedPostsStream();
				streamPage.setLastPage();
			}
		} catch (Exception e) {
			reportError(e, null);
		}
		return streamPage;
	}

	/**
	 * userLikes is stored as the saved flag, not as the like state; the post is then written back
	 * to the cache.
	 */
	public final void setPostFlags(Post post, boolean userLikes,
			boolean fromWall) {
		post.setSaved(userLikes);
		post.setFromWall(fromWall);
		try {
			Post.savePost(database, post);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	/**
	 * The argument is used as the object id whose photos are fetched.
	 */
	public final List<Photo> getPhotos(String beforeCursor) {
		return fetchPhotos(beforeCursor);
	}

	public final List<FbNotification> getCachedNotifications() {
		List<FbNotification> notifications = null;
		try {
			notifications = FbNotification.getAll(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return notifications;
	}

	/**
	 * "me" goes through getCurrentUser. Other ids are fetched on a cache miss and the result,
	 * which may be null, is passed to User.save.
	 */
	public final User getUser(String target) {
		User user = null;
		final boolean isMe = "me".equals(target);

		try {
			user = isMe ? getCurrentUser() : User.getById(database, target);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (user == null && !isMe) {
			user = fetchUser(target);

			try {
				User.save(database, user);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return user;
	}

	/**
	 * A null id means the signed-in user; an empty server result keeps whatever the cache held.
	 */
	public final List<Video> getVideos(boolean refresh, String id) {
		String userId = id != null ? id : session.getUserId();
		List<Video> videos = null;

		try {
			videos = Video.loadForOwner(database, userId);
		} catch (Exception e) {
			reportError(e, null);
		}

		if (refresh || videos == null || videos.size() == 0) {
			List<Video> newVideos = fetchVideos(userId);
			if (newVideos != null && !newVideos.isEmpty()) {
				videos = newVideos;
				try {
					Video.replaceForOwner(database, userId, videos);
				} catch (Exception e) {
					reportError(e, null);
				}
			}
		}
		return videos;
	}

	/**
	 * Database errors here are swallowed without being reported.
	 */
	public final Video getVideo(String id) {
		Video video = null;
		try {
			video = Video.loadById(database, id);
		} catch (Exception e1) {
		}

		if (video == null) {
			video = fetchVideo(id);
			if (video != null) {
				try {
					Video.save(database, video);
				} catch (Exception e) {
				}
			}
		}
		return video;
	}

	/**
	 * Always queries the server; large screens get 30 posts per page instead of 15.
	 */
	public final StreamPage getWall(String target, String untilId) {
		Bundle params = new Bundle();
		int limit = 15;
		if (AppHelper.isLargeScreen(context.getApplicationContext())) {
			limit = 30;
		}
		params.putString("q", Post.buildSourceQuery(target, untilId, limit));
		try {
			String rawJson = requestGraph("fql", params);
			if (rawJson != null) {
				return Post.parseStreamPage(Util.parseJson(rawJson));
			}
		} catch (Exception e) {
			reportError(e, RequestType.GET_WALL);
		} catch (FacebookError e) {
			reportError(e, RequestType.GET_WALL);
		}
		return null;
	}

	/**
	 * The zip helpers return false for null input or on a database error; otherwise they return
	 * the model's own result.
	 */
	public final boolean addZippedNotification(FbNotification notification) {
		if (notification != null) {
			try {
				return ZippedItem.addFromNotification(database, notification);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return false;
	}

	public final boolean addZippedPost(Post post, int length) {
		if (post != null) {
			try {
				return ZippedItem.addFromPost(context, database, post, length);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return false;
	}

	public final boolean addZippedUser(User user) {
		if (user != null) {
			try {
				return ZippedItem.addFromUser(database, user);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return false;
	}

	public final boolean addNewsFeedCategoryFilter(NewsFeedCategory category) {
		if (category != null) {
			try {
				return NewsFeedCategoryFilter.create(database, category);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return false;
	}

	public final boolean isFavourite(String id) {
		boolean isFav = false;
		try {
			isFav = Favourite.isFavourite(database, id);
		} catch (Exception e) {
			reportError(e, null);
		}
		return isFav;
	}

	/**
	 * Unliking sends method=delete in a POST to the likes edge. On success, the cached post is
	 * adjusted locally so the UI does not wait for a refetch.
	 */
	public final boolean setLiked(String objId, boolean like) {
		Bundle params = new Bundle();
		if (!like) {
			params.putString("method", "delete");
		}

		String resp = requestGraphMethod(objId + "/likes", params, "POST");
		boolean success = parseSuccess(resp, like ? RequestType.LIKE_ITEM
				: RequestType.UNLIKE_ITEM);
		if (success) {
			try {
				Post p = Post.findById(database, objId);
				// The count moves only when the cached state differs; liking a post cached with 4
				// likes and not liked gives 5, and liking it again changes nothing.
				if (p != null && p.isUserLikes() != like) {
					// Change liked status
					p.setUserLikes(like);
					p.setNumberLikes(p.getNumberLikes() + (like ? 1 : -1));
					Post.savePost(database, p);
				}
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return success;
	}

	/**
	 * Posting with no target goes to the user's own feed with a privacy setting; privacyType
	 * indexes R.array.post_privacy_values. Posts to a target carry no privacy, and a stored page
	 * token for the target is used when one exists.
	 */
	public final boolean postToFeed(String target, String message,
			String link, String linkName, int privacyType, String friendIds) {
		// Index 3 is the fallback choice whenever a custom friend list is needed but empty.
		int privacyIndex = 3;
		Bundle params = new Bundle();
		if (message != null) {
			params.putString("message", message);
		}

		if (target == null) {
			String[] privacyValues = context.getResources().getStringArray(
					R.array.post_privacy_values);
			if (privacyType >= 0 && privacyType < privacyValues.length) {
				try {
					JSONObject privacy = new JSONObject();
					try {
						// Types 4 and 5 need friend ids: 4 allows only those friends, 5 denies
						// them from all friends. With privacyType 4 and empty friendIds, no allow
						// list is sent and privacyValues[3] is used.
						if (4 == privacyType) {
							if (friendIds != null && friendIds.length() > 0) {
								privacy.put("friends", "SOME_FRIENDS");
								privacy.put("allow", friendIds);
								privacyIndex = privacyType;
							}
						} else if (5 == privacyType) {
							if (friendIds != null && friendIds.length() > 0) {
								privacy.put("friends", "ALL_FRIENDS");
								privacy.put("deny", friendIds);
								privacyIndex = privacyType;
							}
						} else {
							privacyIndex = privacyType;
						}
					} catch (Exception e) {
						// The index still moves to the requested type on failure, so the outer
						// catch reports it and the stored choice reflects the request.
						privacyIndex = privacyType;
						throw e;
					}
					privacy.put("value", privacyValues[privacyIndex]);
					params.putString("privacy", privacy.toString());
				} catch (Exception e) {
					reportError(e, null);
				}

				// Remember the last standard privacy choice
				if (prefs.getInt("last_post_privacy", -1) != privacyIndex
						&& privacyIndex < 4) {
					prefs.edit().putInt("last_post_privacy", privacyIndex)
							.commit();
				}
			}
			target = "me";
		}

		if (link != null) {
			if (linkName != null && linkName.length() > 0) {
				params.putString("name", linkName);
			}
			params.putString("link", link);
		}

		String token = getPageToken(target);
		String resp = token != null ? requestGraphMethodWithToken(target
				+ "/feed", params, "POST", token) : requestGraphMethod(target
				+ "/feed", params, "POST");
		return parseSuccess(resp, RequestType.POST_TO_FEED);
	}

	public final void removeZippedItem(ZippedItem item) {
		try {
			ZippedItem.delete3(database, item);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	public final void updateZippedItem(ZippedItem item) {
		try {
			ZippedItem.update(database, item);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	public final NewsFeedCategoryFilter getNewsFeedCategoryFilter(
			NewsFeedCategory category) {
		NewsFeedCategoryFilter filter = null;
		try {
			filter = NewsFeedCategoryFilter.findByCategory(database, category);
		} catch (Exception e) {
			reportError(e, null);
		}
		return filter;
	}

	public final void updateNewsFeedCategoryFilter(NewsFeedCategoryFilter filter) {
		try {
			NewsFeedCategoryFilter.delete(database, filter);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	public final void removeFavourite(String id) {
		try {
			Favourite.removeFavourite(database, id);
		} catch (Exception e) {
			reportError(e, null);
		}
	}

	/**
	 * 0 means attending, 1 declined, 2 maybe; any other value, negative ones included, posts
	 * "noreply".
	 */
	public final boolean rsvpEvent(String eventId, int status) {
		Bundle params = new Bundle();
		String rsvp;
		switch (status) {
			case 0:
				rsvp = "attending";
				break;
			case 1:
				rsvp = "declined";
				break;
			case 2:
				rsvp = "maybe";
				break;
			default:
				rsvp = "noreply";
				break;
		}

		String resp = requestGraphMethod(eventId + "/" + rsvp, params, "POST");
		return resp != null ? parseSuccess(resp,
				RequestType.POST_RSVP_FOR_EVENT) : false;
	}

	/**
	 * Type 1 searches pages, 2 groups, 3 events, and anything else users. Results come 25 at a
	 * time from the given offset.
	 */
	public final List<SearchResult> search(String query, int type, int offset) {
		Bundle params = new Bundle();
		switch (type) {
			case 1:
				params.putString("type", "page");
				break;
			case 2:
				params.putString("type", "group");
				break;
			case 3:
				params.putString("type", "event");
				break;
			default:
				params.putString("type", "user");
				break;
		}
		params.putString("q", query);
		params.putString("limit", Integer.toString(25));
		params.putString("offset", Integer.toString(offset));

		String resp = requestGraph("search", params);
		if (resp != null) {
			try {
				return SearchResult.parseList(resp);
			} catch (FacebookError e) {
				reportError(e, RequestType.SEARCH);
			}
		}
		return null;
	}

	/**
	 * Used for old REST methods and fql.query calls. Without a network connection, it notifies the
	 * listener through onComplete and returns null; I/O failures are reported and also return
	 * null.
	 */
	private String requestRestApi(Bundle params) {
		String text = null;
		if (!AppHelper.isNetworkConnected(context)) {
			notifyLoginRequired();
		} else {
			// See if there a locale set
			try {
				// The same locale step appears in every request helper: an empty or missing locale
				// adds nothing.
				String locale = prefs.getString(
						"pref_facebook_locale", null);
				if (locale != null && locale.length() > 0) {
					params.putString("locale", locale);
				}

				session.validateSession(context, facebook);
				text = facebook.request(params);
			} catch (MalformedURLException e) {
				reportError(e, null);
			} catch (IOException e) {
				reportError(e, null);
			}
		}
		return text;
	}

	/**
	 * Exchanges the session token for an extended one, then does the same for the stored C2DM
	 * token, and saves the account only if every exchange succeeds. The app secrets come from the
	 * app config, or from a remote JSON config when either one is missing.
	 */
	public final boolean refreshAccessToken() {
		AccountDatabase db = AccountDatabase2.getDatabase(context);
		try {
			String proAccessToken;
			String pushAccessToken;
			FPlusApplication application = (FPlusApplication) context
					.getApplicationContext();
			AppConfig appConfig = application.getAppConfig();
			proAccessToken = appConfig.getProApp();
			pushAccessToken = appConfig.getC2dmApp();
			if (proAccessToken == null || pushAccessToken == null) {
				// Get config from server
				String response = new com.turbomanage.httpclient.android.AndroidHttpClient()
						.a(System.getProperty("fplus.config.url", "https://config.example/") + "ad_config.json").c();

				// The remote config is expected to hold an "api" object; optString yields "" for a
				// missing key.
				JSONObject json = new JSONObject(response);
				JSONObject apiJson = json.getJSONObject("api");
				proAccessToken = apiJson.optString("pro_app");
				pushAccessToken = apiJson.optString("c2dm_app");
			}

			// Get extended token from server
			Bundle args = new Bundle();
			args.putString("client_id", "YOUR_PRO_APP_ID");
			args.putString("client_secret", proAccessToken);
			args.putString("grant_type", "fb_exchange_token");
			args.putString("fb_exchange_token", session.getAccessToken());
			String resp = requestGraph("oauth/access_token", args);
			// A response containing "error" in any case counts as a failure; the account is not
			// saved.
			if (resp != null && !AppHelper.containsIgnoreCase(resp, "error")) {
				// Got new token, parse it
				Uri uri = Uri.parse("http://fakeurl.com?" + resp);
				String token = uri.getQueryParameter("access_token");
				String expires = uri.getQueryParameter("expires");
				if (token != null) {
					session.setAccessToken(token);
				}
				if (expires != null) {
					// "expires" is in seconds from now: with expires=3600, the expiry becomes the
					// current time plus 3,600,000 ms.
					session
							.setAccessExpires(System.currentTimeMillis() + 1000
									* Long.parseLong(expires));
				}

				// Get extended page token
				String pageToken = session.getC2dmAccessToken();
				// Without a stored C2DM token this step is skipped and only the session token is
				// saved.
				if (pageToken != null) {
					Bundle args2 = new Bundle();
					args2.putString("client_id", "YOUR_PUSH_APP_ID");
					args2.putString("client_secret", pushAccessToken);
					args2.putString("grant_type", "fb_exchange_token");
					args2.putString("fb_exchange_token", pageToken);
					String newToken = requestGraph("oauth/access_token",
							args2);
					if (newToken != null && !AppHelper.containsIgnoreCase(newToken, "error")) {
						Uri newUri = Uri.parse("http://fakeurl.com?"
								+ newToken);
						String newPageToken = newUri
								.getQueryParameter("access_token");

						if (newPageToken != null) {
							session.setC2dmAccessToken(newPageToken);
						}
					} else {
						// A failed page-token exchange returns false before saving, so the session
						// token set above is not written to the database here.
						return false;
					}
				}

				Account2.saveAccount(db, session);
				return true;
			} else {
				return false;
			}
		} catch (com.turbomanage.httpclient.HttpRequestException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// Server Json error
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			// Database error
			e.printStackTrace();
		} finally {
			// The account database is released on every path, including the early returns.
			AccountDatabase2.release();
		}
		return false;
	}

	/**
	 * Returns true only when the "me" request fails with error code 190; no network, other error
	 * codes and parse failures all return false.
	 */
	public final boolean isSessionInvalid() {
		int errorType = 0;
		try {
			String resp = requestGraph("me", new Bundle());
			if (resp != null) {
				Util.parseJson(resp);
			}
		} catch (Exception e) {
		} catch (FacebookError fbE) {
			errorType = fbE.getErrorCode();
		}
		return errorType == 190 ? true : false;
	}

	/**
	 * Main Graph GET helper. It adds date_format and the locale to the caller's Bundle, so that
	 * Bundle is changed by the call, then validates the session on the shared client before the
	 * request.
	 */
	private String requestGraph(String path, Bundle params) {
		String text = null;
		if (!AppHelper.isNetworkConnected(context)) {
			notifyLoginRequired();
		} else {
			// See if there a locale set
			try {
				params.putString("date_format", "U");
				String locale = prefs.getString(
						"pref_facebook_locale", null);
				if (locale != null && locale.length() > 0) {
					params.putString("locale", locale);
				}

				session.validateSession(context, facebook);
				text = facebook.request(path, params);
			} catch (MalformedURLException e) {
				reportError(e, null);
			} catch (IOException e) {
				reportError(e, null);
			}
		}
		return text;
	}

	/**
	 * Like requestGraph but with an explicit HTTP method and without date_format; used for POST
	 * writes.
	 */
	private String requestGraphMethod(String path, Bundle params, String method) {
		String text = null;
		if (!AppHelper.isNetworkConnected(context)) {
			notifyLoginRequired();
		} else {
			// See if there a locale set
			try {
				String locale = prefs.getString(
						"pref_facebook_locale", null);
				if (locale != null && locale.length() > 0) {
					params.putString("locale", locale);
				}

				// Set current session details on components
				session.validateSession(context, facebook);
				text = facebook.request(path, params, method);
			} catch (MalformedURLException e) {
				reportError(e, null);
			} catch (IOException e) {
				reportError(e, null);
			}
		}
		return text;
	}

	/**
	 * Unlike the other helpers, it skips session validation and puts the given token on the shared
	 * client instead.
	 */
	private String requestGraphMethodWithToken(String path, Bundle params,
			String method, String token) {
		String text = null;
		if (!AppHelper.isNetworkConnected(context)) {
			notifyLoginRequired();
		} else {
			// See if there a locale set
			try {
				String locale = prefs.getString(
						"pref_facebook_locale", null);
				if (locale != null && locale.length() > 0) {
					params.putString("locale", locale);
				}

				// Set the given token on the Facebook client
				facebook.setAccessToken(token);
				text = facebook.request(path, params, method);
			} catch (MalformedURLException e) {
				reportError(e, null);
			} catch (IOException e) {
				reportError(e, null);
			}
		}
		return text;
	}

	/**
	 * Returns the access token only for a page stored as one of the user's own pages; null ids,
	 * pages not found and database errors give null.
	 */
	private String getPageToken(String pageId) {
		String token = null;
		if (pageId != null) {
			try {
				Page p = Page.findUserPageById(database, pageId);
				if (p != null) {
					token = p.getAccessToken();
				}
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return token;
	}

	/**
	 * Fetches album details; the album is marked as updated from the server before it is returned.
	 */
	private Album fetchAlbum(String aid) {
		Bundle params = new Bundle();
		params.putString("fields",
				"from,id,name,description,updated_time,created_time,count,type,can_upload");

		String resp = requestGraph(aid, params);
		if (resp != null) {
			try {
				Album album = Album.parseAlbum(Util.parseJson(resp));
				album.markUpdatedFromFb();
				return album;
			} catch (Exception e) {
				reportError(e, RequestType.GET_ALBUM);
			} catch (FacebookError e) {
				// Error code 100 is not reported, so getAlbum can move on to the object-id lookup
				// without showing an error.
				if (e.getErrorCode() != 100) {
					reportError(e, RequestType.GET_ALBUM);
				}
			}
		}
		return null;
	}

	/**
	 * The aid is put into the FQL query as is; the first row's object_id is returned, or null when
	 * there is none.
	 */
	private String fetchAlbumObjectId(String aid) {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT object_id FROM album WHERE aid = "
				+ aid);

		String resp = requestRestApi(params);
		if (resp != null) {
			try {
				JSONArray ret = new JSONArray(resp);
				if (ret.length() > 0) {
					return ret.getJSONObject(0).getString("object_id");
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_ALBUM_OBJ_FROM_ALBUM_ID);
			}
		}
		return null;
	}

	/**
	 * Loads up to 99 photos into the given album and stores the paging cursors for the next and
	 * previous page. Any failure, or a missing response, returns null instead of the album.
	 */
	private Album fetchAlbumPhotos(Album album, String afterCursor) {
		Bundle params = new Bundle();
		params.putString("limit", "99");
		params.putString("fields", "from,id,name,source,picture");
		if (afterCursor != null) {
			params.putString("after", afterCursor);
		}

		String resp = requestGraph(album.getId() + "/photos", params);
		if (resp != null) {
			try {
				JSONObject json = Util.parseJson(resp);
				album.setPhotos(Photo.parsePhotos(json, album.getId()));
				album.markUpdatedFromFb();

				JSONObject pagingJson = json.optJSONObject("paging");
				if (pagingJson != null) {
					JSONObject cursorsJson = pagingJson.optJSONObject("cursors");
					if (cursorsJson != null) {
						album.setAfter(cursorsJson.optString("after", null));
						album.setBefore(cursorsJson.optString("before", null));
					}
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_ALBUM_PHOTOS);
				album = null;
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_ALBUM_PHOTOS);
				album = null;
			}
		} else {
			album = null;
		}
		return album;
	}

	/**
	 * A null id falls back to "me"; up to 250 albums come back in one request.
	 */
	private List<Album> fetchAlbums(String id) {
		id = id == null ? "me" : id;
		Bundle params = new Bundle();
		params.putString("limit", "250");
		params.putString("fields",
				"from,id,name,description,updated_time,created_time,count,type,can_upload");

		String resp = requestGraph(id + "/albums", params);
		if (resp != null) {
			try {
				return Album.parseAlbums(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_ALBUMS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_ALBUMS);
			}
		}
		return null;
	}

	private User fetchCurrentUser() {
		User user = null;
		try {
			Bundle params = new Bundle();
			params.putString("fields",
					"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website,locale");

			String resp = requestGraph("me", params);

			if (resp != null) {
				// Level 2 is used for the account owner; fetchUser uses 0 for other people, and
				// fetchFacebookObject picks between them the same way.
				user = User.parse(Util.parseJson(resp), 2);
			}
		} catch (Exception e) {
			reportError(e, RequestType.GET_APP_USER);
		} catch (FacebookError e) {
			reportError(e, RequestType.GET_APP_USER);
		}
		return user;
	}

	/**
	 * Reads the cover source through FQL from the first row, reaching into pic_cover when it is
	 * present. Every parse error is swallowed and gives null.
	 */
	private String fetchCoverPhotoUrl() {
		String url = null;

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT pic_cover FROM user WHERE uid=me()");

		String resp = requestRestApi(params);
		if (resp != null) {
			try {
				JSONArray json = new JSONArray(resp);
				JSONObject cover = json.getJSONObject(0);

				if (cover.has("pic_cover")) {
					cover = cover.getJSONObject("pic_cover");
				}

				if (cover.has("source")) {
					url = cover.getString("source");
				}
			} catch (Exception e) {
			}
		}

		return url;
	}

	/**
	 * Fetches another user's profile with the same field list as the owner, parsed at level 0.
	 */
	private User fetchUser(String userId) {
		Bundle params = new Bundle();
		params.putString("fields",
				"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website,locale");

		String resp = requestGraph(userId, params);
		if (resp != null) {
			try {
				return User.parse(Util.parseJson(resp), 0);
			} catch (Exception e) {
				reportError(e, RequestType.GET_FRIEND);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_FRIEND);
			}
		}
		return null;
	}

	private List<FriendList> fetchFriendLists() {
		String resp = requestGraph("me/friendlists", new Bundle());
		if (resp != null) {
			try {
				return FriendList.fromJsonList(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_FRIEND_LISTS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_FRIEND_LISTS);
			}
		}
		return null;
	}

	/**
	 * With a friend list, its members edge is read with default fields; for all friends, the full
	 * profile field set is requested. The result is sorted by User's natural order.
	 */
	private List<User> fetchFriends(FriendList friendList) {
		Bundle params = new Bundle();
		if (friendList == null) {
			params.putString("fields",
					"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website,locale");
		}

		String resp = friendList != null ? requestGraph(friendList.getId()
				+ "/members", params) : requestGraph("me/friends", params);

		if (resp != null) {
			try {
				ArrayList<User> friends = User.parseList(Util.parseJson(resp));
				if (friends != null) {
					Collections.sort(friends);
					return friends;
				}
			} catch (Exception e) {
				reportError(e, RequestType.GET_FRIENDS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_FRIENDS);
			}
		}
		return null;
	}

	/**
	 * Runs a Graph search of type checkin; the parser takes the raw response string.
	 */
	private List<Checkin> fetchCheckins() {
		Bundle params = new Bundle();
		params.putString("fields", "id,from,place,created_time,message");
		params.putString("type", "checkin");

		String resp = requestGraph("search", params);
		if (resp != null) {
			try {
				return Checkin.parseCheckins(resp);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_FRIENDS_RECENT_CHECKINS);
			}
		}
		return null;
	}

	/**
	 * The object's kind is read from "type", or from metadata.type when that is absent. Events,
	 * groups, pages, users and applications are parsed; any other kind returns null, and only
	 * users are saved to the cache.
	 */
	private IGraphObject fetchFacebookObject(String target) {
		Bundle params = new Bundle();
		params.putString("metadata", "1");

		String resp = requestGraph(target, params);
		try {
			if (resp != null) {
				JSONObject json = Util.parseJson(resp);
				String type = json.optString("type", null);
				if (type == null) {
					type = json.getJSONObject("metadata").getString("type");
				}

				if (type.equals("event")) {
					return Event.parseEvent(json);
				} else if (type.equals("group")) {
					return Group.parseGroup(json, false);
				} else if (type.equals("page")) {
					return Page.parsePage(json, 0);
				} else if (type.equals("user")) {
					IGraphObject obj;
					// "me" and the session's own id are parsed at the owner level so the stored
					// self user keeps the fuller fields.
					if (target != null
							&& (target.equals("me") || target
									.equals(session.getUserId()))) {
						obj = User.parse(json, 2);
					} else {
						obj = User.parse(json, 0);
					}

					if (obj != null) {
						try {
							User.save(database, (User) obj);
						} catch (Exception e) {
							reportError(e, null);
						}
					}
					return obj;
				} else if (type.equals("application")) {
					return FbApp.fromJson(json);
				}
			}
		} catch (Exception e) {
			reportError(e, RequestType.GET_FACEBOOK_OBJECT);
		} catch (FacebookError e) {
			reportError(e, RequestType.GET_FACEBOOK_OBJECT);
		}
		return null;
	}

	/**
	 * Requests every member in one call and sorts them by name.
	 */
	private List<GroupMember> fetchGroupMembers(String id) {
		Bundle params = new Bundle();
		params.putString("limit", Integer.toString(99999999));

		String resp = requestGraph(id + "/members", params);
		if (resp != null) {
			try {
				List<GroupMember> members = GroupMember.parseMembers(Util.parseJson(resp));
				if (members != null) {
					Collections.sort(members, new GroupMemberComparator());
				}
				return members;
			} catch (Exception e) {
				reportError(e, RequestType.GET_GROUP_MEMBERS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_GROUP_MEMBERS);
			}
		}
		return null;
	}

	private List<Group> fetchGroups() {
		Bundle params = new Bundle();
		params.putString("fields", "owner,updated_time,name,description,id");
		String resp = requestGraph("me/groups", params);
		if (resp != null) {
			try {
				return Group.parseGroups(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_GROUPS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_GROUPS);
			}
		}
		return null;
	}

	/**
	 * A multi-query FQL request: "threads" reads inbox threads from folder 0, and "ids" resolves
	 * the names of snippet authors, objects and recipients for those threads in the same round
	 * trip.
	 */
	private List<InboxThread> fetchInboxThreads() {
		Bundle params = new Bundle();
		params.putString("limit", "100");
		params.putString("q",
				"{\"threads\":\"SELECT thread_id, subject, recipients, updated_time, parent_message_id,parent_thread_id,message_count,snippet,snippet_author,object_id,unread,viewer_id FROM thread WHERE folder_id =0\",\"ids\":\"SELECT id, name FROM profile WHERE id IN (SELECT snippet_author FROM #threads) OR id IN (SELECT object_id FROM #threads) OR id IN (SELECT recipients FROM #threads)\"}");

		String resp = requestGraph("fql", params);
		if (resp != null) {
			try {
				return InboxThread.parseThreads(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_THREADS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_THREADS);
			}
		}
		return null;
	}

	/**
	 * A non-positive latestMessageInStore becomes the current time in milliseconds before the
	 * query is built.
	 */
	private List<InboxThreadMessage> fetchInboxThreadMessages(String threadId,
			long latestMessageInStore) {
		// Check to see if we have any thread data to base a since value on
		long since = latestMessageInStore;
		if (latestMessageInStore <= 0) {
			since = System.currentTimeMillis();
		}

		Bundle params = new Bundle();
		params.putString("limit", "100");
		params.putString("q",
				InboxThreadMessage.buildMessagesQuery(threadId, since));

		String resp = requestGraph("fql", params);
		if (resp != null) {
			try {
				return InboxThreadMessage.parseMessages(Util.parseJson(resp), threadId);
			} catch (Exception e) {
				reportError(e, RequestType.GET_THREAD_MESSAGES);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_THREAD_MESSAGES);
			}
		}
		return null;
	}

	/**
	 * Reads the user's stream filters (key, name, rank) through FQL; the raw string goes to the
	 * parser.
	 */
	private List<NewsFeedCategory> fetchNewsFeedCategories() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query",
				"SELECT filter_key, name, rank FROM stream_filter WHERE uid=me()");

		String resp = requestRestApi(params);
		if (resp != null) {
			try {
				return NewsFeedCategory.parseCategories(resp);
			} catch (Exception e) {
				reportError(e, RequestType.GET_NEWS_FEED_FILTERS);
			}
		}
		return null;
	}

	/**
	 * Fetches 40 pages per request from me/likes for type 0 and from me/accounts otherwise. It
	 * never returns null: when nothing is parsed, an empty response with no pages or cursors comes
	 * back.
	 */
	private PagesResponse fetchPages(int type, String afterCursor) {
		Bundle params = new Bundle();
		params.putString("limit", String.valueOf(40));
		if (afterCursor != null) {
			params.putString("after", afterCursor);
		}

		final String query = type == 0 ? "me/likes"
				: "me/accounts";
		PagesResponse response = new PagesResponse(null, null, null);

		String resp = requestGraph(query, params);
		if (resp != null) {
			try {
				JSONObject json = Util.parseJson(resp);
				// The managed-pages timestamp is set once the JSON parses, before the pages
				// themselves are parsed.
				if (type == 1) {
					setLastUpdate("pref_last_update_managed");
				}
				response = Page.parsePagesResponse(json, type);
			} catch (Exception e) {
				reportError(e, RequestType.GET_PAGES);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_PAGES);
			}
		}
		return response;
	}

	/**
	 * Runs the photo's FQL query and parses the photo details from the result.
	 */
	private Photo fetchPhoto(String id) {
		Bundle params = new Bundle();
		params.putString("q", Photo.buildPhotoQuery(id));

		String resp = requestGraph("fql", params);
		if (resp != null) {
			try {
				return Photo.parsePhotoInfo(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_PHOTO);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_PHOTO);
			}
		}
		return null;
	}

	private List<PhotoTag> fetchPhotoTags(String photoId) {
		String resp = requestGraph(photoId + "/tags", new Bundle());
		if (resp != null) {
			try {
				return PhotoTag.parseTags(resp);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_PHOTO_TAGS);
			}
		}
		return null;
	}

	/**
	 * The map readers below build lookups from the database only and return null on error.
	 */
	public final HashMap<String, ZippedItem> getZippedItemMap() {
		HashMap<String, ZippedItem> zippedItemMap = null;
		try {
			zippedItemMap = ZippedItem.getNotificationMap(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return zippedItemMap;
	}

	public final HashMap<String, ZippedItem> getZippedItemMapForIds(int[] type) {
		HashMap<String, ZippedItem> zippedItemMap = null;
		try {
			zippedItemMap = ZippedItem.getMapByTypes(database, type);
		} catch (Exception e) {
			reportError(e, null);
		}
		return zippedItemMap;
	}

	public final HashMap<String, NewsFeedCategoryFilter> getNewsFeedCategoryFilterMap() {
		HashMap<String, NewsFeedCategoryFilter> map = null;
		try {
			map = NewsFeedCategoryFilter.getMapByFilteredId(database);
		} catch (Exception e) {
			reportError(e, null);
		}
		return map;
	}

	/**
	 * Parses the metadata response with JSONObject directly, so Graph error bodies are not turned
	 * into FacebookError here; failures are reported without a request type.
	 */
	private Post fetchPostMetadata(String id) {
		Post post = null;
		Bundle params = new Bundle();
		params.putString("metadata", "1");

		String resp = requestGraph(id, params);
		if (resp != null) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				post = Post.fromJson(jsonObj);
			} catch (Exception e) {
				reportError(e, null);
			}
		}
		return post;
	}

	private Post fetchPostFql(String id) {
		Bundle params = new Bundle();
		params.putString("q", Post.buildPostQuery(id));

		String resp = requestGraph("fql", params);
		if (resp != null) {
			try {
				StreamPage streamPage = Post.parseStreamPage(Util.parseJson(resp));
				// The FQL result is parsed as a stream page and only its first post is used; an
				// empty page gives null.
				return streamPage.isEmpty() ? null : (Post) streamPage.getPosts().get(0);
			} catch (Exception e) {
				reportError(e, RequestType.GET_POST);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_POST);
			}
		}
		return null;
	}

	/**
	 * Requests up to 75 photos from the id's photos edge; photos are parsed without an album id.
	 */
	private List<Photo> fetchPhotos(String id) {
		List<Photo> photos = null;
		Bundle params = new Bundle();
		params.putString("limit", "75");
		params.putString("fields", "from,id,name,source,picture");

		String resp = requestGraph(id + "/photos", params);
		if (resp != null) {
			try {
				photos = Photo.parsePhotos(Util.parseJson(resp), null);
			} catch (Exception e) {
				reportError(e, RequestType.GET_TAGGED_PHOTOS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_TAGGED_PHOTOS);
			}
		}
		return photos;
	}

	public final List<Photo> getGroupPhotos(String id) {
		return fetchGroupPhotos(id);
	}

	/**
	 * Loads group photos through a group FQL query, asking for up to 99.
	 */
	private List<Photo> fetchGroupPhotos(String id) {
		Bundle params = new Bundle();
		params.putString("limit", "99");
		params.putString("q", Group.buildGroupPhotosQuery(id));

		String resp = requestGraph("fql", params);
		if (resp != null) {
			try {
				return Group.parsePhotos(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_GROUP_PHOTOS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_GROUP_PHOTOS);
			}
		}
		return null;
	}

	/**
	 * Reads only uploaded videos, 75 at most.
	 */
	private List<Video> fetchVideos(String id) {
		Bundle params = new Bundle();
		params.putString("limit", "75");

		String resp = requestGraph(id + "/videos/uploaded", params);
		if (resp != null) {
			try {
				return Video.parseList(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_VIDEOS);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_VIDEOS);
			}
		}
		return null;
	}

	private Video fetchVideo(String id) {
		String resp = requestGraph(id, new Bundle());
		if (resp != null) {
			try {
				return Video.parse(Util.parseJson(resp));
			} catch (Exception e) {
				reportError(e, RequestType.GET_VIDEO);
			} catch (FacebookError e) {
				reportError(e, RequestType.GET_VIDEO);
			}
		}
		return null;
	}

	/**
	 * A null response is false. A parsed object with a "value" key returns that boolean, and any
	 * other parsable response counts as success. Parse and API errors are reported with the given
	 * request type and return false.
	 */
	private boolean parseSuccess(String rawJson, RequestType callType) {
		if (rawJson != null) {
			try {
				JSONObject jObj = Util.parseJson(rawJson);
				if (jObj.has("value")) {
					return jObj.getBoolean("value");
				}
				return true;
			} catch (Exception e) {
				reportError(e, callType);
			} catch (FacebookError e) {
				reportError(e, callType);
			}
		}
		return false;
	}

	/**
	 * Every failure is written to the log file first and then forwarded with its request type;
	 * database errors pass null as the type.
	 */
	private void reportError(Throwable t, RequestType type) {
		AppHelper.logExceptionToFile(context, t);
		if (errorCallback != null) {
			errorCallback.onError(t, type);
		}
	}

	/**
	 * Called by each request helper when there is no network; signals through onComplete and
	 * passes no error.
	 */
	private void notifyLoginRequired() {
		if (errorCallback != null) {
			errorCallback.onComplete();
		}
	}

	/**
	 * Stores the current time in milliseconds under the given key; the stored value is later
	 * checked with AppHelper.isExpired.
	 */
	private void setLastUpdate(String pref) {
		prefs.edit().putLong(pref, System.currentTimeMillis()).commit();
	}

}
