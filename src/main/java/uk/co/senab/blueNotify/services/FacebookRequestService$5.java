/*
 * Deferred post load that can qualify the post id by a user. When query is non-null and the client
 * finds that user, it fetches the id made of the user's id, an underscore and postId. In every
 * other case it asks for postId as given; refresh and full pass through unchanged.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.model.User;

final class FacebookRequestService$5 implements Provider {
	FacebookRequestService$5(FacebookRequestService service, String query,
			String postId, boolean refresh, boolean full) {
		this.service = service;
		this.query = query;
		this.postId = postId;
		this.refresh = refresh;
		this.full = full;
	}

	@Override
	public final Object get() {
		User user = null;
		if (query != null)
			user = service.client.getUser(query);
		// E.g. user id 100 and postId 55 request "100_55". A null query, or a query whose user
		// lookup returns null, falls back to plain "55".
		if (user != null)
			return service.client.getPost((new StringBuilder()).append(
					user.getId()).append("_").append(postId).toString(), refresh,
					full);
		else
			return service.client.getPost(postId, refresh, full);
	}

	final FacebookRequestService service;
	final String query;
	final String postId;
	final boolean refresh;
	final boolean full;
}
