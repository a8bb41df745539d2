/*
 * Defers an ORMLite createOrUpdate of one Post until call runs: it inserts when the id is new and
 * updates otherwise.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class PostCreateOrUpdateCallable implements Callable {

	final Dao dao;
	final Post post;

	PostCreateOrUpdateCallable(Dao d, Post p) {
		this.dao = d;
		this.post = p;
	}

	@Override
	public final Object call() throws SQLException {
		dao.createOrUpdate(post);
		return null;
	}

}
