/*
 * Plain mutable stat record keyed by an int, with an optional scope; scope and value default to
 * empty strings.
 */
package com.handmark.mpp.data.sports;

public class SportsStat
{
	public String scope = "";
	public int key = 0;
	public String value = "";
	
	public SportsStat()
	{
	}
	
	public SportsStat(int key0)
	{
		key = key0;
	}
	
	public SportsStat(String scope0, int key0)
	{
		scope = scope0;
		key = key0;
	}
}
