/*
 * Orders movies by Name with case-sensitive String.compareTo; any pair that is not two
 * ShowbizMovie objects compares as equal.
 */
package com.handmark.express.movies;

import java.util.Comparator;

class TitleComparator implements Comparator<Object>
{
    public int compare(Object o1, Object o2)
    {
        if(o1 instanceof ShowbizMovie && o2 instanceof ShowbizMovie)
            return ((ShowbizMovie)o1).Name.compareTo(((ShowbizMovie)o2).Name);
        return 0;
    }
}
