/*
 * Models one home-screen tile as a title and an integer type code, with a display order that
 * ORMLite stores in the home_icon table. The type code drives both getIconResourceForTheme, which
 * picks a light or dark drawable, and open, which builds and starts the matching Intent.
 * getDefaultIcons supplies the starting set. saveIcons replaces the whole stored table with a
 * given list. loadIcons reads the table back sorted by order, drops or renames the top-apps tile
 * by platform version, and can append favourite tiles of type 999.
 */
package uk.co.senab.blueNotify.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obderen.sdk.AppWall;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.CheckinsListActivity;
import uk.co.senab.blueNotify.activity.CheckinsMapActivity;
import uk.co.senab.blueNotify.activity.HomeActivityList;
import uk.co.senab.blueNotify.activity.TopAppsActivity;

/**
 * Home Icon Class - reasonably simple model class.
 */
@DatabaseTable(tableName = "home_icon")
public class HomeIcon {

	/** Title */
	@DatabaseField(columnName = "title")
	private String title;

	/** Type */
	@DatabaseField(columnName = "type")
	private int type;

	/** Order for display */
	@DatabaseField(columnName = "order")
	private int order;

	/**
	 * Has no DatabaseField annotation, so ORMLite never stores it. It is set only on the type 999
	 * tiles that loadIcons builds from favourites, and open passes it as the profile ID.
	 */
	private String faveId;

	public HomeIcon() {
		// ORMLite needs a no-arg constructor
	}

	/**
	 * order stays 0 until setOrder is called, and loadIcons sorts on it, so icons saved with equal
	 * orders come back in whatever order the database returns.
	 */
	public HomeIcon(String title, int type) {
		this.title = title;
		this.type = type;
	}

	public final int getIconResource() {
		return getIconResourceForTheme(false);
	}

	/**
	 * Maps types 0 to 11, 910 and 999 to a drawable, and type 999 reuses the newsfeed art. Any
	 * other code, including 900, which open does handle, returns 0, meaning no icon.
	 */
	public final int getIconResourceForTheme(boolean isInverse) {
		int resource = 0;

		switch (type) {
			case 0:
				resource = isInverse ? R.drawable.icon_home_newsfeed_dark : R.drawable.icon_home_newsfeed;
				break;
			case 1:
				resource = isInverse ? R.drawable.icon_home_profile_dark : R.drawable.icon_home_profile;
				break;
			case 2:
				resource = isInverse ? R.drawable.icon_home_people_dark : R.drawable.icon_home_people;
				break;
			case 3:
				resource = isInverse ? R.drawable.icon_home_chat_dark : R.drawable.icon_home_chat;
				break;
			case 4:
				resource = isInverse ? R.drawable.icon_home_checkins_dark : R.drawable.icon_home_checkins;
				break;
			case 5:
				resource = isInverse ? R.drawable.icon_home_message_dark : R.drawable.icon_home_message;
				break;
			case 6:
				resource = isInverse ? R.drawable.icon_home_groups_dark : R.drawable.icon_home_groups;
				break;
			case 7:
				resource = isInverse ? R.drawable.icon_home_events_dark : R.drawable.icon_home_events;
				break;
			case 8:
				resource = isInverse ? R.drawable.icon_home_pages_dark : R.drawable.icon_home_pages;
				break;
			case 9:
				resource = isInverse ? R.drawable.icon_home_notifications_dark : R.drawable.icon_home_notifications;
				break;
			case 10:
				resource = isInverse ? R.drawable.icon_home_photos_dark : R.drawable.icon_home_photos;
				break;
			case 11:
				resource = isInverse ? R.drawable.icon_home_top_apps_dark : R.drawable.icon_home_top_apps;
				break;
			case 910:
				resource = isInverse ? R.drawable.icon_home_accounts_dark : R.drawable.icon_home_accounts;
				break;
			case 999:
				resource = isInverse ? R.drawable.icon_home_newsfeed_dark : R.drawable.icon_home_newsfeed;
				break;
			default:
				resource = 0;
				break;
		}

		return resource;
	}

	public final String getTitle() {
		return title;
	}

	public final int getType() {
		return type;
	}

	/**
	 * Set order for display.
	 * 
	 * @param order
	 */
	public final void setOrder(int order) {
		this.order = order;
	}

	public final String getFaveId() {
		return faveId;
	}

