/*
 * Orders group members by name with String.compareTo, so "Bob" sorts before "alice" because
 * uppercase code units are lower.
 */
package uk.co.senab.blueNotify.services;

import java.util.Comparator;

import uk.co.senab.blueNotify.model.GroupMember;

final class FacebookService$5
    implements Comparator<GroupMember>
{
    final FacebookService owner;

    FacebookService$5(FacebookService facebookservice)
    {
        owner = facebookservice;
    }

    public final int compare(GroupMember groupmember, GroupMember groupmember2)
    {
        return groupmember.getName().compareTo(groupmember2.getName());
    }
}
