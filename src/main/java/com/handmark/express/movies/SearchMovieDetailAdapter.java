/*
 * Movie detail adapter that reads its data from DataCache.searchCache() instead of the default
 * cache.
 */
package com.handmark.express.movies;

public class SearchMovieDetailAdapter extends MovieDetailAdapter {

    public SearchMovieDetailAdapter(String bookmarkId, String itemsOrder) {
        super(bookmarkId, itemsOrder);
    }

    protected DataCache getCache() {
        return DataCache.searchCache();
    }

}
