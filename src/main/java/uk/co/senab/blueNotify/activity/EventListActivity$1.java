/*
 * Adapter that draws each row of EventListActivity: the event picture, the event name, and a
 * bottom line with the start time and, when known, the signed-in user's reply. Entries come from
 * the activity's shared items list through getEntry, and the hi-res flag comes from the base
 * adapter.
 */
package uk.co.senab.blueNotify.activity;

import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.views.TouchWebImageView;

final class EventListActivity$1 extends FPlusListActivity.FPlusListAdapter {
    private EventListActivity activity;

    EventListActivity$1(EventListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup group) {
        // A recycled view is kept only when it contains left_icon. Otherwise found is null, so
        // itemView becomes null and a fresh normal_list_item is inflated below.
        View itemView = view;
        View found = null;
        TouchWebImageView icon;
        Event event;
        TextView bottomLine;
        // Reuse the recycled view only if it has the expected layout
        if (itemView != null)
            if ((found = itemView.findViewById(R.id.left_icon)) != null) {
                icon = (TouchWebImageView) found;
            } else {
                icon = null;
                itemView = found;
            }
        else {
            itemView = null;
            icon = null;
        }
        if (itemView == null) {
            found = activity.getLayoutInflater().inflate(R.layout.normal_list_item, null);
            icon = (TouchWebImageView) found.findViewById(R.id.left_icon);
            itemView = found;
        }
        event = (Event) getEntry(i);
        // The size code is 1 for hi-res displays and 3 otherwise. The icon is only updated when a
        // URL comes back.
        String url = AppHelper.buildPictureUrl(false, event.getId(), hiResDisplay ? 1 : 3);
        if (url != null)
            icon.setUrl(url);
        ((TextView) itemView.findViewById(R.id.topLine)).setText(event.getName());
        bottomLine = (TextView) itemView.findViewById(R.id.bottomLine);
        StringBuffer text = new StringBuffer();
        // The pattern gives an abbreviated month, a two-digit day, a four-digit year, then hour,
        // minutes and an AM/PM marker.
        text.append(DateFormat.format("MMM dd, yyyy h:mmaa", event.getStartTime()));
        if (activity.getAccount() != null) {
            String userId = activity.getAccount().getUserId();
            if (userId != null) {
                // Status 3 adds nothing. Statuses 0, 1 and 2 add a separator and then the
                // attending label in bold, the declined label or the maybe label. Any other value
                // adds only the separator. For example, status 2 gives the time, two spaces, a
                // dash, two spaces, then the maybe string.
                int rsvp = event.getAttendanceStatus(userId);
                if (rsvp != 3) {
                    text.append("  -  ");
                    switch (rsvp) {
                        default:
                            break;

                        case 1:
                            text.append(activity.getString(R.string.rsvp_declined));
                            break;

                        case 2:
                            text.append(activity.getString(R.string.rsvp_maybe));
                            break;

                        case 0:
                            text.append("<b>");
                            text.append(activity.getString(R.string.rsvp_attending));
                            text.append("</b>");
                            break;
                    }
                }
            }
        }
        // The text is parsed as HTML so the bold tags around the attending label render instead of
        // showing as text.
        bottomLine.setText(Html.fromHtml(text.toString()));
        return itemView;
    }
}
