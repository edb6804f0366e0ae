package com.handmark.mpp.data;

/**
 * One selectable edition: its locale code and the label shown for it.
 */
public class Edition {
	public String locale = "";
	public String Label = "";

	@Override
	public String toString() {
		return "Edition:" + locale + " " + Label;
	}
}
