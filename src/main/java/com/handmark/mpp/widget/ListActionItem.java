/*
 * Plain holder for a list action row: parent id, action id, label and icon resource.
 */
package com.handmark.mpp.widget;

public class ListActionItem {

	public ListActionItem(String pid, String id, String label, int iconId) {
		ParentId = pid; 
		Id = id; 
		Label = label; 
		IconId = iconId;
	}
	
	public String ParentId;
	public String Id; 
	public String Label; 
	public int IconId;
}
