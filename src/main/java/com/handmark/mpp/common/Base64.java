package com.handmark.mpp.common;

/**
 * Base64 encoding without line breaks.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
