/*
 * Orders theaters by Name with case-sensitive String.compareTo; any other pair compares as equal.
 */
package com.handmark.express.movies;

import java.util.Comparator;

class TheaterComparator implements Comparator<Object>
{
	public int compare(Object o1, Object o2)
	{
		if(o1 instanceof MovieTheater && o2 instanceof MovieTheater)
			return ((MovieTheater)o1).Name.compareTo(((MovieTheater)o2).Name);
		return 0;
	}
}
