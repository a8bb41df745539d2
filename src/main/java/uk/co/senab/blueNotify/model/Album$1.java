package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

/**
 * Run by Album.saveAlbums through helper.runInTransaction. Makes the stored albums of userId match
 * the given list: changed albums are updated, new ones are created and unlisted ones are deleted.
 */
final class Album$1 implements Callable {
	final DatabaseHelper helper;
	final String userId;
	final List albums;

	Album$1(DatabaseHelper helper, String userId, List albums) {
		this.helper = helper;
		this.userId = userId;
		this.albums = albums;
	}

	@Override
	public final Object call() throws SQLException {
		final List<Album> storedAlbums = Album.loadAlbums(helper, userId);

		final Dao<Album, String> dao = helper.getAlbumDao();

		Album stored;
		String id;
		// Keyed by album id. Every id seen in the incoming list is removed from the map, so
		// whatever is left after the loop is stored but no longer listed.
		final HashMap mappedAlbums = new HashMap();

		for (Album storedAlbum : storedAlbums) {
			mappedAlbums.put(storedAlbum.getId(), storedAlbum);
		}

		for (Album exists : (List<Album>) albums) {
			id = exists.getId();

			// Check if an album with the same id exists already
			if (mappedAlbums.containsKey(id)) {
				// An album exists, so get Stored reference
				stored = (Album)mappedAlbums.get(id);

				// Check if the remote album has been updated since our
				// last update
				if (exists.updated != stored.updated) {
					// It has, so update to copy in DB
					dao.update(exists);
				}

			} else {
				// New album, so create it
				dao.create(exists);
			}

			// Remove found album from Map
			mappedAlbums.remove(id);
		}

		// Remove ones which no longer exist on FB
		for (Album album2 : (Collection<Album>) mappedAlbums.values()) {
			// This must run after the loop, or albums that are still listed would be deleted too.
			dao.delete(album2);
		}

		return null;
	}
}
