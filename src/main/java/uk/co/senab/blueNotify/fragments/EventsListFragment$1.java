/*
 * Renders each event as a list row. A recycled row is reused only when it holds the left icon;
 * otherwise a fresh normal_list_item row is inflated. The event picture is loaded into that icon,
 * and the icon is registered with the fragment so it is released when the fragment is destroyed.
 * The top line shows the event name, and the bottom line shows the start time followed by the
 * viewing user's RSVP status, rendered as HTML. The cache key and user id are read once, when the
 * adapter is built.
 */
package uk.co.senab.blueNotify.fragments;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event;

final class EventsListFragment$1 extends FPlusListFragment$FPlusListAdapter {
    
    final EventsListFragment fragment;
    /**
     * Passed with every picture URL so the image loads share one cache key.
     */
    final String cacheKey = getCacheKey();
    /**
     * User id used to look up attendance; when null, the bottom line carries only the start time.
     */
    final String rsvpKey = getUserId();
    
    EventsListFragment$1(EventsListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AsyncImageView image = null;
        // A recycled row without a left_icon view is not treated as reusable, so a new row is
        // inflated instead.
        if (convertView != null) {
            View v = convertView;
            image = (AsyncImageView) v.findViewById(R.id.left_icon);
            if (image != null) {
                view = v;
            }
        }
        if (view == null) {
            // Without an inflater no row can be built, so null is returned.
            if (getInflater() == null) {
                return null;
            }
            if (getInflater() == null) {
                return null;
            }
            view = getInflater().inflate(R.layout.normal_list_item, null);
            image = (AsyncImageView) view.findViewById(R.id.left_icon);
        }
        Event e = (Event) getItemAt(position);
        String imageUrl = AppHelper.buildPictureUrl(true, e.getId(), 1);
        // Registered before the URL is set so the fragment's onDestroy can reach this view through
        // its weak reference.
        fragment.trackImageView(image);
        // With a null URL, setUrl is skipped and the icon keeps whatever it already showed.
        if (imageUrl != null) {
            image.setUrl(imageUrl, cacheKey);
        }
        TextView topLine = (TextView) view.findViewById(R.id.topLine);
        topLine.setText(e.getName());
        TextView bottomLine = (TextView) view.findViewById(R.id.bottomLine);
        StringBuilder sb = new StringBuilder();
        // Start time formatted with the pattern "MMM dd, yyyy h:mmaa".
        sb.append(AppHelper.formatLosAngelesTime("MMM dd, yyyy h:mmaa", e.getStartTime()));
        if (rsvpKey != null) {
            int status = e.getAttendanceStatus(rsvpKey);
            // 3 means no reply, so nothing is appended
            if (status != 3) {
                sb.append("  -  ");
                // Status 0 appends the attending string wrapped in bold tags, 2 appends maybe and
                // 1 appends declined. Any other value except 3 appends only the separator, e.g.
                // status 5 gives the time followed by "  -  ".
                switch (status) {
                    default: {
                        break;
                    }
                    case 0: {
                        sb.append("<b>");
                        sb.append(fragment.getString(R.string.rsvp_attending));
                        sb.append("</b>");
                        break;
                    }
                    case 2: {
                        sb.append(fragment.getString(R.string.rsvp_maybe));
                        break;
                    }
                    case 1: {
                        sb.append(fragment.getString(R.string.rsvp_declined));
                        break;
                    }
                }
            }
        }
        // Html.fromHtml turns the bold tags added for status 0 into styled text.
        bottomLine.setText(Html.fromHtml(sb.toString()));
        return view;
    }
}
