// Stand-in for the xAd request base: builds a request URL from its fields (no ads served).
package com.handmark.xad;

import java.net.URLEncoder;

abstract class XadRequest {
	protected String command;
	protected String mPartnerId;
	protected String baseurl;
	protected String deviceID;
	protected final StringBuilder mParams = new StringBuilder();

	protected abstract String ConstructURL();

	protected static void addParam(StringBuilder sb, String name, String value) {
		int n = sb.length();
		if (n == 0 || sb.charAt(n - 1) != '?')
			sb.append('&');
		sb.append(name).append('=').append(URLEncoder.encode(value));
	}
}
