/*
 * Replaces every stored app filter with the given list. It deletes all rows first, so new rows
 * never clash with old ones on the unique filtered_id column, and then inserts each filter in list
 * order.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

final class AppFilter$1 implements Callable {
	final DatabaseHelper helper;
	final List filters;

	AppFilter$1(DatabaseHelper helper, List filters) {
		this.helper = helper;
		this.filters = filters;
	}

	@Override
	public final Object call() throws SQLException {
		final Dao<AppFilter, String> dao = helper.getAppFilterDao();

		// First delete existing
		final DeleteBuilder<AppFilter, String> qb = dao.deleteBuilder();
		dao.delete(qb.prepare());

		// Now add new
		for (AppFilter f : (List<AppFilter>) filters) {
			dao.create(f);
		}

		return null;
	}
}
