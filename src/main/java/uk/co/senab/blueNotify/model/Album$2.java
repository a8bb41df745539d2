/*
 * Writes one album and then its photo list, saved under the album's id, inside a single database
 * transaction: the album row is inserted or updated first, then the photos are saved.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

final class Album$2 implements Callable {
	final Dao dao;
	final Album album;
	final DatabaseHelper helper;

	Album$2(Dao dao, Album album, DatabaseHelper helper) {
		this.dao = dao;
		this.album = album;
		this.helper = helper;
	}

	@Override
	public final Object call() throws SQLException {
		// Write Album to DB
		dao.createOrUpdate(album);

		// Now write Photos
		Photo.savePhotos(helper, album.getId(), album.getPhotos());
		return null;
	}
}
