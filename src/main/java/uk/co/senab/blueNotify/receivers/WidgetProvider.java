/*
 * App widget provider that stores each widget's account id in default shared preferences, under
 * "app_widget_" plus the widget id, and delegates broadcasts and updates to a WidgetUpdateHandler.
 * onReceive picks the updater by API level first, then lets it claim the intent. Unclaimed intents
 * go to the framework's dispatch, which reaches onUpdate with that same updater. Deleting a widget
 * removes its stored account id.
 */
package uk.co.senab.blueNotify.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.widget.PagedWidgetUpdater;
import uk.co.senab.blueNotify.widget.WidgetUpdateHandler;
import uk.co.senab.blueNotify.widget.WidgetUpdater;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Reassigned on every broadcast. onUpdate relies on it being set, which holds because the
     * framework only calls onUpdate from within onReceive.
     */
    private WidgetUpdateHandler updater = null;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (final int id : appWidgetIds) {
            // Each removal is committed separately, once per deleted widget.
            prefs.edit().remove("app_widget_" + id).commit();
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 11) {
            // A fresh updater is created per broadcast: WidgetUpdater from API 11 and
            // PagedWidgetUpdater below it.
            updater = new WidgetUpdater();
        } else {
            updater = new PagedWidgetUpdater();
        }

        // true from handleIntent means the intent was consumed, so super's dispatch, and with it
        // onUpdate, is skipped.
        if (!updater.handleIntent(context, intent)) {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // If the updater doesn't handle the update, the base implementation runs instead.
        if (!updater.updateWidgets(context, appWidgetIds)) {
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /*
     * Static Methods
     */
    public static void saveWidgetAccount(Context context, int appWidgetId, String accountId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_widget_" + appWidgetId, accountId).commit();
    }

    /**
     * A widget with no saved id falls back to the default account. A saved id returns whatever
     * getAccountById gives for it, with no fallback.
     */
    public static Account2 loadWidgetAccount(Context context, int appWidgetId) {
        Account2 account = null;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String accountId = prefs.getString("app_widget_" + appWidgetId, null);

        if (accountId != null) {
            account = AccountManager2.getAccountById(context, accountId);
        } else {
            // Fall back to the default account for this widget
            account = AccountManager2.getDefaultAccount(context);
        }

        return account;
    }
}
