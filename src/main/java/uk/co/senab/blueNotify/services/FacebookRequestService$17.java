/*
 * Deferred friend list load with a null FriendList. loadFriendsOfList uses the sibling provider
 * that passes a chosen list to the same client method.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.model.FriendList;

final class FacebookRequestService$17 implements Provider {
	FacebookRequestService$17(FacebookRequestService service, boolean flag) {
		this.service = service;
		this.flag = flag;
	}

	@Override
	public final Object get() {
		return service.client.getFriends((FriendList) null, flag);
	}
	final FacebookRequestService service;
	final boolean flag;
}
