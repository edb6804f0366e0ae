// Stand-in for the xAd listing's typed link (no ads served).
package com.handmark.xad;

import org.xml.sax.Attributes;

class XadUrl {
	private String mType;

	public XadUrl(Attributes atts) {
		mType = atts.getValue("type");
	}

	public boolean isType(String type) {
		return type.equals(mType);
	}
}
