/*
 * Writes each Post in the list with createOrUpdate, inserting new ids and updating existing ones.
 * An empty list writes nothing.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

final class PostListSaveCallable implements Callable {
	final DatabaseHelper helper;
	final List posts;

	PostListSaveCallable(DatabaseHelper dbHelper, List p) {
		helper = dbHelper;
		posts = p;
	}

	@Override
	public final Object call() throws SQLException {
		Dao<Post, String> dao = helper.getPostDao();
		Iterator iterator = posts.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Post post = (Post) iterator.next();
			Post dbPost = dao.queryForId(post.getId());
			// The stored copy's saved flag is carried onto the incoming post, so a refresh never
			// clears a true flag; a stored false leaves the incoming value unchanged.
			if (dbPost != null && dbPost.isSaved()) {
				post.setSaved(true);
			}
			dao.createOrUpdate(post);
		} while (true);

		return null;
	}
}
