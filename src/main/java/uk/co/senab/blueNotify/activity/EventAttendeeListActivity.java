/*
 * Shows an event's attendees in four lists by reply: attending, maybe, declined and no reply.
 * onCreate reads the Event passed in the intent, then addAttendees inflates one row per attendee.
 * Each row has a picture, a name and a click handler that opens that attendee's profile. The
 * hi_res_display preference is read once in onCreate and picks the picture size code for every
 * row.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import uk.co.senab.blueNotify.Analytics;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class EventAttendeeListActivity extends Activity {
    private SharedPreferences prefs;
    private boolean hiResDisplay;
    private Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_attendee_list);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This must be read before the addAttendees calls below, since each row's picture URL uses
        // it.
        hiResDisplay = prefs.getBoolean("hi_res_display", false);

        // The caller must put the Event in the intent under this key, because the four calls below
        // use it straight away.
        event = (Event)getIntent().getSerializableExtra("extra_graph_object");

        addAttendees((LinearLayout)findViewById(R.id.event_list_attending), event.getAttendingAttendees());
        addAttendees((LinearLayout)findViewById(R.id.event_list_maybe), event.getMaybeAttendees());
        addAttendees((LinearLayout)findViewById(R.id.event_list_declined), event.getDeclinedAttendees());
        addAttendees((LinearLayout)findViewById(R.id.event_list_noReply), event.getNoReplyAttendees());

    }

    /**
     * onStart and onStop bracket the visible period with Analytics.startSession and
     * FlurryAgent.onEndSession.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Does nothing when either the container or the map is null. Rows follow the HashMap's key
     * order, which is not sorted. Each key is the attendee id, and it is used for both the picture
     * URL and the profile click.
     */
    private void addAttendees(LinearLayout list, HashMap<String, Event.Attendee> attendees) {
        if (attendees != null && list != null) {
            LayoutInflater inflater = getLayoutInflater();
            for (String key : attendees.keySet()) {
                String name = attendees.get(key).getName();
                // The row is inflated without a parent, so addView below attaches it. Its picture
                // size code is 1 when hi_res_display is on, otherwise 3.
                LinearLayout item = (LinearLayout)inflater.inflate(R.layout.event_attendee_list_item, null);
                ((TouchWebImageView)item.findViewById(R.id.icon)).setUrl(AppHelper.buildPictureUrl(false, key, hiResDisplay ? 1 : 3));
                ((TextView)item.findViewById(R.id.name)).setText(name);
                item.setOnClickListener(new EventAttendeeListActivity$1(this, key));
                list.addView(item);
            }
        }
    }

}
