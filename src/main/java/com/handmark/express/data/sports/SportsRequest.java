/*
 * Pairs a sports code with a request code. getRequiredUpdates uses 415 to request team lists.
 */
package com.handmark.express.data.sports;

public class SportsRequest
{
	public int SportsCode = 0;
	public int RequestCode = 0;

	public SportsRequest(int scode, int rcode)
	{
		SportsCode = scode;
		RequestCode = rcode;
	}
}
