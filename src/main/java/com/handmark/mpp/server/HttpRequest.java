/*
 * A request type that adds only its own log tag to the behaviour of the shared server base class.
 */
package com.handmark.mpp.server;

public class HttpRequest extends MppServerBase {

	private static final String TAG = "HttpRequest";

	@Override
	protected String TAG() {
		return TAG;
	}
}
