/*
 * Replaces all stored checkins with the given list. A delete with no conditions clears the table,
 * then each checkin is inserted, so its id never collides with a previous row.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class Checkin$1 implements Callable {
	final Dao dao;
	final List checkins;

	Checkin$1(Dao dao, List checkins) {
		this.dao = dao;
		this.checkins = checkins;
	}

	@Override
	public final Object call() throws SQLException {
		// Delete all existing checkins
		final DeleteBuilder deleteBuilder = dao.deleteBuilder();
		dao.delete(deleteBuilder.prepare());

		for (Checkin checkin : (List<Checkin>) checkins) {
			// Save checkin to DB
			dao.create(checkin);
		}
		return null;
	}
}
