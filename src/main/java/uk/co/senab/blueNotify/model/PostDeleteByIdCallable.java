/*
 * Looks up a Post by id when call runs and deletes it only if found. An unknown id makes call a
 * no-op that returns null.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

final class PostDeleteByIdCallable implements Callable {
	final DatabaseHelper helper;
	final String id;

	PostDeleteByIdCallable(DatabaseHelper dbHelper, String postId) {
		helper = dbHelper;
		id = postId;
	}

	@Override
	public final Object call() throws SQLException {
		Dao<Post, String> dao = helper.getPostDao();
		Post post = dao.queryForId(id);
		if (post != null) {
			dao.delete(post);
		}
		return null;
	}
}
