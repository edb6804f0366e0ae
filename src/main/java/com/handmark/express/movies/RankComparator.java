/*
 * Orders BoxOfficeItem objects by ascending Rank. Any pair that is not two BoxOfficeItem objects
 * compares as equal.
 */
package com.handmark.express.movies;

import java.util.Comparator;

class RankComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {

		if (o1 instanceof BoxOfficeItem) {
			if (o2 instanceof BoxOfficeItem) {
				if (((BoxOfficeItem) o1).Rank < ((BoxOfficeItem) o2).Rank) return -1;
				if (((BoxOfficeItem) o1).Rank > ((BoxOfficeItem) o2).Rank) return 1;
				return 0;
			}
		}

		return 0;
	}
}
