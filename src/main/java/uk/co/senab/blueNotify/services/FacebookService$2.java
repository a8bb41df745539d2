/*
 * Orders groups by name with String.compareTo, which is case-sensitive, so uppercase names come
 * first; a null name throws NullPointerException.
 */
package uk.co.senab.blueNotify.services;

import java.util.Comparator;

import uk.co.senab.blueNotify.model.Group;

final class FacebookService$2
    implements Comparator<Group>
{
    final FacebookService owner;

    FacebookService$2(FacebookService paramFacebookService)
    {
        owner = paramFacebookService;
    }

    public final int compare(Group group, Group group2)
    {
        return group.getName().compareTo(group2.getName());
    }
}
