/*
 * Stores attributes in insertion order in a list and in a name-to-value map, so they can be passed
 * wherever a SAX Attributes is expected. Index lookups read the list, and name lookups read the
 * map. Types and URIs are not kept.
 */
package com.handmark.mpp.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class saxAttributesWrapper implements Attributes {

	class Attr
	{
		String name;
		String value;
	}
	
	private HashMap<String, String> attrMap = new HashMap<String, String>();
	private ArrayList<Attr> attrList = new  ArrayList<Attr>();
	
	/**
	 * The first value for a name wins; later values for the same name are ignored.
	 */
	public void setAttribute(String aName, String aValue) {
		if (!attrMap.containsKey(aName)) {
			Attr item = new Attr();
			item.name = aName;
			item.value = aValue;
			
			attrMap.put(aName, aValue);
			attrList.add(item);
		}
	}
	
	@Override
	public int getIndex(String qName) {
		// Both getIndex overloads return 0 whatever name is passed.
		return 0;
	}

	@Override
	public int getIndex(String uri, String localName) {
		return 0;
	}

	@Override
	public int getLength() {
		return attrList.size();
	}

	@Override
	public String getLocalName(int index) {
		// An index past the end gives null, but a negative index reaches ArrayList.get, which
		// throws.
		return ((index < attrList.size()) ? attrList.get(index).name : null);
	}

	@Override
	public String getQName(int index) {
		return ((index < attrList.size()) ? attrList.get(index).name : null);
	}

	@Override
	public String getType(int index) {
		return null;
	}

	@Override
	public String getType(String qName) {
		return null;
	}

	@Override
	public String getType(String uri, String localName) {
		return null;
	}

	@Override
	public String getURI(int index) {
		return null;
	}

	@Override
	public String getValue(int index) {
		return ((index < attrList.size()) ? attrList.get(index).value : null);
	}

	@Override
	public String getValue(String qName) {
		return ((attrMap.containsKey(qName)) ? attrMap.get(qName) : null);
	}

	@Override
	public String getValue(String uri, String localName) {
		// The uri is ignored and localName is used as the map key.
		return ((attrMap.containsKey(localName)) ? attrMap.get(localName) : null);
	}

}
