/*
 * Deferred comment post that captures the target id, the Post and the message text. When the pool
 * runs it, it calls the client's postComment with those values and returns the client's Boolean
 * result from get.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.model.Post;

final class FacebookRequestService$12 implements Provider {
	FacebookRequestService$12(FacebookRequestService service, String query,
			Post post, String message) {
		this.service = service;
		this.query = query;
		this.post = post;
		this.message = message;
	}

	@Override
	public final Object get() {
		return service.client.postComment(query, post, message);
	}

	final FacebookRequestService service;
	final String query;
	final Post post;
	final String message;
}
