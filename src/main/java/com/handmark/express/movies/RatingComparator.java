/*
 * Orders ShowbizMovie objects by star count, highest first. Any pair that is not two ShowbizMovie
 * objects compares as equal.
 */
package com.handmark.express.movies;

import java.util.Comparator;

class RatingComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {

		if (o1 instanceof ShowbizMovie) {
			if (o2 instanceof ShowbizMovie) {
				if (((ShowbizMovie) o1).getStars() > ((ShowbizMovie) o2).getStars()) return -1;
				if (((ShowbizMovie) o1).getStars() < ((ShowbizMovie) o2).getStars()) return 1;
				return 0;
			}
		}
		return 0;
	}
}
