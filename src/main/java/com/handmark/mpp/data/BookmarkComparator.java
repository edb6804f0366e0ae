/*
 * Compares bookmarks by reporting every pair as equal.
 */
package com.handmark.mpp.data;

import java.util.Comparator;

public class BookmarkComparator implements Comparator<Bookmark> {
    public int compare(Bookmark object1, Bookmark object2) 
    {
        return 0;
    }
}
