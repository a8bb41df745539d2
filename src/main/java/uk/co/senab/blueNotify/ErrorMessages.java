/*
 * Maps the kind of request that failed to a localized error string for the user. The single static
 * method takes a Context for resource lookup and a RequestType. A null type and any type without
 * its own case both fall back to the generic "unable to process request" resource, so callers get
 * a message for every RequestType value, including null, and need no handling of their own for an
 * unknown type.
 */
package uk.co.senab.blueNotify;

import android.content.Context;

/**
 * Holds only static lookup logic and is final, so it is not subclassed.
 */
public final class ErrorMessages {

	/**
	 * Every path resolves its text through context.getString, so the message follows the locale of
	 * the given Context, and context must be non-null on every call.
	 */
	public static String getErrorMessage(Context context, RequestType requestType) {

		String errorMsg;

		// Checked before the switch because switching on a null enum reference throws
		// NullPointerException in Java; this branch turns that case into the generic message
		// instead.
		if (requestType == null) {
			errorMsg = context.getString(R.string.unable_to_process_request);
		} else {

			// Each case assigns exactly one resource and then breaks, so no case falls through
			// into the next one. A RequestType constant added without a matching case here quietly
			// gets the default message.
			switch (requestType) {
				case LIKE_ITEM:
					errorMsg = context.getString(R.string.error_like_item);
					break;
				case UNLIKE_ITEM:
					errorMsg = context.getString(R.string.error_unlike_item);
					break;
				case POST_COMMENT:
					errorMsg = context.getString(R.string.error_post_comment);
					break;
				case POST_CHECKIN:
					errorMsg = context.getString(R.string.error_post_checkin);
					break;
				case DELETE_ITEM:
					errorMsg = context.getString(R.string.error_delete_item);
					break;
				case GET_ALBUM_FROM_PHOTO:
					errorMsg = context.getString(R.string.error_get_album_from_photo);
					break;
				case GET_COMMENTS:
					errorMsg = context.getString(R.string.error_get_comments);
					break;
				case GET_EVENT:
					errorMsg = context.getString(R.string.error_get_event);
					break;
				case GET_EVENTS:
					errorMsg = context.getString(R.string.error_get_events);
					break;
				case GET_FRIENDS_RECENTLY_UPDATE_ALBUMS:
					errorMsg = context.getString(R.string.error_get_friends_recently_updated_albums);
					break;
				case GET_FRIEND_REQUESTS:
					errorMsg = context.getString(R.string.error_get_friend_requests);
					break;
				case GET_FRIENDS_STATUS_UPDATES:
					errorMsg = context.getString(R.string.error_get_friends_status_updates);
					break;
				case GET_LIKES:
					errorMsg = context.getString(R.string.error_get_likes);
					break;
				case GET_MUTUAL_FRIENDS:
					errorMsg = context.getString(R.string.error_get_mutual_friends);
					break;
				case GET_PAGE_CHECKINS:
					errorMsg = context.getString(R.string.error_get_page_checkins);
					break;
				case GET_PLACES:
					errorMsg = context.getString(R.string.error_get_places);
					break;
				case GET_WALL:
					errorMsg = context.getString(R.string.error_get_wall);
					break;
				case POST_TO_FEED:
					errorMsg = context.getString(R.string.error_post_to_feed);
					break;
				case POST_RSVP_FOR_EVENT:
					errorMsg = context.getString(R.string.error_rsvp_to_event);
					break;
				case SEARCH:
					errorMsg = context.getString(R.string.error_search);
					break;
				case POST_PHOTO_TAG:
					errorMsg = context.getString(R.string.error_post_photo_tag);
					break;
				// The two token-extension requests have separate messages, so a failure on the
				// C2DM token path reads differently from a failure on the ordinary access token
				// path.
				case GET_EXTENDED_ACCESS_TOKEN:
					errorMsg = context.getString(R.string.error_get_extended_access_token);
					break;
				case GET_EXTENDED_C2DM_ACCESS_TOKEN:
					errorMsg = context.getString(R.string.error_get_extended_c2dm_access_token);
					break;
				case GET_ALBUM:
					errorMsg = context.getString(R.string.error_get_album);
					break;
				// Reuses the GET_ALBUM message, so both album lookups show the user the same text.
				case GET_ALBUM_OBJ_FROM_ALBUM_ID:
					errorMsg = context.getString(R.string.error_get_album);
					break;
				case GET_ALBUM_PHOTOS:
					errorMsg = context.getString(R.string.error_get_album_photos);
					break;
				case GET_ALBUMS:
					errorMsg = context.getString(R.string.error_get_albums);
					break;
				case GET_APP_USER:
					errorMsg = context.getString(R.string.error_get_app_user);
					break;
				case GET_COVER_PHOTO_URL:
					errorMsg = context.getString(R.string.error_get_cover_photo_url);
					break;
				case GET_FRIEND:
					errorMsg = context.getString(R.string.error_get_friend);
					break;
				case GET_FRIEND_LISTS:
					errorMsg = context.getString(R.string.error_get_friend_lists);
					break;
				case GET_FRIENDS:
					errorMsg = context.getString(R.string.error_get_friends);
					break;
				case GET_FRIENDS_RECENT_CHECKINS:
					errorMsg = context.getString(R.string.error_get_friends_recent_checkins);
					break;
				case GET_PAGE:
					errorMsg = context.getString(R.string.error_get_page);
					break;
				case GET_GROUP:
					errorMsg = context.getString(R.string.error_get_group);
					break;
				case GET_USER:
					errorMsg = context.getString(R.string.error_get_user);
					break;
				case GET_APPLICATION:
					errorMsg = context.getString(R.string.error_get_application);
					break;
				case GET_GROUP_MEMBERS:
					errorMsg = context.getString(R.string.error_get_group_members);
					break;
				case GET_GROUPS:
					errorMsg = context.getString(R.string.error_get_groups);
					break;
				case GET_THREADS:
					errorMsg = context.getString(R.string.error_get_threads);
					break;
				case GET_THREAD_MESSAGES:
					errorMsg = context.getString(R.string.error_get_thread_messsages);
					break;
				case GET_NEWS_FEED_FILTERS:
					errorMsg = context.getString(R.string.error_get_news_feed_filters);
					break;
				case GET_PAGES:
					errorMsg = context.getString(R.string.error_get_pages);
					break;
				case GET_PHOTO:
					errorMsg = context.getString(R.string.error_get_photo);
					break;
				case GET_PHOTO_TAGS:
					errorMsg = context.getString(R.string.error_get_photo_tags);
					break;
				case GET_NEWS_FEED:
					errorMsg = context.getString(R.string.error_get_news_feed);
					break;
				case GET_POST:
					errorMsg = context.getString(R.string.error_get_post);
					break;
				case GET_TAGGED_PHOTOS:
					errorMsg = context.getString(R.string.error_get_tagged_photos);
					break;
				case GET_GROUP_PHOTOS:
					errorMsg = context.getString(R.string.error_get_group_photos);
					break;
				case GET_VIDEOS:
					errorMsg = context.getString(R.string.error_get_videos);
					break;
				case GET_VIDEO:
					errorMsg = context.getString(R.string.error_get_video);
					break;
				// Reached by any RequestType constant not listed above, and gives the same generic
				// message as the null branch.
				default:
					errorMsg = context.getString(R.string.unable_to_process_request);
					break;
			}
		}
		// There is a single return after the if/else, and the compiler checks that errorMsg is
		// assigned on every path. A new branch that forgets to assign it will not compile.
		return errorMsg;
	}

}
