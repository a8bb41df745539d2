/*
 * Carries one page of comments as Post objects, together with the before and after cursors. The
 * three-argument constructor leaves postId null until setPostId assigns the post the comments
 * belong to.
 */
package uk.co.senab.blueNotify.model;

import java.util.List;

public class CommentsResponse {
	private List<Post> comments;
	private String postId;
	private String before;
	private String after;

	public CommentsResponse(List<Post> comments, String before, String after) {
		this(comments, null, before, after);
	}

	public CommentsResponse(List<Post> comments, String postId, String before,
			String after) {
		this.comments = comments;
		this.postId = postId;
		this.before = before;
		this.after = after;
	}

	public final List<Post> getComments() {
		return comments;
	}

	public final void setPostId(String postId) {
		this.postId = postId;
	}

	public final String getAfter() {
		return after;
	}
}
