package com.handmark.mpp.data;

/**
 * Receives the object a ContentParser built from an item's content.
 */
public interface ParsedContentListener {
	public void onContentParsed(Object result);
}
