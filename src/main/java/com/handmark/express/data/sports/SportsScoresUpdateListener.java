/*
 * Callback told that scores updated, identified by a URL.
 */
package com.handmark.express.data.sports;

public interface SportsScoresUpdateListener
{
	public void onScoresUpdated(String url);
}
