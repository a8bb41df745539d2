/*
 * Comparator that orders events by start time, earliest first.
 */
package uk.co.senab.blueNotify.services;

import java.util.Comparator;

import uk.co.senab.blueNotify.model.Event;

final class FacebookService$1
    implements Comparator<Event>
{
    final FacebookService owner;

    FacebookService$1(FacebookService paramFacebookService)
    {
        owner = paramFacebookService;
    }

    public final int compare(Event event, Event event2)
    {
        // Compares the two longs directly because subtracting them and narrowing to int could
        // overflow; for start times 5 and 9 the result is -1.
        long l1 = event.getStartTime();
        long l2 = event2.getStartTime();
        if (l1 > l2)
            return 1;
        if (l1 < l2)
            return -1;
        else
            return 0;
    }
}
