/*
 * Holds one page of posts with since and until cursors in whole seconds, together with flags for
 * the refresh source, the saved-posts stream and the end of the list. create is the only way to
 * build a page.
 */
package uk.co.senab.blueNotify.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class StreamPage implements Serializable {

	private static final long serialVersionUID = -1150082499324572349L;

	private List<Post> posts;

	private String since, until;
	/**
	 * Starts true; callers switch it off with setRefreshFromFb.
	 */
	private boolean refreshFromFb = true;
	private boolean savedPostsStream = false;
	private boolean lastPage = false;

	private StreamPage(List<Post> p, String s, String u) {
		posts = p;
		until = u;
		since = s;
	}

	public final List<Post> getPosts() {
		return posts;
	}

	public final String getSince() {
		return since;
	}

	/**
	 * Treats a null list the same as an empty one.
	 */
	public final boolean isEmpty() {
		return null == posts || posts.isEmpty();
	}

	public final boolean isRefreshFromFb() {
		return refreshFromFb;
	}

	public final void setRefreshFromFb(boolean b) {
		refreshFromFb = b;
	}

	public final boolean isSavedPostsStream() {
		return savedPostsStream;
	}

	final public void markSavedPostsStream() {
		savedPostsStream = true;
	}

	/**
	 * Whether no older posts follow this page
	 */
	public final boolean isLastPage() {
		return lastPage;
	}

	/**
	 * One-way: nothing resets the flag once it is set.
	 */
	public final void setLastPage() {
		lastPage = true;
	}

	/**
	 * Sorts the caller's list in place with Post.defaultOrder. The first element then gives since
	 * and the last gives until.
	 */
	public static StreamPage create(List<Post> p) {
		String since = null;
		String until = null;

		// For example, a first post at 5,000,999 ms gives since "5001" and a last post at
		// 3,000,000 ms gives until "2999". A null or empty list leaves both cursors null.
		if (p != null && !p.isEmpty()) {
			Collections.sort(p, Post.defaultOrder());

			// Convert to secs and add 1
			long sinceInSecs = (p.get(0).getTime() / 1000) + 1;
			since = Long.toString(sinceInSecs);

			// Convert to secs and subtract 1
			long untilInSecs = (p.get(p.size() - 1).getTime() / 1000) - 1;
			until = Long.toString(untilInSecs);
		}

		return new StreamPage(p, since, until);
	}
}
