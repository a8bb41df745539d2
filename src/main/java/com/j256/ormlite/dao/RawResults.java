package com.j256.ormlite.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Raw results of a query, returned as arrays of strings.
 */
@Deprecated
public interface RawResults extends CloseableIterable<String[]> {

	/**
	 * Return a {@link java.util.List} of the String array results.
	 */
	public List<String[]> getResults() throws SQLException;

	/**
	 * Return a {@link java.util.List} of the results mapped using the mapper.
	 */
	public <T> List<T> getMappedResults(RawRowMapper<T> mapper);

	/**
	 * Return the number of columns in the result.
	 */
	public int getNumberColumns();

	/**
	 * Return the names of the columns.
	 */
	public String[] getColumnNames();

	/**
	 * Return an iterator that will return results that have been mapped to your object.
	 */
	public <T> CloseableIterator<T> iterator(RawRowMapper<T> mapper) throws SQLException;

	/**
	 * Close the results if you do not iterate through them all.
	 */
	public void close() throws SQLException;
}
