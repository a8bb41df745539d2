/*
 * Represents one photo or video upload as a row of the "upload" table through ORMLite. It keeps
 * the source URI and an optional edited URI as strings, plus the caption, target album and user,
 * quality, type and outcome. fromUris builds unsaved records from a URI list. getAll reads every
 * row newest first, and save inserts one row inside helper.runInTransaction. Progress lives only
 * on the object and is never stored.
 */
package uk.co.senab.blueNotify.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "upload")
public class PhotoUpload implements Serializable {

	private static final long serialVersionUID = 5246422907362753894L;

	/**
	 * Filled in by the database when save runs create, so an unsaved record keeps the int default
	 * of 0.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * Epoch milliseconds, as getDate shows; getAll sorts on this column.
	 */
	@DatabaseField(columnName = "time")
	private long time;

	@DatabaseField(columnName = "successful")
	private boolean successful = false;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "album_id")
	private String albumId;

	@DatabaseField(columnName = "album_name")
	private String albumName;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField(columnName = "quality")
	private int quality;

	@DatabaseField(columnName = "uri")
	private String uri;

	/**
	 * Null means no edited version exists; hasEditedUri and getDisplayUri both branch on that.
	 */
	@DatabaseField(columnName = "edited_uri")
	private String editedUri;

	@DatabaseField(columnName = "caption")
	private String caption;

	@DatabaseField(columnName = "fb_id")
	private String fbId;

	/**
	 * Has no DatabaseField annotation, so it is not a column and objects read back from queries
	 * start at 0.
	 */
	private int progress;

	/**
	 * No-argument constructor, which ORMLite uses to build objects from query rows.
	 */
	public PhotoUpload() {

	}

	/**
	 * The uri must be non-null because toString is called on it; the caption goes through
	 * AppHelper.replaceMediaTags, the same as in setCaption.
	 */
	public PhotoUpload(Uri uri, String caption) {
		this.uri = uri.toString();
		this.caption = AppHelper.replaceMediaTags(caption);
	}

	public final String getCaption() {
		return caption;
	}

	/**
	 * Parses the stored string on each call, so each call returns a new Uri object.
	 */
	public final Uri getEditedUri() {
		return Uri.parse(editedUri);
	}

	public final Uri getUri() {
		return Uri.parse(uri);
	}

	/**
	 * Prefers the edited version when one is set; otherwise it returns the original URI.
	 */
	public final Uri getDisplayUri() {
		return hasEditedUri() ? Uri.parse(editedUri) : Uri.parse(uri);
	}

	public final boolean hasEditedUri() {
		return editedUri != null;
	}

	public final void setCaption(String caption) {
		this.caption = AppHelper.replaceMediaTags(caption);
	}

	/**
	 * After this call, hasEditedUri returns true and getDisplayUri switches to this URI.
	 */
	public final void setEditedUri(Uri editedUri) {
		this.editedUri = editedUri.toString();
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getAlbumId() {
		return albumId;
	}

	public final void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public final String getAlbumName() {
		return albumName;
	}

	public final void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public final int getQuality() {
		return quality;
	}

	public final void setQuality(int quality) {
		this.quality = quality;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getFbId() {
		return fbId;
	}

	public final void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public final boolean isSuccessful() {
		return successful;
	}

	public final void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final Date getDate() {
		return new Date(time);
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Type 0 is a photo and type 1 is a video; any other value makes both isPhoto and isVideo
	 * false.
	 */
	public final boolean isPhoto() {
		return type == 0;
	}

	public final boolean isVideo() {
		return type == 1;
	}

	/**
	 * Null entries are skipped and every record gets a null caption, so [a, null, b] yields two
	 * unsaved uploads; an empty list yields an empty list.
	 */
	public static ArrayList<PhotoUpload> fromUris(List<Uri> uris) {
		ArrayList<PhotoUpload> list = new ArrayList<PhotoUpload>();
		for (Uri uri : uris) {
			if (uri != null) {
				list.add(new PhotoUpload(uri, null));
			}
		}

		return list;
	}

	/**
	 * Returns null, not an empty list, when the helper is null; orderBy with false sorts
	 * descending, so the latest time comes first.
	 */
	public static List<PhotoUpload> getAll(DatabaseHelper helper) throws SQLException {
		List<PhotoUpload> result = null;
		if (null != helper) {
			Dao<PhotoUpload, String> photoUploadDao = helper.getPhotoUploadDao();
			QueryBuilder<PhotoUpload, String> qb = photoUploadDao.queryBuilder();
			qb.orderBy("time", false);
			result = photoUploadDao.query(qb.prepare());
		}
		return result;
	}

	/**
	 * Does nothing when the helper is null; create always inserts a new row because the id is
	 * generated.
	 */
	public static void save(final DatabaseHelper helper, final PhotoUpload upload) throws SQLException {
		if (null != helper) {
			helper.runInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					helper.getPhotoUploadDao().create(upload);
					return null;
				}
			});
		}
	}

}
