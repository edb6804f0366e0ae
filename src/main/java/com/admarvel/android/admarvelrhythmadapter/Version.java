/*
 * Holds this adapter's version string, readable within this package only.
 */
package com.admarvel.android.admarvelrhythmadapter;

class Version {

	static String ADAPTER_VERSION = "2.3.0";
}
