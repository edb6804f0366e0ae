/*
 * Callback with one notification for success and one for failure of account creation.
 */
package com.handmark.express.common;

public interface OnAccountCreateListener
{
	void onCreateSucceeded();
	void onCreateFailed();
}
