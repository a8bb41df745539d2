/*
 * Deferred load of friends for the given FriendList, with flag passed through. When get runs on
 * the pool, it uses the client that is current at that moment.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.model.FriendList;

final class FacebookRequestService$18 implements Provider {
	FacebookRequestService$18(FacebookRequestService service,
			FriendList friendList, boolean flag) {
		this.service = service;
		this.friendList = friendList;
		this.flag = flag;
	}

	@Override
	public final Object get() {
		return service.client.getFriends(friendList, flag);
	}

	final FacebookRequestService service;
	final FriendList friendList;
	final boolean flag;
}
