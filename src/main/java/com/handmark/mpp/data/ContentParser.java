package com.handmark.mpp.data;

/**
 * Parses an item's content and hands the result to the listener.
 */
public interface ContentParser {
	public void parse(byte[] content, ParsedContentListener listener);
}
