/*
 * Sorts items newest first: a larger getTimestampLong value orders before a smaller one, and equal
 * timestamps compare as 0.
 */
package com.handmark.mpp.data;

import java.util.Comparator;

public class StoryComparator implements Comparator<BaseItem> {

	@Override
	public int compare(BaseItem object1, BaseItem object2) {
		if (object1.getTimestampLong() < object2.getTimestampLong()) {
			return 1;
		} else if (object1.getTimestampLong() > object2.getTimestampLong()) {
			return -1;
		} else {
			return 0;
		}
	}
	
}
