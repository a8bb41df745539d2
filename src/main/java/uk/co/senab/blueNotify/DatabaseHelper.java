/*
 * Opens one SQLite database per account through ORMLite and keeps the list of entity classes that
 * make up its schema. Creating, upgrading and clearing all walk that same list, so an entity added
 * there is created, dropped and emptied with the rest. It also exposes a typed DAO per entity and
 * runs callables inside a single transaction on the helper's connection source.
 */
package uk.co.senab.blueNotify;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.AppFilter;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.model.FbApp;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.FriendRequest;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.HomeIcon;
import uk.co.senab.blueNotify.model.InboxMessage;
import uk.co.senab.blueNotify.model.InboxThread;
import uk.co.senab.blueNotify.model.InboxThreadMessage;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.model.Video;
import uk.co.senab.blueNotify.model.ZippedItem;

/**
 * The ORMLite database of one account (accountId.db), handed out by {@link DatabaseHelperManager}.
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this makes onUpgrade run on existing databases, which drops every table and
	 * recreates it empty, losing the stored data.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The single schema list: each new entity class needs an entry here, and usually a DAO getter
	 * below, or its table is never created.
	 */
	private static final Class<?>[] TABLES = { Album.class, AppFilter.class, Checkin.class, Favourite.class,
			FbApp.class, FbNotification.class, FriendList.class, FriendRequest.class, Group.class, HomeIcon.class,
			InboxMessage.class, InboxThread.class, InboxThreadMessage.class, NewsFeedCategory.class,
			NewsFeedCategoryFilter.class, Page.class, Photo.class, PhotoUpload.class, Post.class, User.class,
			Video.class, ZippedItem.class };

	private final String accountId;

	public DatabaseHelper(Context context, String accountId) {
		// The file name is the account id plus .db, so each account gets its own database file,
		// e.g. account 42 uses 42.db.
		super(context, accountId + ".db", null, DATABASE_VERSION);
		this.accountId = accountId;
	}

	public final String getAccountId() {
		return accountId;
	}

	@Override
	public final void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// createTableIfNotExists lets this run again after an upgrade without error; a failure is
		// only logged and stops the loop, leaving later tables uncreated.
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e("DatabaseHelper", "Could not create the tables", e);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Dropping with errors ignored lets a missing table pass; a failure that still throws
		// stops the loop and is logged.
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Log.e("DatabaseHelper", "Could not upgrade the tables", e);
		}
		// Runs even when dropping failed, so any tables already dropped are created again.
		onCreate(db, connectionSource);
	}

	/**
	 * Empties every table, for an account being removed
	 */
	public final void deleteAllData() {
		// Deletes the rows but keeps the tables; the first failing table stops the loop, leaving
		// later tables filled.
		try {
			for (Class<?> table : TABLES) {
				TableUtils.clearTable(getConnectionSource(), table);
			}
		} catch (SQLException e) {
			Log.e("DatabaseHelper", "Could not clear the tables", e);
		}
	}

	/**
	 * ORMLite commits when the callable returns and rolls back when it throws, then rethrows the
	 * error as SQLException.
	 */
	public final <T> T callInTransaction(Callable<T> callable) throws SQLException {
		return TransactionManager.callInTransaction(getConnectionSource(), callable);
	}

	@SuppressWarnings("unchecked")
	public final void runInTransaction(Callable callable) throws SQLException {
		callInTransaction(callable);
	}

	/**
	 * Each getter returns the ORMLite DAO for its entity, keyed by a String id, and throws
	 * SQLException when the DAO can't be made.
	 */
	public final Dao<Album, String> getAlbumDao() throws SQLException {
		return getDao(Album.class);
	}

	public final Dao<AppFilter, String> getAppFilterDao() throws SQLException {
		return getDao(AppFilter.class);
	}

	public final Dao<Checkin, String> getCheckinDao() throws SQLException {
		return getDao(Checkin.class);
	}

	public final Dao<Favourite, String> getFavouriteDao() throws SQLException {
		return getDao(Favourite.class);
	}

	public final Dao<FbApp, String> getFbAppDao() throws SQLException {
		return getDao(FbApp.class);
	}

	public final Dao<FbNotification, String> getFbNotificationDao() throws SQLException {
		return getDao(FbNotification.class);
	}

	public final Dao<FriendList, String> getFriendListDao() throws SQLException {
		return getDao(FriendList.class);
	}

	public final Dao<FriendRequest, String> getFriendRequestDao() throws SQLException {
		return getDao(FriendRequest.class);
	}

	public final Dao<Group, String> getGroupDao() throws SQLException {
		return getDao(Group.class);
	}

	public final Dao<HomeIcon, String> getHomeIconDao() throws SQLException {
		return getDao(HomeIcon.class);
	}

	public final Dao<InboxMessage, String> getInboxMessageDao() throws SQLException {
		return getDao(InboxMessage.class);
	}

	public final Dao<InboxThread, String> getInboxThreadDao() throws SQLException {
		return getDao(InboxThread.class);
	}

	public final Dao<InboxThreadMessage, String> getInboxThreadMessageDao() throws SQLException {
		return getDao(InboxThreadMessage.class);
	}

	public final Dao<NewsFeedCategory, String> getNewsFeedCategoryDao() throws SQLException {
		return getDao(NewsFeedCategory.class);
	}

	public final Dao<NewsFeedCategoryFilter, String> getNewsFeedCategoryFilterDao() throws SQLException {
		return getDao(NewsFeedCategoryFilter.class);
	}

	public final Dao<Page, String> getPageDao() throws SQLException {
		return getDao(Page.class);
	}

	public final Dao<Photo, String> getPhotoDao() throws SQLException {
		return getDao(Photo.class);
	}

	public final Dao<PhotoUpload, String> getPhotoUploadDao() throws SQLException {
		return getDao(PhotoUpload.class);
	}

	public final Dao<Post, String> getPostDao() throws SQLException {
		return getDao(Post.class);
	}

	public final Dao<User, String> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public final Dao<Video, String> getVideoDao() throws SQLException {
		return getDao(Video.class);
	}

	public final Dao<ZippedItem, String> getZippedItemDao() throws SQLException {
		return getDao(ZippedItem.class);
	}
}
