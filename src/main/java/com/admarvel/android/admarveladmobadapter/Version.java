/*
 * Holds the adapter version string, readable within this package only.
 */
package com.admarvel.android.admarveladmobadapter;

class Version {

	static String ADAPTER_VERSION = "2.3.0";
}
