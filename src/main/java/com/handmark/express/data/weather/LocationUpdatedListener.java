package com.handmark.express.data.weather;

/**
 * This listener interface provides a mechanism for objects to be notified when
 * a location's forecast has been updated.
 *
 */
public interface LocationUpdatedListener {
	/**
	 * Receives the id of the location whose forecast changed, with its description.
	 */
	public void onLocationUpdated(final String locationId, final String description);
}
