package com.handmark.express.movies;

import java.util.Comparator;

/**
 * Orders box-office items by parsed cumulative gross, largest first. Any pair that is not two
 * items compares equal.
 */
class GrossComparator implements Comparator<Object>
{
		public int compare(Object obj1, Object obj2)
		{
			if ( (obj1 instanceof BoxOfficeItem) && (obj2 instanceof BoxOfficeItem))
			{
				// make sure the numeric cumulative values are parsed
				((BoxOfficeItem)obj1).getCumulative();
				((BoxOfficeItem)obj2).getCumulative();

				// reverse sort, so largest (highest) = first result
				if (((BoxOfficeItem)obj1).nCumulative > ((BoxOfficeItem)obj2).nCumulative)	return -1;
				if (((BoxOfficeItem)obj1).nCumulative < ((BoxOfficeItem)obj2).nCumulative)	return 1;
						
			}
			return 0;
		}
}
