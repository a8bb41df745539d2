/*
 * Builds one combined list on a pool thread from friends, then pages of type 0, then pages of type
 * 1, then groups, in that order. Each source is appended only when it is non-null and non-empty,
 * so an empty source adds nothing and does not stop the rest.
 */
package uk.co.senab.blueNotify.services;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.model.FriendList;

final class FacebookRequestService$8 implements Provider {
	FacebookRequestService$8(FacebookRequestService service) {
		this.service = service;
	}

	@Override
	public final Object get() {
		// The client is read once into a local, so all four lookups use the same client even if
		// the account changes while they run.
		FacebookService facebookService = service.client;
		// 512 is only the initial capacity; the list grows beyond it as needed.
		List objects = new ArrayList(512);
		List friends = facebookService.getFriends((FriendList) null, false);
		if (friends != null && !friends.isEmpty())
			objects.addAll(friends);
		List firstPages = facebookService.getPages(false, 0, null).getPages();
		if (firstPages != null && !firstPages.isEmpty())
			objects.addAll(firstPages);
		List secondPages = facebookService.getPages(false, 1, null).getPages();
		if (secondPages != null && !secondPages.isEmpty())
			objects.addAll(secondPages);
		List groups = facebookService.getGroups(false);
		if (groups != null && !groups.isEmpty())
			objects.addAll(groups);
		return objects;
	}
	final FacebookRequestService service;
}
