/*
 * Shows the account's cached notifications in a list under a header that says when an update was
 * last attempted and last completed. The user can open a notification, mark every unread one read,
 * or use the context menu to zip a notification's target. reloadNotifications pulls data from
 * getService(), refills the shared items list and zippedItems map, and rebuilds the adapter.
 * loadData falls back to a sync broadcast when nothing is cached. While the fragment is resumed,
 * two receivers react to finished updates and finished mark-read broadcasts, so onActivityCreated
 * must run first to build the filters that onResume registers them with.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public class NotificationDialogFragment extends FPlusListFragment<FbNotification> {
	private Activity activity = null;
	private TextView headerView;

	private IntentFilter updateFilter;
	private IntentFilter markReadFilter;

	/**
	 * When a mark-read broadcast finishes, this does not reload directly; it asks for an automatic
	 * sync instead.
	 */
	private BroadcastReceiver markReadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			requestUpdate(true);
		}
	};
	/**
	 * Refreshes the header times first, then rebuilds the list from the service's cache.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showUpdateTimes();
			reloadNotifications();
		}
	};

	/**
	 * Replaced on every successful reloadNotifications call and stays null until the first one;
	 * the adapter and openNotification use it to tell zipped targets apart.
	 */
	HashMap<String, ZippedItem> zippedItems = null;

	@Override
	public final void onItemSelected(Serializable tag) {
		openNotification((FbNotification) tag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Cached so that requestUpdate, which receivers may call later, has a context without
		// calling getActivity().
		activity = getActivity();

		setHeaderTitle(R.string.notifications);

		registerForContextMenu(getListView());

		// onResume registers the receivers with these filters, so they must exist before the first
		// resume.
		updateFilter = new IntentFilter();
		updateFilter.addAction("uk.co.senab.blueNotify.UPDATE_FINISHED");
		markReadFilter = new IntentFilter();
		markReadFilter.addAction("uk.co.senab.blueNotify.MARK_READ_FINISHED");
	}

	public final void requestUpdate(boolean auto) {
		AppHelper.sendSyncBroadcast(activity, 2101, getAccount().getUserId(), auto);
	}

	@Override
	protected final void addHeaderAndFooter(ListView listView, LayoutInflater inflater) {
		int padding = (int) AppHelper.dpToPixels(getActivity(), 7);
		headerView = new TextView(getActivity());
		headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headerView.setPadding(padding, padding, padding, padding);
		// The header is added as not selectable, but it still counts in adapter positions, so the
		// context-menu handlers subtract getHeaderViewsCount().
		listView.addHeaderView(headerView, null, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.notifications_context_menu, menu);

		// Menu items can change based on what type of data we have
		// so check it out here.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// With one header, a long press on adapter position 3 maps to items index 2.
		FbNotification notif = items.get(info.position - getListView().getHeaderViewsCount());

		// Zip it is offered only for type 0 notifications that have a target id.
		if (notif.type != 0 || null == notif.getTargetId()) {
			menu.removeItem(R.id.menu_context_zip_it);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position - getListView().getHeaderViewsCount();

		// A position outside items, such as -1 for the header row, is reported as not handled.
		if (position < 0 || position >= items.size()) return false;

		boolean returnVal = false;
		final FbNotification notif = items.get(position);

		switch (item.getItemId()) {
			case R.id.menu_context_view:
				sendOpenBroadcast(notif.getNotificationId());
				returnVal = true;
			break;
			case R.id.menu_context_zip_it:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.popup_zip_it);
				builder.setMessage(R.string.turn_off_notifications_message);
				// If the service is bound, OK saves the notification through it, then reloads
				// whether or not the service was available.
				builder.setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FacebookRequestService facebookRequestService = getService();
						if (null != facebookRequestService && null != notif) {
							facebookRequestService.saveNotification(notif);
						}
						reload();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				returnVal = true;
			break;
			default:
				// Menu items not handled here go to the superclass.
				returnVal = super.onContextItemSelected(item);
		}
		return returnVal;

	}

	@Override
	public void onStart() {
		super.onStart();
		showUpdateTimes();
	}

	@Override
	public void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Both calls share one try, so if the first throws, the second is skipped.
		try {
			getActivity().unregisterReceiver(updateReceiver);
			getActivity().unregisterReceiver(markReadReceiver);
		} catch (IllegalArgumentException e) {
			//do nothing it wasn't started.
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Receivers are registered only while the fragment is resumed, which pairs with the
		// unregister in onPause.
		getActivity().registerReceiver(updateReceiver, updateFilter);
		getActivity().registerReceiver(markReadReceiver, markReadFilter);

		// Reloading on every resume picks up notifications cached while the fragment was paused.
		reloadNotifications();

		super.onResume();
	}

	/**
	 * Joins the ids of unread items with commas and drops the trailing one, so "a," "b," becomes
	 * "a,b". It sends a single notifPressIntent with that string and hides the list until a later
	 * reloadNotifications calls setListShown(true).
	 */
	public final void markNotificationsRead() {
		if (null != items) {
			int unreadLength = 0;
			StringBuilder unreadIds = new StringBuilder();
			String unreadIdsString = null;
			for (FbNotification notif : items) {
				if (notif.isUnread()) {
					unreadIds.append(notif.getNotificationId()).append(",");
					unreadLength++;
				}
			}
			// With no unread items nothing is broadcast and the list stays visible.
			if (unreadLength > 0) {
				unreadIdsString = unreadIds.substring(0, unreadIds.length() - 1);

				getActivity().sendBroadcast(IntentFactory.notifPressIntent(unreadIdsString, getAccount().getUserId(), false, false));

				setListShown(false);
			}
		}
	}

	public final void showUpdateTimes() {
		if (null != headerView) {
			StringBuilder updateTimesText = new StringBuilder();

			// A stored value of 0, the default, means there is no time to show, and that section
			// is skipped.
			long lastAttempted = preferences.getLong("last_attempted", 0);
			if (lastAttempted > 0) {
				updateTimesText.append("<b>").append(getString(R.string.last_attempted_update)).append("</b>");
				updateTimesText.append(" ");
				updateTimesText.append(AppHelper.getRelativeTimeString(getAppContext(), new Date(lastAttempted)));
			}
			
			long lastUpdate = preferences.getLong("last_update_notifications", 0);
			if (lastUpdate > 0) {
				updateTimesText.append("<br/>");
				updateTimesText.append("<b>").append(getString(R.string.last_completed_update)).append("</b>");
				updateTimesText.append(" ");
				updateTimesText.append(AppHelper.getRelativeTimeString(getAppContext(), new Date(lastUpdate)));
			}

			// Html.fromHtml turns the labels bold and makes <br/> a line break; if both times are
			// 0 the header is empty.
			headerView.setText(Html.fromHtml(updateTimesText.toString()));
		}
	}

	@Override
	public final void loadData(boolean force) {
		// Runs at most two passes. A non-forced pass loads from the cache, and if that leaves
		// items empty, the second pass sets force and requests a sync. For example,
		// loadData(false) with an empty cache shows the list briefly, hides it again and calls
		// requestUpdate(true).
		while (true) {
			setListShown(false);

			if (force) {
				// The list stays hidden until updateReceiver reloads it after the sync finishes.
				requestUpdate(force);
				return;
			}

			reloadNotifications();

			// Nothing cached yet, so fall back to a forced update
			if (null == items || items.isEmpty()) {
				force = true;
				continue;
			}
			break;
		}
		
	}

	@Override
	protected final void createAdapter() {
		// Builds two kinds of row, zipped and normal; a recycled view is reused only if it holds a
		// view id that belongs to that kind's layout.
		setAdapter(new FPlusListAdapter() {
			Context context = getAppContext();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				FbNotification notif = (FbNotification) getListItem(position);

				// The zipped layout is used only when the zipper preference is on. When it is off,
				// reloadNotifications has already filtered zipped notifications out.
				if (preferences.getBoolean("pref_zip_it_show_zipper", true) &&
						notif.containsTarget(zippedItems)) {

					RelativeLayout zipperView = null;
					if (convertView != null) {
						// A recycled view is recognised as a zipped row by its zipper_view child;
						// any other view is replaced by a fresh inflate.
						zipperView = (RelativeLayout) convertView.findViewById(R.id.zipper_view);
					}
					if (zipperView == null) {
						if (getInflater() == null) {
							return null;
						}
						convertView = getInflater().inflate(R.layout.zipped_stream_item, parent, false);
					}

					TextView zippedDetail = (TextView) convertView.findViewById(R.id.zipped_detail);
					if (preferences.getBoolean("pref_zip_it_show_zipped_details", true)) {
						zippedDetail.setText(notif.getText());
						zippedDetail.setVisibility(View.VISIBLE);
					} else {
						zippedDetail.setVisibility(View.GONE);
					}
				} else {
					ImageView icon = null;
					if (convertView != null) {
						// A recycled view with no R.id.icon child is discarded, so a new row is
						// inflated below.
						icon = (ImageView) convertView.findViewById(R.id.icon);

						if (icon == null) {
							convertView = null;
						}
					}

					if (convertView == null) {
						if (getInflater() == null) {
							return null;
						}
						convertView = getInflater().inflate(R.layout.notification_list_item, null);
						icon = (ImageView) convertView.findViewById(R.id.notif_icon);
					}

					// Types 0 to 5 each set an icon; any other type leaves whatever image the row
					// view already has.
					switch (notif.type) {
						case 0:
							icon.setImageResource(R.drawable.notification);
						break;
						case 1:
							icon.setImageResource(R.drawable.message);
						break;
						case 2:
							icon.setImageResource(R.drawable.bday);
						break;
						case 3:
							icon.setImageResource(R.drawable.friend);
						break;
						case 4:
							icon.setImageResource(R.drawable.group);
						break;
						case 5:
							icon.setImageResource(R.drawable.event);
						break;
					}

					TextView topLine = (TextView) convertView.findViewById(R.id.topLine);
					View unreadDot = convertView.findViewById(R.id.unread_indicator);
					// Unread rows get a bold top line and a visible dot. Both are reset for read
					// rows so recycled views don't keep them.
					if (notif.isUnread()) {
						topLine.setTypeface(Typeface.DEFAULT_BOLD);
						unreadDot.setVisibility(View.VISIBLE);
					} else {
						topLine.setTypeface(Typeface.DEFAULT);
						unreadDot.setVisibility(View.GONE);
					}
					TextView bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);

					topLine.setText(notif.getText());
					bottomLine.setText(AppHelper.getRelativeTimeString(context, notif.getDate()));

					TextView extraLine = (TextView) convertView.findViewById(R.id.extraLine);
					String body = notif.getBody();
					// The extra line is hidden when there is no body, so a recycled row does not
					// show an old body.
					if (body != null) {
						extraLine.setText(body);
						extraLine.setVisibility(View.VISIBLE);
					} else {
						extraLine.setVisibility(View.GONE);
					}
				}

				return convertView;
			}
		});
	}

	/**
	 * If the service is unavailable, items and the adapter are left untouched, and only the list
	 * is shown again.
	 */
	final void reloadNotifications() {
		FacebookRequestService facebookRequestService = getService();
		if (null != facebookRequestService) {
			items.clear();

			zippedItems = facebookRequestService.getZippedItemMap();

			final List<FbNotification> data = facebookRequestService.getNotifications();

			// With the zipper shown, every non-null notification is kept; otherwise notifications
			// whose target is zipped are dropped.
			if (preferences.getBoolean("pref_zip_it_show_zipper", true)) {
				for (FbNotification notif : data) {
					if (null != notif) items.add(notif);
				}
			} else {
				for (FbNotification notif : data) {
					if (null != notif && !notif.containsTarget(zippedItems)) {
						items.add(notif);
					}
				}
			}

			createAdapter();
		}

		setListShown(true);
	}

	private void sendOpenBroadcast(String notificationId) {
		Intent openIntent = IntentFactory.notifPressIntent(notificationId, getAccount().getUserId(), true, false);
		getActivity().sendBroadcast(openIntent);
	}

	private void openNotification(FbNotification notification) {
		// The preference defaults to "show_post". Only a different value sends zipped targets to
		// the zipped-items screen instead of opening the notification.
		boolean personalDataBehavior = preferences.getString("pref_zip_it_launch_behavior", "show_post").equals("show_post");

		if (notification.containsTarget(zippedItems) && !personalDataBehavior) {
			startActivity(IntentFactory.zippedItemsIntent(2));
		} else {
			sendOpenBroadcast(notification.getNotificationId());
		}

		// When the fragment is shown as a dialog, it closes after an item is opened.
		if (getShowsDialog()) {
			dismiss();
		}
	}

}
