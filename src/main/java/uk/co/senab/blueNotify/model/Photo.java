/*
 * Models a photo, parses it from two JSON shapes (list entries with source and picture fields, and
 * single info rows with src and src_big fields), and caches it in the photo table keyed by photo
 * id. Only fields marked as database fields persist; comment and like counts and the tag list live
 * only on the in-memory object, so rows read back from the table carry -1 counts and null tags.
 * savePhotos syncs one album's rows with a fresh list through helper.runInTransaction and keeps a
 * full-size URL already stored. buildPhotoQuery produces the FQL text whose result parsePhotoInfo
 * reads.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "photo")
public class Photo implements Serializable {
	
	private static final long serialVersionUID = -8651895380503198760L;
	
	/**
	 * Not persisted; -1 means the count is unknown, as when built with the seven-argument
	 * constructor or loaded from the table.
	 */
	private int commentCount = -1;
	private int likeCount = -1;
	
	@DatabaseField(columnName = "can_comment")
	private boolean canComment = false;
	@DatabaseField(columnName = "can_like")
	private boolean canLike = false;
	@DatabaseField(columnName = "user_likes")
	private boolean userLikes = false;
	
	@DatabaseField(canBeNull = false, columnName = "album_id")
	private String aid;
	@DatabaseField(id = true, columnName = "id")
	private String id;

	@DatabaseField(columnName = "caption")
	private String caption;
	@DatabaseField(canBeNull = false, columnName = "owner_id")
	private String ownerId;
	
	@DatabaseField(canBeNull = false, columnName = "thumb_url")
	private String srcThumb;
	@DatabaseField(canBeNull = false, columnName = "photo_url")
	private String srcNormal;
	@DatabaseField(columnName = "full_size_url")
	private String srcFull;
	
	private List<PhotoTag> tags = null;
	
	public Photo() {
	}
	
	public Photo(String aid, String id, String caption, String srcThumb, String srcNormal, String ownerId,
			String srcFull) {
		// Defaults: counts unknown (-1), commenting and liking allowed, and the user has not liked
		// the photo.
		this(aid, id, caption, srcThumb, srcNormal, ownerId, srcFull, -1, -1, true, true, false);
	}
	
	public Photo(String aid, String id, String caption, String srcThumb, String srcNormal, String ownerId,
			String srcFull, int commentCount, int likeCount, boolean canComment, boolean canLike, boolean userLikes) {
		this.id = id;
		this.aid = aid;
		this.caption = AppHelper.replaceMediaTags(caption);
		this.srcThumb = srcThumb;
		this.srcNormal = srcNormal;
		this.ownerId = ownerId;
		this.srcFull = srcFull;
		this.commentCount = commentCount;
		this.likeCount = likeCount;
		this.canComment = canComment;
		this.canLike = canLike;
		this.userLikes = userLikes;
	}

	public final String getAid() {
		return aid;
	}

	public final String getId() {
		return id;
	}
	
	public final String getCaption() {
		return caption;
	}
	
	public final String getOwnerId() {
		return ownerId;
	}

	public final String getSrcThumb() {
		return srcThumb;
	}

	public final String getSrcNormal() {
		return srcNormal;
	}

	public final String getSrcFull() {
		return srcFull;
	}

	public final void setSrcFull(String srcFull) {
		this.srcFull = srcFull;
	}
	
	public final List<PhotoTag> getTags() {
		return tags;
	}

	public final void setTags(List<PhotoTag> tags) {
		this.tags = tags;
	}

	public final int getCommentCount() {
		return commentCount;
	}
	
	public final int getLikeCount() {
		return likeCount;
	}

	public final boolean canComment() {
		return canComment;
	}

	public final boolean canLike() {
		return canLike;
	}

	public final boolean isUserLikes() {
		return userLikes;
	}

	public static List<Photo> parsePhotos(JSONObject photoJson, String albumId) {
		List<Photo> photos = null;
		try {
			photos = new ArrayList<Photo>();
			JSONArray photoJsonArray = photoJson.getJSONArray("data");
			// An empty data array yields null, whereas a missing data key yields an empty list
			// because the list is created before the lookup.
			if (photoJsonArray.length() == 0) {
				photos = null;
			} else {
				int length = photoJsonArray.length();
				for (int i = 0; i < length; i++) {
					Photo photo = parsePhoto(photoJsonArray.getJSONObject(i), albumId);
					if (photo != null) {
						photos.add(photo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return photos;
	}

	/**
	 * Requires id, source and picture; "from" and "name" are optional and leave owner id or
	 * caption null. Any missing required field makes this return null, and parsePhotos drops that
	 * entry.
	 */
	private static Photo parsePhoto(JSONObject jo, String albumId) {
		Photo photo = null;
		try {
			String uid = null;
			if (jo.has("from")) {
				JSONObject infoJo = jo.getJSONObject("from");
				uid = infoJo.getString("id");
			}
			String pid = jo.getString("id");
			String caption = jo.optString("name", null);
			String normalSrc = jo.getString("source");
			String thumbSrc = jo.getString("picture");

			// The first entry of images is used as the full-size source
			String fullSrc = null;
			// A first entry without a source gives an empty string from optString rather than
			// null.
			JSONArray imagesArray = jo.optJSONArray("images");
			if ((imagesArray != null) && (imagesArray.length() > 0)) {
				JSONObject object = imagesArray.optJSONObject(0);
				if (object != null) {
					fullSrc = object.optString("source");
				}
			}

			photo = new Photo(albumId, pid, caption, thumbSrc, normalSrc, uid, fullSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return photo;
	}

	public static Photo parsePhotoInfo(JSONObject fullResponse) {
		Photo photo = null;

		try {
			JSONArray jsonArray = fullResponse.getJSONArray("data");

			// Only the first row of data is read; further rows are ignored.
			if ((jsonArray != null) && (jsonArray.length() > 0)) {
				JSONObject response = jsonArray.getJSONObject(0);

				// Get Comment and Like Info
				JSONObject commentInfo = response.getJSONObject("comment_info");
				// comment_info, like_info and both counts are required; can_comment and can_like
				// default to true and user_likes to false when absent.
				int commentCount = commentInfo.getInt("comment_count");
				boolean canComment = commentInfo.optBoolean("can_comment", true);

				JSONObject likeInfo = response.getJSONObject("like_info");
				int likeCount = likeInfo.getInt("like_count");
				boolean canLike = likeInfo.optBoolean("can_like", true);
				boolean userLikes = likeInfo.optBoolean("user_likes", false);

				String aid = response.getString("album_object_id");
				String owner = response.getString("owner");
				String photoId = response.getString("object_id");
				String caption = response.optString("caption", null);
				// src becomes the thumbnail URL and src_big the normal-size URL in the constructor
				// call below.
				String src_big = response.getString("src_big");
				String src = response.getString("src");

				// The first entry of images is used as the full-size source
				String fullSrc = null;
				JSONArray imagesArray = response.optJSONArray("images");
				if ((imagesArray != null) && (imagesArray.length() > 0)) {
					JSONObject object = imagesArray.optJSONObject(0);
					if (object != null) {
						fullSrc = object.optString("source");
					}
				}

				// A literal "null" string for the album id, in any letter case, is turned into a
				// real null.
				if ((aid != null) && aid.equalsIgnoreCase("null")) {
					aid = null;
				}

				photo = new Photo(aid, photoId, caption, src, src_big, owner, fullSrc, commentCount, likeCount,
						canComment, canLike, userLikes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return photo;
	}

	public static List<Photo> getPhotosByAlbum(final DatabaseHelper helper, final String aid) throws SQLException {
		if (helper == null) return null;

		final Dao<Photo, String> photoDao = helper.getPhotoDao();
		final QueryBuilder<Photo, String> queryBuilder = photoDao.queryBuilder();
		final Where<Photo, String> where = queryBuilder.where();

		where.eq("album_id", aid);

		return photoDao.query(queryBuilder.prepare());
	}

	/**
	 * Looks up by primary key, the photo id column.
	 */
	public static Photo getPhotoById(final DatabaseHelper helper, final String pid) throws SQLException {
		if (helper == null) return null;

		return helper.getPhotoDao().queryForId(pid);
	}

	public static void delete(final DatabaseHelper helper, final String pid) throws SQLException {
		if (helper != null) {
			helper.getPhotoDao().deleteById(pid);
		}
	}

	/**
	 * Makes the stored photos of album aid match photos: known ids are updated, new ones created,
	 * and every stored photo of that album missing from the list is deleted, with no flag to keep
	 * them as savePages has.
	 */
	public static void savePhotos(final DatabaseHelper helper, final String aid, final List<Photo> photos)
			throws SQLException {
		if (helper != null) {

			final Dao<Photo, String> dao = helper.getPhotoDao();

			helper.runInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					final List<Photo> current = getPhotosByAlbum(helper, aid);
					HashMap<String, Photo> map = new HashMap<String, Photo>();

					for (Photo photo : current) {
						map.put(photo.getId(), photo);
					}

					for (Photo photo : photos) {
						String id = photo.getId();

						if (map.containsKey(id)) {
							Photo oldPhoto = map.get(id);
							// A full-size URL already stored wins over the incoming one; for
							// example, stored "a.jpg" and incoming "b.jpg" leave "a.jpg".
							if (oldPhoto.getSrcFull() != null) {
								photo.setSrcFull(oldPhoto.getSrcFull());
							}
							dao.update(photo);
						} else {
							dao.create(photo);
						}
						// Removing matched ids leaves only stale rows for the delete loop below.
						map.remove(id);
					}

					for (Photo missingPhoto : map.values()) {
						dao.delete(missingPhoto);
					}

					return null;
				}
			});
		}
	}
	
	/**
	 * Creates a FQL query for a single photo <i>info</i>
	 * @param photoId the photo id
	 * @return FQL query
	 */
	public static String buildPhotoQuery(final String photoId) {
		String query = "SELECT like_info, comment_info, owner, object_id, album_object_id, created, caption, src, src_big, images FROM photo WHERE object_id = %PHOTO_ID%";
		
		// For example, buildPhotoQuery("42") ends with "WHERE object_id = 42"; the id is inserted
		// without quotes.
		return query.replaceAll("%PHOTO_ID%", photoId);
	}
}