	/**
	 * Method to open the correct Intent depending on the type.
	 * 
	 * @param context
	 */
	public final void open(Context context) {
		Intent intent = null;

		// The intent is started only if it is non-null at the end, so type 11 and unknown codes
		// can finish without starting anything.
		switch (type) {
			case 0:
				intent = IntentFactory.streamIntent(true);
				break;
			case 1:
				intent = IntentFactory.profileIntent("me", false);
				break;
			// Friends, groups and pages (types 2, 6, 8) go through fplus URIs. CLEAR_TOP together
			// with SINGLE_TOP brings back an existing instance of the target rather than stacking
			// a new one.
			case 2:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://friends"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 3:
				// If the chat package is installed, it is launched directly; otherwise its store
				// listing is opened through marketIntent.
				if (AppHelper.isPackageInstalled(context, "com.handmark.friendcaster.chat")) {
					intent = context.getPackageManager().getLaunchIntentForPackage("com.handmark.friendcaster.chat");
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
				} else {
					intent = IntentFactory.marketIntent("com.handmark.friendcaster.chat");
				}
				break;
			case 4:
				Class<?> activityClass = AppHelper.hasGoogleMaps() ? CheckinsMapActivity.class
						: CheckinsListActivity.class;
				intent = new Intent(context, activityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 5:
				intent = IntentFactory.inboxIntent(true);
				break;
			case 6:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://groups"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 7:
				intent = IntentFactory.eventsIntent(true);
				break;
			case 8:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pages"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 9:
				intent = IntentFactory.notificationsIntent(true, null, null);
				break;
			case 10:
				intent = IntentFactory.albumsIntent(true);
				break;
			case 11:
				// Large screens open TopAppsActivity. Smaller screens on Froyo or later show the
				// wall straight from the SDK and leave the intent null. Older versions do nothing.
				if (AppHelper.isLargeScreen(context)) {
					intent = new Intent(context, TopAppsActivity.class);
				} else if (AppHelper.isFroyoOrLater()) {
					AppWall appWall = AppWall.getInstance();
					appWall.useDefaultSiteId();
					appWall.displayWall(context);
				}
				break;
			case 900:
				intent = new Intent(context, HomeActivityList.class);
				break;
			case 910:
				// Opened by action string, and setFlags replaces any existing flags instead of
				// adding to them.
				intent = new Intent("uk.co.senab.blueNotify.action.LOGIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 999:
				intent = IntentFactory.profileIntent(faveId, false);
				break;
			default:
				break;
		}

		if (null != intent) {
			context.startActivity(intent);
		}
	}

	/**
	 * Icons are added in display order, not numeric order, so photos (type 10) comes fourth. Top
	 * apps (type 11) is added only on Froyo or later, the same check loadIcons applies.
	 */
	public static List<HomeIcon> getDefaultIcons(Context context) {
		List<HomeIcon> list = new ArrayList<HomeIcon>();

		list.add(new HomeIcon(context.getString(R.string.newsfeed), 0));
		list.add(new HomeIcon(context.getString(R.string.my_profile), 1));
		list.add(new HomeIcon(context.getString(R.string.friends), 2));
		list.add(new HomeIcon(context.getString(R.string.photos), 10));
		list.add(new HomeIcon(context.getString(R.string.checkins), 4));
		list.add(new HomeIcon(context.getString(R.string.messages), 5));
		list.add(new HomeIcon(context.getString(R.string.notifications), 9));
		list.add(new HomeIcon(context.getString(R.string.groups), 6));
		list.add(new HomeIcon(context.getString(R.string.events), 7));
		list.add(new HomeIcon(context.getString(R.string.chat), 3));
		list.add(new HomeIcon(context.getString(R.string.pages), 8));

		if (AppHelper.isFroyoOrLater()) {
			list.add(new HomeIcon(context.getString(R.string.top_apps), 11));
		}

		return list;
	}

	public static List<HomeIcon> loadIcons(Context context, DatabaseHelper helper, boolean withFaves)
			throws SQLException {
		// A null helper gives null, not an empty list.
		if (null == helper) {
			return null;
		}

		// Load the saved icons in display order
		final Dao<HomeIcon, String> dao = helper.getHomeIconDao();

		QueryBuilder<HomeIcon, String> qb = dao.queryBuilder();
		qb.orderBy("order", true);

		List<HomeIcon> list = dao.query(qb.prepare());

		HomeIcon item;
		int length = list.size();
		// The length is read once before the loop. Removing a top-apps tile is followed by break,
		// so at most one type 11 row is removed and the stale length never indexes past the
		// shrunken list. A kept top-apps tile gets its title replaced with the current string
		// resource.
		for (int i = 0; i < length; i++) {
			item = list.get(i);

			if (item.type == 11) {
				if (!AppHelper.isFroyoOrLater()) {
					list.remove(i);
					break;
				} else {
					// Refresh the title from resources
					item.title = context.getString(R.string.top_apps);
				}
			}
		}

		// Favourite tiles are rebuilt on every load and appended after all saved icons, each as
		// type 999 carrying its favourite ID.
		if (withFaves) {
			List<Favourite> faves = Favourite.getAll(helper);
			if (!faves.isEmpty()) {
				for (Favourite fave : faves) {
					item = new HomeIcon(fave.getName(), 999);
					item.faveId = fave.getId();
					list.add(item);
				}
			}
		}

		return list;
	}

	/**
	 * Every stored row is deleted first, outside the transaction. Then each icon in the list is
	 * inserted inside one transaction, keeping whatever order values it holds. A null icons list
	 * throws during insertion, after the rows are already gone.
	 */
	public static void saveIcons(DatabaseHelper helper, final List<HomeIcon> icons) throws SQLException {
		if (null == helper) {
			return;
		}

		final Dao<HomeIcon, String> dao = helper.getHomeIconDao();

		// First we will delete the current items
		DeleteBuilder<HomeIcon, String> db = dao.deleteBuilder();
		dao.delete(db.prepare());

		if (null != helper) {
			final DatabaseHelper helper1 = helper;
			helper.runInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Dao<HomeIcon, String> dao = helper1.getHomeIconDao();
					for (HomeIcon item : icons) {
						dao.create(item);
					}
					return null;
				}
			});
		}

		return;
	}
}
