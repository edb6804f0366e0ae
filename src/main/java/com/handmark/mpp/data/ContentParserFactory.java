package com.handmark.mpp.data;

import java.util.HashMap;

/**
 * Registry of the parser for each attribute key, e.g. "location" or "sports-soccer-teams".
 */
public class ContentParserFactory {
	private static ContentParserFactory _SingleInstance = null;
	private final HashMap<String, ContentParser> mParsers = new HashMap<String, ContentParser>();

	public static synchronized ContentParserFactory getInstance() {
		if (_SingleInstance == null)
			_SingleInstance = new ContentParserFactory();
		return _SingleInstance;
	}

	/**
	 * A key registered again replaces the earlier parser.
	 */
	public synchronized void registerParser(String key, ContentParser parser) {
		mParsers.put(key.toLowerCase(), parser);
	}

	/**
	 * Returns the registered parser of the first attribute in attrs ("[item,location]") that has
	 * one, or null.
	 */
	public synchronized ContentParser newInstance(String attrs) {
		for (String key : attrs.replaceAll("[\\[\\] ]", "").toLowerCase().split(",")) {
			if (mParsers.containsKey(key))
				return mParsers.get(key);
		}
		return null;
	}
}
