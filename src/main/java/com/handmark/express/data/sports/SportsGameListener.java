/*
 * Callback that receives the details text for a request code.
 */
package com.handmark.express.data.sports;

public interface SportsGameListener
{
	public void onDetailsAvailable(int requestcode, String details);
}
