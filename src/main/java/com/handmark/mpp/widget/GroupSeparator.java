/*
 * Holds the label text for a group heading, empty by default.
 */
package com.handmark.mpp.widget;

public class GroupSeparator {
	public String Label = "";
	
	public GroupSeparator ()
	{
	}
	
	public GroupSeparator (String label)
	{
		Label = label;
	}
	

}
