/*
 * Orders Post objects by getDate; the ascending flag reverses the operands instead of negating the
 * result. Non-Post arguments throw ClassCastException.
 */
package uk.co.senab.blueNotify.model;

import java.util.Comparator;

final class PostDateComparator implements Comparator {
	final boolean ascending;

	PostDateComparator(boolean asc) {
		this.ascending = asc;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		Post lhsPost = (Post) lhs;
		Post rhsPost = (Post) rhs;

		if (ascending) {
			// Earliest posts first
			return lhsPost.getDate().compareTo(rhsPost.getDate());
		} else {
			// Earliest posts last
			return rhsPost.getDate().compareTo(lhsPost.getDate());
		}
	}
}
