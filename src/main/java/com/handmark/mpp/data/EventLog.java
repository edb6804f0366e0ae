/*
 * Sends app events to Flurry analytics with a common set of user, device and edition parameters,
 * and counts page views for event names that were registered ahead of time. startSession picks the
 * partner id, using the pro id when a purchase exists; while that id is empty, every report call
 * only writes a log line and counts page views. All state is static and is shared by the whole
 * process.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.debug.Diagnostics;

import java.util.HashMap;

public class EventLog {
	private static final String TAG = "EventLog";
	
	private final static String user = "user";
	private final static String dist = "dist";
	private final static String brand = "brand";
	private final static String platform = "platform";
	private final static String android = "android";
	private final static String device = "device";
	private final static String carrier = "carrier";
	private final static String phn = "phn";
	private final static String edition = "edition";
	private final static String tablet = "tablet";
	private final static String placement = "placement";
	
	private static final String data = "data";
	
	private static final String BRAND = "mpp-branding";
	/**
	 * Stays empty until startSession sets it. Each report method checks its length before calling
	 * Flurry, so endSession is a no-op if no session was started.
	 */
	private static String flurryId = "";

	/**
	 * Only the presence of a key matters here; the stored value is never read.
	 */
	private static HashMap<String, Integer> pageviewEvents = null;
	private static int mPageViews = 0;
	
	private static final String channelid = "channelid";
	
	public static void startSession(Context context) {
		flurryId = AppSettings.getInstance().flurry_partnerid();
		
		if (BillingUtils.isPurchased(context))
			flurryId = AppSettings.getInstance().flurry_partnerid_pro();
		
		if (flurryId.length() > 0) {
			FlurryAgent.onStartSession(context, flurryId);
			FlurryAgent.setUserId(AppSettings.getInstance().getUser());
		}
	}

	public static void endSession(Context context) {
		if (flurryId.length() > 0) {
			FlurryAgent.onEndSession(context);
		}
	}
	
	/**
	 * Registers an event name so that later trackEvent calls with that name add one to the page
	 * view counter.
	 */
	public static void addPageViewEvent(String eventName) {
		if (pageviewEvents == null)
			pageviewEvents = new HashMap<String, Integer>();

		pageviewEvents.put(eventName, 1);
	}
	

	public static int getPageViewCount() {
		return mPageViews;
	}
	
	public static void resetPageViewCount() {
		mPageViews = 0;
	}
	
	/**
	 * Counts a page view when the event is registered, then sends the event with the common
	 * parameters and records a Flurry page view. Only this overload adds the carrier name.
	 */
	public static void trackEvent(String event) {
		
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.e(TAG, event);
		
		if (pageviewEvents != null && pageviewEvents.containsKey(event))
			mPageViews++;
			
		if (flurryId.length() > 0) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(user, AppSettings.getInstance().getUser());
			parameters.put(dist, AppSettings.getInstance().getDistribution());
			parameters.put(brand, Configuration.getProperty(BRAND));
			parameters.put(platform, android);
			parameters.put(device, Build.MODEL);
			parameters.put(carrier, Configuration.getOperatorName());
			parameters.put(phn, Configuration.getPhoneNumber());
			parameters.put(edition, Configuration.getEdition());
			if (Configuration.isTabletLayout())
				parameters.put(tablet, "true");
						
			FlurryAgent.onEvent(event, parameters);
			FlurryAgent.onPageView();
		}
	}

	public static void trackEvent(String event, String channelName) {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.e(TAG, event + " " + channelName);

		if (pageviewEvents != null && pageviewEvents.containsKey(event))
			mPageViews++;
		
		if (flurryId.length() > 0) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(user, AppSettings.getInstance().getUser());
			parameters.put(dist, AppSettings.getInstance().getDistribution());
			parameters.put(brand, Configuration.getProperty(BRAND));
			parameters.put(platform, android);
			parameters.put(device, Build.MODEL);
			parameters.put(phn, Configuration.getPhoneNumber());
			parameters.put(edition, Configuration.getEdition());
			parameters.put(channelid, channelName);
			if (Configuration.isTabletLayout())
				parameters.put(tablet, "true");

			FlurryAgent.onEvent(event, parameters);
			FlurryAgent.onPageView();
		}
	}

	/**
	 * The local data parameter hides the field, so the field has to be named through the class
	 * name to use it as a key.
	 */
	public static void trackEvent(String event, String channelId, String data) {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.e(TAG, event + " " + channelId + " " + data);
		
		if (pageviewEvents != null && pageviewEvents.containsKey(event))
			mPageViews++;
		
		if (flurryId.length() > 0) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(user, AppSettings.getInstance().getUser());
			parameters.put(dist, AppSettings.getInstance().getDistribution());
			parameters.put(brand, Configuration.getProperty(BRAND));
			parameters.put(platform, android);
			parameters.put(device, Build.MODEL);
			parameters.put(phn, Configuration.getPhoneNumber());
			parameters.put(edition, Configuration.getEdition());
			parameters.put(channelid, channelId);
			parameters.put(EventLog.data, data);
			if (Configuration.isTabletLayout())
				parameters.put(tablet, "true");

			FlurryAgent.onEvent(event, parameters);
			FlurryAgent.onPageView();
		}
	}

	/**
	 * Ad events send the placement code as a string and never touch the page view counter.
	 */
	public static void trackAdEvent(String event, String channelName, int placement_code) {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.e(TAG, event + " " + channelName + " " + placement_code);
		
		if (flurryId.length() > 0) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(user, AppSettings.getInstance().getUser());
			parameters.put(dist, AppSettings.getInstance().getDistribution());
			parameters.put(brand, Configuration.getProperty(BRAND));
			parameters.put(platform, android);
			parameters.put(device, Build.MODEL);
			parameters.put(phn, Configuration.getPhoneNumber());
			parameters.put(edition, Configuration.getEdition());
			parameters.put(channelid, channelName);
			parameters.put(placement, "" + placement_code);
			if (Configuration.isTabletLayout())
				parameters.put(tablet, "true");

			// Don't register as a pageview 
			FlurryAgent.onEvent(event, parameters);
		}
	}
}
