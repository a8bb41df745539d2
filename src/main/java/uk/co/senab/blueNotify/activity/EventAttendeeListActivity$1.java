/*
 * Click handler for one attendee row: it keeps the attendee id it was built with and opens that
 * person's profile from the owning activity.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;

import uk.co.senab.blueNotify.IntentFactory;

final class EventAttendeeListActivity$1 implements View.OnClickListener {
    private EventAttendeeListActivity activity;
    private String attendeeId;

    EventAttendeeListActivity$1(EventAttendeeListActivity activity, String attendeeId) {
        this.activity = activity;
        this.attendeeId = attendeeId;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(IntentFactory.profileIntent(attendeeId, false));
    }
}
