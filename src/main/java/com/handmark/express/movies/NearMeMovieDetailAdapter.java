/*
 * Movie detail adapter whose getCache returns the near-me DataCache, passing constructor arguments
 * through unchanged.
 */
package com.handmark.express.movies;

public class NearMeMovieDetailAdapter extends MovieDetailAdapter {
	public NearMeMovieDetailAdapter(String bookmarkId, String itemsOrder) {
		super(bookmarkId, itemsOrder);
	}
	protected DataCache getCache() { return DataCache.nearMe(); }
}
