/*
 * Turns social-network posts into rows of the ORMLite "posts" table and builds them from two JSON
 * shapes: Graph-style post objects through fromJson, and FQL multi-query results through
 * parseStreamPage, which joins each stream row with a names result set and a comments result set.
 * The constructor flattens media and place into columns, and getMedia and getPlace rebuild them as
 * new objects, guarded by hasMedia and hasPlace. Loaded comments sit in an in-memory map keyed by
 * id. A JSON string of inline comments is persisted and re-parsed on demand. Static DAO helpers
 * prune, query and save rows, and the build*Query methods produce the FQL text whose result
 * parseStreamPage expects.
 */
package uk.co.senab.blueNotify.model;

import android.content.Context;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;

/**
 * Identity for equals and hashCode is fb_id alone, the same value that serves as the table's
 * primary key. Two Post objects with one id are therefore equal even if every other field differs.
 * Posts from newMessagePost have a null id and are equal to each other.
 */
@DatabaseTable(tableName = "posts")
public class Post implements Serializable {

	private static final long serialVersionUID = -8959297374567938848L;

	/**
	 * Primary key used by findById and deletePostById. It is also the key under which a comment is
	 * stored in another post's commentsMap.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String fb_id;

	/**
	 * Filled from "object_id" or from a photo attachment's "fbid". For Graph photo posts without
	 * object_id, fromJson falls back to the post's own id.
	 */
	@DatabaseField(columnName = "photo_id")
	private String objectId;
	
	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "from_wall")
	private boolean fromWall;

	@DatabaseField(columnName = "message")
	private String message;

	/**
	 * Set to true only by the constructor when a media object is passed. While false, getMedia
	 * returns null and the media columns are ignored.
	 */
	@DatabaseField(columnName = "has_media")
	private boolean hasMedia = false;

	/**
	 * Not a database column, so tags are absent from posts loaded from the table. The parsers
	 * assign it after construction because the constructor takes no tags.
	 */
	private List<PostTag> postTags;

	@DatabaseField(columnName = "media_type")
	private String mediaType;

	/**
	 * True only when a story or description was combined with a non-empty message into one text.
	 */
	@DatabaseField(columnName = "is_story")
	private boolean isStory;

	/**
	 * Rows with saved true survive the pruning in loadStreamPosts and replaceUnsavedPosts.
	 */
	@DatabaseField(columnName = "saved")
	private boolean saved = false;

	/**
	 * Milliseconds since the epoch. FQL values arrive in seconds and are multiplied by 1000. The
	 * value stays 0 when neither a created nor an updated time is present.
	 */
	@DatabaseField(columnName = "time")
	private long time;

	@DatabaseField(columnName = "icon_url")
	private String icon;

	@DatabaseField(columnName = "href")
	private String mediaHref;

	@DatabaseField(columnName = "attribution")
	private String attribution = null;
	
	@DatabaseField(columnName = "caption")
	private String mediaCaption;

	@DatabaseField(columnName = "description")
	private String mediaDescription;

	@DatabaseField(columnName = "name")
	private String mediaName;

	@DatabaseField(columnName = "sender_id")
	private String senderId;

	@DatabaseField(columnName = "sender_name")
	private String senderName;

	@DatabaseField(columnName = "recipient_id")
	private String recipientId;

	@DatabaseField(columnName = "recipient_name")
	private String recipientName;

	/**
	 * -1 means the count is unknown. getLikesText and getLikesAndCommentsText treat any value of 0
	 * or less as nothing to show.
	 */
	@DatabaseField(columnName = "num_likes")
	private int numberLikes = -1;

	@DatabaseField(columnName = "num_comments")
	private int numberComments = -1;

	@DatabaseField(columnName = "user_likes")
	private boolean userLikes = false;

	@DatabaseField(columnName = "can_like")
	private boolean canLike = false;

	@DatabaseField(columnName = "can_comment")
	private boolean canComment = false;

	@DatabaseField(columnName = "place_id")
	private String placeId;
	
	@DatabaseField(columnName = "place_name")
	private String placeName;

	@DatabaseField(columnName = "attribution_id")
	private String attributionId;

	@DatabaseField(columnName = "has_place")
	private boolean hasPlace = false;

	@DatabaseField(columnName = "thumb_src")
	private String mediaThumbSrc;

	/**
	 * Holds a JSON object with a "data" array of comment objects. getInlineComments parses it
	 * again on every call instead of caching the result.
	 */
	@DatabaseField(columnName = "inline_comments_json")
	private String inlineCommentsJSON;
	
	/**
	 * Keyed by each comment's fb_id, so adding a comment with an id already present replaces the
	 * earlier one. It is not a database column.
	 */
	private Map<String, Post> commentsMap = new HashMap<String, Post>();

	/**
	 * Maps each liker's name to that liker's id. It stays null unless a likes object carried a
	 * non-empty data array.
	 */
	private HashMap<String, String> likes;

	public Post() {
	}

	/**
	 * Copies the scalar values directly. Media and place are flattened into their columns, and
	 * hasMedia and hasPlace are raised only when those arguments are non-null. likes always starts
	 * as null.
	 */
	public Post(String fb_id, String message, String senderId, String senderName, String recipientId,
			String recipientName, long time, String type, boolean isStory, PostMedia media, String attribution,
			String attributionId, String icon, String inlineCommentsJSON, String objectId, Place place) {

		this.fb_id = fb_id;
		this.message = message;
		this.senderId = senderId;
		this.senderName = senderName;
		this.recipientId = recipientId;
		this.recipientName = recipientName;
		this.type = type;
		this.isStory = isStory;
		this.time = time;
		this.likes = null;
		this.attribution = attribution;
		this.attributionId = attributionId;

		this.icon = icon;
		this.inlineCommentsJSON = inlineCommentsJSON;
		this.objectId = objectId;

		if (media != null) {
			this.mediaThumbSrc = media.getPictureUrl();
			this.mediaCaption = media.getCaption();
			this.mediaDescription = media.getDescription();
			this.mediaHref = media.getLinkUrl();
			this.mediaName = media.getName();
			this.mediaType = media.getType();

			hasMedia = true;
		}

		if (place != null) {
			this.placeId = place.getId();
			this.placeName = place.getName();

			hasPlace = true;
		}
	}

	/**
	 * Creates an unsaved draft with no id, sender or recipient, a time of 0 and no type. Only the
	 * message and optional media are set.
	 */
	public static Post newMessagePost(String message, PostMedia media) {
		return new Post(null, message, null, null, null, null, 0, null, false, media, null, null, null, null, null, null);
	}

	/**
	 * Passes false to PostDateComparator, whereas getComments passes true to sort comments.
	 */
	public static Comparator<Post> defaultOrder() {
		return createComparator(false);
	}

	private static Comparator<Post> createComparator(boolean ascending) {
		return new PostDateComparator(ascending);
	}

	/**
	 * A missing "data" array yields a null result list rather than an empty one, and items that
	 * fromJson rejects are skipped. Paging comes from paging.cursors, where "before" becomes
	 * previous and "after" becomes next. JSON or null-pointer failures are printed and make the
	 * method return null. FacebookError from Util.parseJson propagates to the caller.
	 */
	public static CommentsResponse parseCommentsResponse(String response) throws FacebookError {
		try {
			JSONObject jsonObject = Util.parseJson(response);
			List<Post> results = null;

			JSONArray array = jsonObject.optJSONArray("data");
			Post p;
			if (array != null) {
				results = new ArrayList<Post>();
				for (int i = 0, count = array.length(); i < count; i++) {
					p = Post.fromJson(array.getJSONObject(i));
					if (p != null) {
						results.add(p);
					}
				}
			}

			// Parse paging obj
			String previous = null, next = null;
			JSONObject pagingObj = jsonObject.optJSONObject("paging");
			if (pagingObj != null) {
				JSONObject cursorsObj = pagingObj.optJSONObject("cursors");
				if (cursorsObj != null) {
					previous = cursorsObj.optString("before", null);
					next = cursorsObj.optString("after", null);
				}
			}

			return new CommentsResponse(results, previous, next);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one Post from a Graph-style post or comment object, with fields taken in a fixed
	 * order of precedence. Any JSONException from a required value (id, tag data, "to" entries,
	 * place id/name, a like's name/id) discards the whole post, and the method returns null.
	 */
	public static Post fromJson(JSONObject json) {
		Post p = null;
		try {
			String fb_id = json.getString("id");
			String inlineCommentsJSON = null;
			// Look for comments
			if (json.has("comments")) {
				// The raw comments object is kept as text so that getInlineComments can later feed
				// it back through parseCommentsResponse, which reads its "data" and "paging" keys.
				JSONObject commentsObj = json.optJSONObject("comments");
				if (commentsObj != null) {
					inlineCommentsJSON = commentsObj.toString();
				}
			}

			// Parse the post's message. Combine both story and message, if both
			// exist
			StringBuilder messageBuilder = new StringBuilder();
			// Example: story "X shared a link" with message "Look" gives "X shared a link\n\nLook"
			// and isStory true. A message alone gives just "Look" with isStory false.
			boolean isStory = false;
			if (json.has("story")) {
				String story = AppHelper.nullIfEmpty(json.getString("story"));
				if (story != null) {
					messageBuilder.append(story);
				}
			}
			if (json.has("message")) {
				String message = AppHelper.nullIfEmpty(json.getString("message"));
				if (message != null) {
					if (messageBuilder.length() > 0) {
						isStory = true;
						messageBuilder.append("\n\n");
					}
					messageBuilder.append(message);
				}
			}
			String message = messageBuilder.toString();
			String icon = json.optString("icon", null);
			String objectId = json.optString("object_id", null);

			long time = 0;
			// created_time is preferred, and updated_time is used only when created_time is
			// absent.
			if (json.has("created_time")) {
				time = AppHelper.getCreatedTime(json, true);
			} else if (json.has("updated_time")) {
				time = AppHelper.getUpdatedTime(json, true);
			}

			String type = null;
			// A top-level "type" wins over metadata.type, and metadata.type defaults to null.
			if (json.has("type")) {
				type = json.getString("type");
			} else if (json.has("metadata")) {
				type = json.getJSONObject("metadata").optString("type", null);
			}

			String attribution = null, attributionId = null;
			// A plain "attribution" string leaves attributionId null. Only the "application"
			// object supplies both a name and an id.
			if (json.has("attribution")) {
				attribution = json.getString("attribution");
			} else if (json.has("application")) {
				JSONObject app = json.optJSONObject("application");
				if (app != null) {
					attribution = app.optString("name", null);
					attributionId = app.optString("id", null);
				}
			}

			// Extract information about who sent this post.
			JSONObject fromJson = json.optJSONObject("from");
			String fromName = null, fromID = null;

			if (fromJson != null) {
				fromName = fromJson.optString("name", null);
				fromID = fromJson.optString("id", null);
			}

			List<PostTag> tags = null;

			JSONObject messageTags = json.optJSONObject("message_tags");
			JSONObject storyTags = json.optJSONObject("story_tags");

			// message_tags take precedence over story_tags. Each is used only when it is an object
			// with at least one key.
			if(messageTags != null && messageTags.length() > 0) {
				tags = parsePostTags(messageTags);
			} else if(storyTags != null && storyTags.length() > 0) {
				tags = parsePostTags(storyTags);
			}
			
			// Fallback for posts without offset tags. The tags and with_tags lists carry no
			// offsets, so start and end stay at -1. A tags object without a "data" array throws
			// and drops the post.
			if (tags == null && (json.has("tags") || json.has("with_tags"))) {
				JSONObject tagsObj = json.optJSONObject("tags");
				JSONObject withTagsObj = json.optJSONObject("with_tags");
				JSONArray tagData = null;

				if (tagsObj != null) {
					tagData = tagsObj.getJSONArray("data");
				} else if (withTagsObj != null) {
					tagData = withTagsObj.getJSONArray("data");
				}

				if (tagData != null && tagData.length() > 0) {
					tags = new ArrayList<PostTag>();

					for (int i = 0, z = tagData.length(); i < z; i++) {
						JSONObject tagJson = tagData.getJSONObject(i);
						PostTag tag = new PostTag();

						tag.text = tagJson.optString("name", null);
						tag.link = tagJson.getString("id");
						tags.add(tag);
					}
				}
			}

			String toName = null, toID = null;

			// Extract information about who this post was sent to (posts on a
			// friend's wall)
			if (json.has("to")) {
				JSONArray toArray = json.getJSONObject("to").getJSONArray("data");
				// With no tags, a recipient is recorded only when there is exactly one target.
				// With tags, targets are searched only when their count differs from the tag
				// count. Example: tags [A] and targets [A, B] give recipient B, the first target
				// id not among the tag links.
				if (tags == null && toArray.length() == 1) {
					JSONObject to = toArray.getJSONObject(0);
					toID = to.getString("id");
					toName = to.getString("name");
				} else if(tags != null && toArray.length() > 0 && tags.size() != toArray.length()) {
					// We only want the entry that isn't in the tags array
					
					Set<String> tagSet = new HashSet<String>();
					for(PostTag tag : tags) {
						tagSet.add(tag.link);
					}
					
					for (int i = 0, z = toArray.length(); i < z; i++) {
						JSONObject to = toArray.optJSONObject(i);
						if(to != null) {
							String possible = to.getString("id");
							if(!tagSet.contains(possible)) {
								toID = possible;
								toName = to.getString("name");
								break;
							}
						}
					}
				}
			}

			// Extract post media, if any
			String picture = json.optString("picture", null);
			String link = json.optString("link", null);

			String captionString = json.optString("caption", null);
			if (captionString != null) {
				captionString = captionString.trim();
			}

			String descriptionString = json.optString("description", null);
			if (descriptionString != null) {
				descriptionString = descriptionString.trim();
			}

			String nameString = json.optString("name", null);

			// Photo posts link to the photo page built from objectId. When no picture is given, a
			// picture URL is built with size argument 4.
			if(json.has("images") || "photo".equals(type)) {
				
				if(objectId == null) {
					objectId = fb_id;
				}
				
				link = IntentFactory.photoUrl(objectId);
				
				if(picture == null) {
					picture = AppHelper.buildPictureUrl(true, objectId, 4);
				}
			} else if(type != null && "video".equals(type)) {
				if(json.has("source")) {
					link = json.getString("source");
				}
			}
			
			PostMedia media = null;
			// A media object exists if any one of picture, link, name, description or caption is
			// present. The post type is passed as the media type.
			if (picture != null || link != null || captionString != null || descriptionString != null
					|| nameString != null) {
				media = new PostMedia(picture, link, nameString, descriptionString, captionString, type);
			}
			
			// Now check for place
			Place place = null;
			String placeId = null, placeName = null;
			
			// Both "id" and "name" are required inside a place object, so a place missing either
			// one makes the whole post fail to parse.
			if(json.has("place")) {
				JSONObject placeObj = json.getJSONObject("place");
				placeId = placeObj.getString("id");
				placeName = placeObj.getString("name");
			}
			
			if(placeId != null && placeName != null) {
				place = new Place(placeId, placeName, null, null);
			}
			
			if(media != null && message != null) {
				// URLs are stripped from the message when either the post type or the media type
				// is "link", since the link is shown as media.
				if("link".equals(type) || "link".equals(media.getType())) {
					// Strip URLs from Status message
					message = AppHelper.removeUrls(message);
				}
			}

			p = new Post(fb_id, message, fromID, fromName, toID, toName, time, type, isStory, media, attribution,
					attributionId, icon, inlineCommentsJSON, objectId, place);
			p.postTags = tags;

			// When "comments" is an object, its data items are parsed recursively and its "count"
			// sets numberComments. When it is not an object, it is read as a bare integer count.
			if (json.has("comments")) {
				JSONObject comments = json.optJSONObject("comments");
				if (comments != null) {
					JSONArray commentsArr = comments.optJSONArray("data");
					if (commentsArr != null && commentsArr.length() > 0) {
						ArrayList<Post> commentsList = new ArrayList<Post>();
						for (int i = 0, z = commentsArr.length(); i < z; i++) {
							commentsList.add(Post.fromJson(commentsArr.getJSONObject(i)));
						}
						// The post was just created, so its comment map is empty here and the
						// parsed list is added.
						if (p.getComments() == null || p.getComments().size() == 0) {
							p.addComments(commentsList);
						}
					}

					if (comments.has("count")) {
						p.numberComments = comments.getInt("count");
					}
				} else {
					p.numberComments = json.getInt("comments");
				}

			}

			// "likes" may be an object (data plus count) or a plain number. optInt returns -1 for
			// a non-numeric value, which keeps numberLikes unknown. "like_count" is consulted only
			// when "likes" is absent.
			if (json.has("likes")) {
				JSONObject likesJSON = json.optJSONObject("likes");
				int likeCount = json.optInt("likes", -1);

				if (likesJSON != null) {
					JSONArray likesArr = likesJSON.optJSONArray("data");

					if (likesArr != null && likesArr.length() > 0) {
						HashMap<String, String> likes = new HashMap<String, String>();

						for (int i = 0, z = likesArr.length(); i < z; i++) {
							JSONObject likeJSON = likesArr.getJSONObject(i);
							likes.put(likeJSON.getString("name"), likeJSON.getString("id"));
						}
						p.likes = likes;
					}

					if (likesJSON.has("count")) {
						p.numberLikes = likesJSON.getInt("count");
					}
				} else if (likeCount != -1) {
					p.numberLikes = json.getInt("likes");
				}
			} else if (json.has("like_count")) {
				p.numberLikes = json.optInt("like_count");
			}

			if (json.has("user_likes")) {
				p.userLikes = json.optBoolean("user_likes", false);
			}

			// Both default to true when the keys are absent, unlike the fields' own false
			// defaults.
			p.canLike = json.optBoolean("can_like", true);
			p.canComment = json.optBoolean("can_comment", true);
		} catch (JSONException e) {
			e.printStackTrace();
			p = null;
		}

		return p;

	}
	
	/**
	 * Classifies the result sets of an FQL multi-query by their "name": "stream" holds posts and
	 * "comments" holds comment rows. Any other name is taken as the id-to-name set, and if there
	 * are several, the last one wins. The order within the data array does not matter.
	 */
	public static StreamPage parseStreamPage(JSONObject json) {
		if(json == null) {
			return null;
		}
		
		List<Post> apiResults = new ArrayList<Post>();
		
		try {
			JSONArray dataArray = json.getJSONArray("data");
			JSONObject nameData = null, streamData = null;
			JSONArray commentsData = null;
			
			JSONObject tempObj;

			for (int i = 0, z = dataArray.length(); i < z; i++) {
				tempObj = dataArray.getJSONObject(i);
				if (!tempObj.getString("name").equals("stream")) {
					if (tempObj.getString("name").equals("comments")) {
						commentsData = tempObj.getJSONArray("fql_result_set");
					} else {
						nameData = tempObj;
					}
				} else {
					streamData = tempObj;
				}
			}

			// Maps id to name, the reverse direction of parseNameMap.
			HashMap<String, String> nameMap = new HashMap<String, String>();
			JSONArray namesArray = nameData.getJSONArray("fql_result_set");
			for (int i = 0, z = namesArray.length(); i < z; i++) {
				JSONObject object = namesArray.getJSONObject(i);
				nameMap.put(object.getString("id"), object.getString("name"));
			}

			JSONArray streamPosts = streamData.getJSONArray("fql_result_set");
			Post p;
			// Items that fromStreamItem rejects are skipped: those with no message and no media,
			// and those that fail to parse.
			for (int i = 0, z = streamPosts.length(); i < z; i++) {
				p = Post.fromStreamItem(streamPosts.getJSONObject(i), nameMap, commentsData);
				if (p != null) {
					apiResults.add(p);
				}
			}
			
			return StreamPage.create(apiResults);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
	
	/**
	 * Converts one FQL stream row. It resolves actor, target, tag and place names through the
	 * names map, and attaches at most two comments from the shared comments result set. FQL
	 * "description" plays the role that "story" plays in fromJson.
	 */
	private static Post fromStreamItem(JSONObject object, HashMap<String,String> names, JSONArray comments) {
		Post p = null;
		try {
			String postId = object.getString("post_id");
			
			StringBuilder messageBuilder = new StringBuilder();
			boolean isStory = false;
			if (object.has("description")) {
				String description = AppHelper.nullIfEmpty(object.getString("description"));
				if (description != null) {
					messageBuilder.append(description);
				}
			}
			if (object.has("message")) {
				String message = AppHelper.nullIfEmpty(object.getString("message"));
				if (message != null) {
					if (messageBuilder.length() > 0) {
						isStory = true;
						messageBuilder.append("\n\n");
					}
					messageBuilder.append(message);
				}
			}
			String message = messageBuilder.toString();
			
			int commentCount = 0;
			PostTag tag;
			Post comment;
			String inlineCommentsJSON = null;
			
			ArrayList<Post> commentsList = new ArrayList<Post>();
			
			try
			{
				// Scans the comment rows in order and keeps those whose post_id matches. The scan
				// stops once two have been collected. Example: if matches sit at rows 3, 7 and 9,
				// only rows 3 and 7 are kept and the loop breaks after row 7.
				for (int j = 0, countt = comments.length(); j < countt; j++) {
					JSONObject commentObj = comments.getJSONObject(j);
					if(postId.equals(commentObj.getString("post_id"))) {
						comment = Post.fromCommentJson(commentObj);
						if(comment != null) {
							commentsList.add(comment);
							commentCount++;
						}
					}
					
					if(commentCount >= 2) {
						break;
					}
				}
				
				// Re-encodes the kept comments in the Graph shape {"data":[{id, message,
				// created_time, from:{id, name}}]}, so getInlineComments reads them the same way
				// as Graph posts. Time is divided back into seconds, and the sender's name comes
				// from the names map.
				JSONObject object2 = new JSONObject(), object3;
				JSONArray arr2 = new JSONArray();
				for(Post c: commentsList) {
					object3 = new JSONObject();
					object3.put("id", c.fb_id);
					object3.put("message", c.message);
					object3.put("created_time", c.time / 1000);
					
					JSONObject from = new JSONObject();
					from.put("id", c.senderId);
					from.put("name", names.get(c.senderId));
					object3.put("from", from);
					
					arr2.put(object3);
				}
				
				object2.put("data", arr2);
				// If any put above throws, the empty catch leaves inlineCommentsJSON null, but
				// commentsList keeps what was collected.
				inlineCommentsJSON = object2.toString();
				
			} catch (JSONException e) {
				
			}
			
			
			long time = 0;
			if (object.has("created_time")) {
				time = 1000 * object.getLong("created_time");
			} else if (object.has("updated_time")) {
				time = 1000 * object.getLong("updated_time");
			}
			
			String attribution = object.optString("attribution", null),
			       attributionID = object.optString("app_id", null);
			
			// actor_id is required. A JSON null target_id gives a null recipientId.
			String senderId = object.getString("actor_id"),
			    senderName = names.get(senderId),
			    recipientId = object.isNull("target_id") ? null : object.getString("target_id"),
			    recipientName = null;
			
			
			// See if this post was posted to or from a different user's wall
			if(recipientId != null && !recipientId.equals("null")) {
				// A literal "null" string skips the name lookup, but recipientId keeps that
				// string.
				recipientName = names.get(recipientId);
			}
			
			// Extract tags for this post
			List<PostTag> tags = null;
			// tagged_ids take precedence and produce tags named from the map without offsets.
			// description_tags are used only when tagged_ids is absent or empty, and they carry
			// offsets.
			JSONArray tagged_ids = object.optJSONArray("tagged_ids");
		    JSONObject description_tags = object.optJSONObject("description_tags");
			if(tagged_ids != null && tagged_ids.length() > 0) {
				tags = new ArrayList<PostTag>();
				
				for(int i = 0, z = tagged_ids.length(); i < z; i++) {
					tag = new PostTag();
					tag.link = tagged_ids.getString(i);
					tag.text = names.get(tag.link);
					tags.add(tag);
				}
			} else if(description_tags != null && description_tags.length() > 0) {
				tags = Post.parsePostTags(description_tags);
			}
			
			// The attachment object is required, so a row without it is dropped.
			// healpImproveString takes the attachment's fb_object_type and later becomes the
			// post's stored type.
			JSONObject attachment = object.getJSONObject("attachment");
			
			String descriptionString = attachment.optString("description", null),
			       captionString = attachment.optString("caption", null),
			
			       mediaHref = attachment.optString("href", null),
			       mediaName = attachment.optString("name", null),
			
			       mediaSrc = null,
			       typeStr = attachment.optString("type", null),
			       iconStr = attachment.optString("icon", null),
			       objectIdString = null,
			       photoIdString = null,
			       healpImproveString = attachment.optString("fb_object_type", null);
			
			// See if the attachment contains any media
			JSONArray mediaArray = attachment.optJSONArray("media");
			// Only the first media entry is used. Its "type" overrides the attachment-level type.
			if(mediaArray != null && mediaArray.length() > 0) {
				JSONObject media = mediaArray.getJSONObject(0);
				mediaSrc = media.optString("src", null);
				
				if(media.has("type")) {
					typeStr = media.getString("type");
				}
				
				if(media.has("photo")) {
					// For photos, the fbid becomes both the object id and the photo-page href.
					objectIdString = photoIdString = media.getJSONObject("photo").getString("fbid");
					mediaHref = IntentFactory.photoUrl(photoIdString);
				} else if(media.has("video")) {
					JSONObject video = media.getJSONObject("video");
					String href = video.optString("display_url", null);
					String source = video.optString("source_url", null);
					
					if((source != null && source.contains("fbcdn")) || href == null) {
						// If the source is contains fbcdn (Facebook's CDN) or the display is null, we use the source
						href = source;
					}
					
					mediaHref = href;
				}
			}
			
			String placeName = null,
			       placeId = null;
			
			// A "place" id is named through the names map. A check-in's page_id instead takes the
			// attachment's "name" as the place name. The literal "null" string is normalized to a
			// null id in both branches.
			if(object.has("place")) {
				placeId = object.optString("place", null);
				if(placeId != null && !placeId.equals("null")) {
					placeName = names.get(placeId);
				} else {
					placeId = null;
				}
			} else if(attachment.has("fb_checkin")) {
				JSONObject checkin = attachment.getJSONObject("fb_checkin");
				placeId = checkin.optString("page_id", null);
				if(placeId != null && !placeId.equals("null")) {
					placeName = attachment.optString("name", null);
				} else {
					placeId = null;
				}
			}
			
			// Use AppHelper.nullIfEmpty() to make sure we have null rather than an empty string
			attribution = AppHelper.nullIfEmpty(attribution);
			attributionID = AppHelper.nullIfEmpty(attributionID);
			message = AppHelper.nullIfEmpty(message);
			mediaName = AppHelper.nullIfEmpty(mediaName);
			mediaSrc = AppHelper.nullIfEmpty(mediaSrc);
			captionString = AppHelper.nullIfEmpty(captionString);
			descriptionString = AppHelper.nullIfEmpty(descriptionString);
			mediaHref = AppHelper.nullIfEmpty(mediaHref);
			healpImproveString = AppHelper.nullIfEmpty(healpImproveString);
			
			PostMedia mediaObj = null;
			if(mediaSrc != null || mediaHref != null || captionString != null || descriptionString != null || mediaName != null) {
				mediaObj = new PostMedia(mediaSrc, mediaHref, mediaName, descriptionString, captionString, typeStr);
			}
			
			Place place = null;
			
			if(placeId != null && !placeId.equals("null")) {
				place = new Place(placeId, placeName, null, null);
			}
			
			if(mediaObj == null && message == null) {
				// We dont care about Stories without a message or media
				return null;
			} else {
				// Strip URLs from Status message if it is a link post
				if(mediaObj != null && message != null) {
					if("link".equals(healpImproveString) || "link".equals(mediaObj.getType())) {
						message = AppHelper.removeUrls(message);
					}
				}
				
				// The stored type is the attachment's fb_object_type, not the media type.
				// objectIdString is set only for photo media.
				p = new Post(postId, message, senderId, senderName, recipientId, recipientName, time, healpImproveString, isStory, mediaObj, attribution, attributionID, iconStr, inlineCommentsJSON, objectIdString, place);
				
				if(tags != null) {
					p.postTags = tags;
				}
				
				// Now try parse the comment and like info
				JSONObject commentObject = object.optJSONObject("comment_info");
				if(commentObject != null) {
					// comment_info and like_info counts default to 0 here rather than -1, so their
					// presence means "known".
					p.numberComments = commentObject.optInt("comment_count", 0);
					p.canComment = commentObject.optBoolean("can_comment", true);
				}
				
				JSONObject likeObject = object.optJSONObject("like_info");
				if(likeObject != null) {
					p.numberLikes = likeObject.optInt("like_count", 0);
					// user_likes defaults to false, while can_like and can_comment default to
					// true.
					p.userLikes = likeObject.optBoolean("user_likes");
					p.canLike = likeObject.optBoolean("can_like", true);
				}
				
				// If we already have comments, don't add the JSON ones
				if(p.getComments() == null || p.getComments().size() == 0) {
					if(commentsList.size() > 0) {
						p.addComments(commentsList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			p = null;
		}
		return p;
    }
	
	/**
	 * Reads an FQL comment row with text, fromid and time in seconds. The sender name is left
	 * null, and fromStreamItem fills it from the names map when re-encoding. A failure is printed
	 * and returns null, which the caller skips.
	 */
	private static Post fromCommentJson(JSONObject json)
    {
		Post p = null;
		
		try
		{
			String id = json.getString("id"),
			       message = json.getString("text"),
			       senderid = json.getString("fromid");
			
			long time = 1000 * json.getLong("time");
			
			p = new Post(id, message, senderid, null, null, null, time, null, false, null, null, null, null, null, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return p;
    }
	
	/**
	 * Maps each name to its id, so a later entry with the same name overwrites an earlier one. Any
	 * JSON failure yields null, while FacebookError from parsing propagates.
	 */
	public static HashMap<String, String> parseNameMap(String response) throws FacebookError {
		HashMap<String, String> nameMap = null;
		try {
			JSONObject jsonObject = Util.parseJson(response);
			nameMap = new HashMap<String, String>();

			JSONObject tempObj;
			JSONArray dataArray = jsonObject.getJSONArray("data");
			for (int i = 0, z = dataArray.length(); i < z; i++) {
				tempObj = dataArray.getJSONObject(i);
				nameMap.put(tempObj.getString("name"), tempObj.getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			nameMap = null;
		}
		return nameMap;
	}

	/**
	 * Checks attributionId before senderId. An entry counts only if the map holds the key and that
	 * ZippedItem's matchesPost accepts this post.
	 */
	public final boolean matchesItem(HashMap<String, ZippedItem> myLikesMap) {
		if (myLikesMap != null) {
			if (attributionId != null && myLikesMap.containsKey(attributionId)
					&& myLikesMap.get(attributionId).matchesPost(this)) {
				return true;
			} else if (senderId != null && myLikesMap.containsKey(senderId) && myLikesMap.get(senderId).matchesPost(this)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks senderId before attributionId, so when both keys match, the sender id is returned.
	 */
	public final String findMatchingId(HashMap<String, ZippedItem> myLikesMap) {
		if (myLikesMap != null) {
			if (senderId != null && myLikesMap.containsKey(senderId) && myLikesMap.get(senderId).matchesPost(this)) {
				return senderId;
			} else if (attributionId != null && myLikesMap.containsKey(attributionId)
					&& myLikesMap.get(attributionId).matchesPost(this)) {
				return attributionId;
			}
		}
		return null;
	}

	/**
	 * Each key of the tags object maps to an array, and only its first element is read. "offset"
	 * becomes start, and "length" is stored in end, so end holds a length, not an end position.
	 * The tag order follows the keys() iteration, and a missing field throws to the caller.
	 */
	private static List<PostTag> parsePostTags(JSONObject tagsObj) throws JSONException {
		List<PostTag> tags = new ArrayList<PostTag>();
		
		PostTag tag;
		Iterator<String> obsIterator = tagsObj.keys();
		while (obsIterator.hasNext()) {
			JSONObject obj = tagsObj.getJSONArray(obsIterator.next()).getJSONObject(0);

			tag = new PostTag();
			tag.text = obj.getString("name");
			tag.link = obj.getString("id");
			tag.start = obj.getInt("offset");
			tag.end = obj.getInt("length");
			tags.add(tag);
		}
		
		return tags;
	}
	
	@Override
	public int hashCode() {
		// Hashes only fb_id, matching equals. A null id hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fb_id == null) ? 0 : fb_id.hashCode());
		return result;
	}
	
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Post))
			return false;
		Post other = (Post) obj;
		if (fb_id == null) {
			if (other.fb_id != null)
				return false;
		} else if (!fb_id.equals(other.fb_id))
			return false;
		return true;
	}

	// Util methods

	private List<Post> getInlineComments() {
		// Returns null when there is no stored JSON or it fails to parse. It returns an empty list
		// when the JSON has a "data" array with no usable items.
		List<Post> inlineComments = null;
		if(inlineCommentsJSON != null) {
			try {
				CommentsResponse inline = Post.parseCommentsResponse(inlineCommentsJSON);
				if(inline != null) {
					inlineComments = inline.getComments();
				}
			} catch (FacebookError e) {
				// NOOP
			}
		}
		return inlineComments;
	}
	
	/**
	 * Whenever the inline JSON parses with a data array, it decides the answer, even when that
	 * list is empty, and commentsMap is then not consulted. getSecondComment follows the same rule
	 * for index 1.
	 */
	public final Post getFirstComment() {
		List<Post> inlineComments = getInlineComments();
		if(inlineComments != null) {
			return inlineComments.size() > 0 ? inlineComments.get(0) : null;
		}
		return getComments() != null && getComments().size() > 0 ? getComments().get(0) : null;
	}

	public final Post getSecondComment() {
		List<Post> inlineComments = getInlineComments();
		if(inlineComments != null) {
			return inlineComments.size() >= 2? inlineComments.get(1) : null;
		}
		return getComments() != null && getComments().size() >= 2 ? getComments().get(1) : null;
	}
	
	/**
	 * Leaves inlineCommentsJSON untouched, so getFirstComment and getSecondComment can still
	 * return inline comments afterwards.
	 */
	public final void clearComments() {
		commentsMap.clear();
	}
	
	public final Map<String, Post> getCommentsMap() {
		return commentsMap;
	}

	public final void setCommentsMap(Map<String, Post> commentsMap) {
		this.commentsMap = commentsMap;
	}

	/**
	 * A comment whose id is already a key replaces the earlier entry.
	 */
	public final void addComments(List<Post> comments) {
		for(Post c: comments) {
			this.commentsMap.put(c.fb_id, c);
		}
	}

	/**
	 * Builds a new list on every call, sorted with PostDateComparator(true). Changes to the list
	 * do not affect commentsMap, and a null or empty map gives an empty list.
	 */
	public final List<Post> getComments() {
		List<Post> commentsSet = new ArrayList<Post>();
		if(commentsMap != null && commentsMap.size() > 0) {
			commentsSet.addAll(commentsMap.values());
			Collections.sort(commentsSet, Post.createComparator(true));
		}
		return commentsSet;
	}
	public final boolean hasPhotoOrCheckin() {
		return objectId != null && ("photo".equals(type) || "checkin".equals(type));
	}
	
	/**
	 * A null media object or a "checkin" post gives false. Otherwise the result is the opposite of
	 * isLinkMedia.
	 */
	public final boolean hasNonLinkMedia(PostMedia m) {
		return m != null && !"link".equals(type) && !"link".equals(m.getType()) && !"checkin".equals(type);
	}

	public final boolean isLinkMedia(PostMedia m) {
		return m != null && ("link".equals(type) || "link".equals(m.getType())) && !"checkin".equals(type);
	}

	/**
	 * Builds a picture URL from objectId with size argument 1 for photos and 2 for check-ins, and
	 * returns null for any other type.
	 */
	public final String getTypedObjectId() {
		if ("photo".equals(type)) {
			return AppHelper.buildPictureUrl(true, objectId, 1);
		} else if ("checkin".equals(type)) {
			return AppHelper.buildPictureUrl(true, objectId, 2);
		}
		return null;
	}

	public final String getId() {
		return fb_id;
	}

	public final String getObjectId() {
		return objectId;
	}

	public final HashMap<String, String> getLikes() {
		return likes;
	}

	public final void setLikes(HashMap<String, String> likes) {
		this.likes = likes;
	}

	public final String getMessage() {
		return message;
	}
	
	public final String getAttribution() {
		return attribution;
	}
	
	public final String getAttributionId() {
		return attributionId;
	}
	
	public final String getType() {
		return type;
	}

	public final int getNumberLikes() {
		return numberLikes;
	}

	public final int getNumberComments() {
		return numberComments;
	}

	/**
	 * A count of 0 or less, including the unknown -1, gives null. Exactly 1 uses the singular
	 * resource. Example: 3 gives "3 " followed by the plural "likes" string.
	 */
	public final String getLikesText(Context context) {
		if (numberLikes <= 0) {
			return null;
		}
		if (numberLikes == 1) {
			return numberLikes + " " + context.getResources().getString(R.string.like);
		} else {
			return numberLikes + " " + context.getResources().getString(R.string.likes);
		}
	}

	private String getCommentsText(Context context) {
		if (numberComments <= 0) {
			return null;
		}
		if (numberComments == 1) {
			return numberComments + " " + context.getResources().getString(R.string.comment);
		} else {
			return numberComments + " " + context.getResources().getString(R.string.comments);
		}
	}

	/**
	 * Joins the two texts with ", " only when both counts are positive. With neither count
	 * positive, it returns null.
	 */
	public final String getLikesAndCommentsText(Context context) {
		if (numberLikes > 0 && numberComments > 0) {
			// If we have both likes and comments, format accordingly
			return getLikesText(context) + ", " + getCommentsText(context);
		} else if (numberLikes > 0 && numberComments <= 0) {
			// If we just have likes, do that
			return getLikesText(context);
		} else if (numberLikes <= 0 && numberComments > 0) {
			// If we just have comments, do that
			return getCommentsText(context);
		}
		return null;
	}

	/** What the row of a zipped post says: whose post it is, and through which app */
	public final String getZippedDescription(Context context) {
		// getSenderName substitutes the "unknown user" resource when the name is null.
		String name = getSenderName(context);
		return attribution != null ? name + " - " + attribution : name;
	}

	public final void setNumberLikes(int numberLikes) {
		this.numberLikes = numberLikes;
	}

	public final void setNumberComments(int numberComments) {
		this.numberComments = numberComments;
	}

	/** The tagged names, each with its id */
	public final HashMap<String, String> getTags() {
		if (postTags == null) {
			return null;
		}
		HashMap<String, String> tags = new HashMap<String, String>();
		for (PostTag tag : postTags) {
			tags.put(tag.text, tag.link);
		}
		return tags;
	}

	public final List<PostTag> getPostTags() {
		return postTags;
	}

	/**
	 * Returns a new PostMedia built from the stored columns on every call.
	 */
	public final PostMedia getMedia() {
		if (!hasMedia) {
			return null;
		}
		return new PostMedia(mediaThumbSrc, mediaHref, mediaName, mediaDescription, mediaCaption, mediaType);
	}

	public final Place getPlace() {
		if (!hasPlace) {
			return null;
		}
		return new Place(placeId, placeName, null, null);
	}

	public final String getSenderId() {
		return senderId;
	}

	public final String getSenderName(Context context) {
		if (senderName == null) {
			return context.getString(R.string.unknown_user);
		}
		return senderName;
	}

	/**
	 * Falls back to the recipient, then to an empty string, so the result is never null.
	 */
	public final String getSenderOrRecipientId() {
		if (senderId != null) {
			return senderId;
		}
		return recipientId != null ? recipientId : "";
	}

	public final long getTime() {
		return time;
	}

	public final Date getDate() {
		return new Date(time);
	}
	
	public final String getRecipientId() {
		return recipientId;
	}

	public final String getRecipientName() {
		return recipientName;
	}

	public final boolean isUserLikes() {
		return userLikes;
	}

	public final void setUserLikes(boolean userLikes) {
		this.userLikes = userLikes;
	}

	public final boolean canBeLiked() {
		return this.canLike;
	}

	public final boolean canBeCommented() {
		return this.canComment;
	}

	public final boolean isSaved() {
		return this.saved;
	}

	public final void setSaved(boolean saved) {
		this.saved = saved;
	}

	public final void setFromWall(boolean fromWall) {
		this.fromWall = fromWall;
	}

	/**
	 * start and end stay -1 when the source gave no offsets. When set by parsePostTags, end holds
	 * the tag's length.
	 */
	public static class PostTag implements Serializable {
		private static final long serialVersionUID = -766717642140967587L;

		public int start = -1, end = -1;
		public String text;
		public String link;
	}

	public static Post findById(DatabaseHelper databaseHelper, String id) throws SQLException {
		Dao<Post, String> postDao = databaseHelper.getPostDao();
		// ORMLite's queryForId returns null when no row has this id.
		return postDao.queryForId(id);
	}

	/**
	 * Prunes the table on every call before querying, so loading stream posts also deletes rows.
	 */
	public static List<Post> loadStreamPosts(DatabaseHelper databaseHelper) throws SQLException {
		if (databaseHelper == null) {
			return null;
		}

		// Select all posts not from the wall, newest first
		Dao<Post, String> postDao = databaseHelper.getPostDao();
		
		// Clear unsaved posts older than almost 2 days
		DeleteBuilder<Post, String> deleteBuilder = postDao.deleteBuilder();
		// 48 hours is 172,800,000 ms, and subtracting 120,000 ms (2 minutes) gives 172,680,000.
		long twoDaysAgo = System.currentTimeMillis() - 172680000L; // Almost 2 days (short 2 minutes)
		// Only rows both older than the cutoff and not saved are deleted. Saved rows are kept at
		// any age.
		deleteBuilder.where().lt("time", twoDaysAgo).and().ne("saved", true);
		postDao.delete(deleteBuilder.prepare());
		
		QueryBuilder<Post, String> queryBuilder = postDao.queryBuilder();
		queryBuilder.orderBy("time", false).where().eq("from_wall", false);
		return postDao.query(queryBuilder.prepare());
	}

	public static List<Post> loadSavedPosts(DatabaseHelper databaseHelper) throws SQLException {
		if (databaseHelper == null) {
			return null;
		}

		// Select all saved (pinned) posts
		Dao<Post, String> postDao = databaseHelper.getPostDao();
		QueryBuilder<Post, String> queryBuilder = postDao.queryBuilder();

		// Order by time, desc
		queryBuilder.orderBy("time", false).where().eq("saved", true);
		return postDao.query(queryBuilder.prepare());
	}

	public static void savePost(DatabaseHelper databaseHelper, Post post) throws SQLException {
		if (databaseHelper == null) {
			return;
		}

		final Dao<Post, String> postDao = databaseHelper.getPostDao();

		// Now run in transation
		databaseHelper.runInTransaction(new PostUpdateIfExistsCallable(postDao, post));
	}

	public static void deletePost(DatabaseHelper databaseHelper, Post post) throws SQLException {
		if (databaseHelper == null) {
			return;
		}

		final Dao<Post, String> postDao = databaseHelper.getPostDao();

		// Now run in transation
		databaseHelper.runInTransaction(new PostCreateOrUpdateCallable(postDao, post));
	}
	
	public static void deletePostById(DatabaseHelper databaseHelper, String id) throws SQLException {
		if (databaseHelper == null) {
			return;
		}

		// Now run in transation
		databaseHelper.runInTransaction(new PostDeleteByIdCallable(databaseHelper, id));
	}

	public static void savePosts(DatabaseHelper databaseHelper, List<Post> postList) throws SQLException {
		if (databaseHelper == null) {
			return;
		}

		// Now run in transation
		databaseHelper.runInTransaction(new PostListSaveCallable(databaseHelper, postList));
	}
	
	public static void replaceUnsavedPosts(DatabaseHelper databaseHelper, List<Post> postList) throws SQLException {
		if (databaseHelper == null) {
			return;
		}
		
		Dao<Post, String> postDao = databaseHelper.getPostDao();
		DeleteBuilder<Post, String> deleteBuilder = postDao.deleteBuilder();

		// Every unsaved row is deleted before the new list is written. This delete runs outside
		// the transaction that savePosts opens, so if saving fails, the old unsaved rows are
		// already gone.
		deleteBuilder.where().ne("saved", true);
		postDao.delete(deleteBuilder.prepare());
		
		savePosts(databaseHelper, postList);
		
	}
	
	/**
	 * Joins tag texts after "with ", separated by ", ". Example: tags A, B and C give "with A, B,
	 * C". With no tags, it returns null.
	 */
	public final String getTaggedNamesText() {
		if (postTags != null && !postTags.isEmpty()) {
		
			StringBuilder sb = new StringBuilder();
			sb.append("with ");
			
			for (int i = 0; i < postTags.size(); i++) {
				sb.append(postTags.get(i).text);
				if (i < (postTags.size() - 1)) {
					sb.append(", ");
				}
			}
			
			return sb.toString();
		}
		
		return null;
	}
	
	public static String buildNewsFeedQuery(NewsFeedCategory category, String minTime, String maxTime) {
		
		// Three named queries: "stream" selects the posts, "comments" fetches up to 50 comments
		// for posts with fewer than 10, and "names" resolves every actor, target, tagged, place
		// and commenter id. These are the result sets that parseStreamPage splits by name.
		String query = "{\"stream\":\"SELECT post_id, app_id, attribution, actor_id, target_id, message, description, description_tags, attachment, comment_info, like_info, tagged_ids, place, created_time, updated_time FROM stream WHERE filter_key %FILTER% "
				+ "AND (actor_id in (SELECT uid1,uid2 FROM friend WHERE uid1=me()) OR actor_id in (SELECT page_id FROM page_fan WHERE uid=me())) "
				+ "%SINCE% "
				+ "ORDER BY created_time DESC LIMIT %LIMIT% \","
				+ "\"comments\":\"SELECT id, post_id, fromid, text, time FROM comment WHERE post_id IN (SELECT post_id FROM #stream WHERE comment_info.comment_count < 10) LIMIT 50\","
				+ "\"names\":\"SELECT id, name FROM profile WHERE id IN (Select actor_id FROM #stream) OR id IN (Select target_id FROM #stream) OR id IN (SELECT tagged_ids FROM #stream) OR id IN (SELECT place FROM #stream) OR id IN (SELECT fromid FROM #comments)\"}";
		
		// A null category or the id "nf" selects all newsfeed filter keys, and any other category
		// id is matched exactly.
		String filter = category != null && !category.getId().equals("nf") ? 
				"= '" + category.getId() + "'" :
				"in (SELECT filter_key FROM stream_filter WHERE uid=me() AND type='newsfeed')";
				
		String minMaxTime = "";
		int limit = 25;
		
		// The limit is 25 by default and 300 whenever minTime is given. Example: minTime "100" and
		// maxTime "200" give "AND created_time < 200 AND created_time > 100" with LIMIT 300. Times
		// are inserted verbatim.
		if(maxTime != null && minTime != null) {
			limit = 300;
			minMaxTime = "AND created_time < " + maxTime + " AND created_time > " + minTime;
		} else if(maxTime != null) {
			minMaxTime = "AND created_time < " + maxTime;
		} else if(minTime != null) {
			limit = 300;
			minMaxTime = "AND created_time > " + minTime;
		} 
		
		return query.replace("%FILTER%", filter).replace("%SINCE%", minMaxTime).replace("%LIMIT%", String.valueOf(limit));
	}

	public static String buildSourceQuery(String sourceId, String maxTime, int limit) {
		String query = "{\"stream\":\"SELECT post_id, app_id, attribution, actor_id, target_id, message, description, description_tags, attachment, comment_info, like_info, tagged_ids, place, created_time, updated_time FROM stream WHERE source_id = '%SOURCE_ID%' "
				+ "%SINCE% "
				+ "ORDER BY created_time DESC LIMIT %LIMIT% \","
				+ "\"comments\":\"SELECT id, post_id, fromid, text, time FROM comment WHERE post_id IN (SELECT post_id FROM #stream WHERE comment_info.comment_count < 10) LIMIT 50\","
				+ "\"names\":\"SELECT id, name FROM profile WHERE id IN (Select actor_id FROM #stream) OR id IN (Select target_id FROM #stream) OR id IN (SELECT tagged_ids FROM #stream) OR id IN (SELECT place FROM #stream) OR id IN (SELECT fromid FROM #comments)\"}";

		// Only an upper time bound is supported here, and the caller chooses the limit.
		String minMaxTime = maxTime != null ? "AND created_time < " + maxTime : "";
		
		return query.replace("%SINCE%", minMaxTime).replace("%LIMIT%", String.valueOf(limit)).replace("%SOURCE_ID%", sourceId);
	}
	
	public static String buildPostQuery(String postId) {
		String query = "{\"stream\":\"SELECT post_id, app_id, attribution, actor_id, target_id, message, description, description_tags, attachment, comment_info, like_info, tagged_ids, place, created_time, updated_time FROM stream WHERE post_id = '%POST_ID%' \","
				+ "\"comments\":\"SELECT id, post_id, fromid, text, time FROM comment WHERE post_id IN (SELECT post_id FROM #stream WHERE comment_info.comment_count < 10) LIMIT 50\","
				+ "\"names\":\"SELECT id, name FROM profile WHERE id IN (Select actor_id FROM #stream) OR id IN (Select target_id FROM #stream) OR id IN (SELECT tagged_ids FROM #stream) OR id IN (SELECT place FROM #stream) OR id IN (SELECT fromid FROM #comments)\"}";
		
		// Uses the same comments and names sub-queries as the other builders, so parseStreamPage
		// can read the result of a single post.
		return query.replace("%POST_ID%", postId);
	}
}
