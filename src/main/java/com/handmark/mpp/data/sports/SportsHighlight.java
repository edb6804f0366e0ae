/*
 * Holds one highlight's class string and text; isRecap and isPreview accept both the short class
 * name and the form with a "game-" prefix.
 */
package com.handmark.mpp.data.sports;

public class SportsHighlight 
{
	private static final String grecap ="game-recap";
	private static final String recap = "recap";
	private static final String gpreview ="game-preview";
	private static final String preview = "preview";
	
	private String mClass = null;
	private String mHighlight = null;
	
	public SportsHighlight(String classType, String highlightText)
	{		
		mClass = classType;
		mHighlight = highlightText;
	}
	
	public boolean isRecap()
	{
		return ( mClass.equals(grecap) ||
				 mClass.equals(recap));
	}

	public boolean isPreview()
	{
		return ( mClass.equals(gpreview) ||
				 mClass.equals(preview));
	}
	
	public String getHighlightText()
	{
		return mHighlight;
	}
}
