/*
 * Updates a Post only when its id already has a row; it never inserts. A missing row makes call a
 * no-op.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class PostUpdateIfExistsCallable implements Callable {
	final Dao dao;
	final Post post;

	PostUpdateIfExistsCallable(Dao d, Post p) {
		this.dao = d;
		this.post = p;
	}

	@Override
	public final Object call() throws SQLException {
		String id = post.getId();
		Object dbPost = dao.queryForId(id);
		if (dbPost != null) {
			dao.update(post);
		}
		return null;
	}
}
