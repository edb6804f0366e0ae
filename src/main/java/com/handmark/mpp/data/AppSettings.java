/*
 * Keeps the app's persisted settings behind one shared instance, reading and writing two Android
 * preference stores. A private named file holds values pushed by the server catalog, plus
 * bookkeeping such as the root token, catalog timestamp, carrier, distribution and launch count.
 * The default shared preferences hold user choices, credentials and display options.
 * handleBehaviorAttributes copies server behavior attributes into the named file or onto single
 * bookmarks, and most behavior getters then return the stored string when it is non-empty,
 * otherwise the matching Configuration value. Nearly every accessor fetches the application
 * context from Configuration first and, when it is null, skips storage and returns a default.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.lang.reflect.Method;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * All real state lives in the two preference stores, not in instance fields, so any code that
 * reaches the same keys sees the same values. Every write here commits synchronously before the
 * method returns.
 */
public class AppSettings
{

	/**
	 * Log tag passed to every Diagnostics call in this class.
	 */
	private static String TAG = AppSettings.class.getSimpleName();
	
	/**
	 * Monitor held by getInstance so two threads racing on the first call cannot each build their
	 * own instance.
	 */
	private static Object csLock = new Object();
	
	/**
	 * Lazily created shared instance; null until the first getInstance call.
	 */
	private static AppSettings mInstance = null;

	/**
	 * Name of the private preference file used for server-driven behaviors and bookkeeping. It is
	 * a separate store from PreferenceManager's default preferences, so a key written to one is
	 * never visible through the other.
	 */
	private static final String PREFS_NAME = "app_settings";
	
	/**
	 * These item keys are not in strBehaviors, so handleBehaviorAttributes does not store them,
	 * and no accessor in this class reads them.
	 */
	public static final String b_itemsv1 = "itemsv1";
	public static final String b_itemsv2 = "itemsv2";
	public static final String b_itemsv3 = "itemsv3";
	public static final String b_itemsv4 = "itemsv4";
	public static final String b_itemsv5 = "itemsv5";
	public static final String b_itemsv6 = "itemsv6";
	public static final String b_itemsv7 = "itemsv7";
	public static final String b_itemsv8 = "itemsv8";
	public static final String b_itemsv9 = "itemsv9";
	public static final String b_itemsv10 = "itemsv10";
	public static final String b_itemsv11 = "itemsv11";
	
	/**
	 * Like the item keys above, these nav keys are outside strBehaviors and are not read or
	 * written by any method here.
	 */
	public static final String b_nav1 = "nav1";
	public static final String b_nav2 = "nav2";
	public static final String b_nav3 = "nav3";
	public static final String b_nav4 = "nav4";
	public static final String b_nav5 = "nav5";
	public static final String b_nav6 = "nav6";
	public static final String b_nav7 = "nav7";
	public static final String b_nav8 = "nav8";
	public static final String b_nav9 = "nav9";
	public static final String b_nav10= "nav10";
	public static final String b_nav11= "nav11";
	public static final String b_nav12= "nav12";

	/**
	 * Each behavior constant's string value serves twice: as the XML attribute name looked up in
	 * handleBehaviorAttributes and as the key in the named file. Changing a value therefore
	 * changes both the expected server attribute and the stored key.
	 */
	public static final String b_link_open_with = "link_open_with";
	public static final String b_undated = "undated";
	public static final String b_nothumb = "nothumb";
	public static final String b_noimage = "noimage";
	public static final String b_noimagelinks = "noimagelinks";
	
	/**
	 * Stored only through the attribute import; getProductid has no Configuration fallback for it.
	 */
	public static final String b_productid = "prodID";
	
    public static final String b_tc_about_enabled = "tc_aboutEnabled";
    public static final String b_tc_link = "tc_link";
	/**
	 * Ad keys follow the same pattern: the server writes them, a getter reads them, and an empty
	 * value defers to Configuration. resetAds and disableAds touch four of them directly.
	 */
	public static final String b_ads_provider = "ads_provider";
	public static final String b_ads_allowclose = "ads_allowClose";
	public static final String b_ads_articles_allowclose = "ads_articles_allowClose";
	public static final String b_ads_articles_show = "ads_articles_show";
	public static final String b_ads_articles_show_every = "ads_articles_show_every";
	public static final String b_ads_articles_show_offset = "ads_articles_show_offset";
	public static final String b_ads_articles_show_max = "ads_articles_show_max";
	public static final String b_ads_articles_fixed_top = "ads_articles_fixed_top";
	public static final String b_ads_articles_fixed_bottom = "ads_articles_fixed_bottom";
	public static final String b_ads_description_show = "ads_description_show";
	public static final String b_ads_fullstory_show = "ads_fullstory_show";
	public static final String b_ads_interstitial_enabled = "ads_interstitial_enabled";
	public static final String b_ads_interstitial_session_initial= "ads_interstitial_session_initial";
	public static final String b_ads_interstitial_session_every = "ads_interstitial_session_every";
	public static final String b_ads_interstitial_session_max = "ads_interstitial_session_max";
	public static final String b_ads_interstitial_limit = "ads_interstitial_limit";
	public static final String b_ads_interstitial_type = "ads_interstitial_type";
	public static final String b_ads_show_top = "ads_show_top";
	public static final String b_ads_show_top_fixed = "ads_show_top_fixed";
	public static final String b_ads_show_bottom_fixed = "ads_show_bottom_fixed";
	public static final String b_ads_send_location = "ads_send_location";
	public static final String b_ads_ttl = "ads_ttl";
	public static final String b_ads_brand_keywords = "ads_brand_keywords";
	public static final String b_ads_itemview_provider = "ads_itemview_provider";
	public static final String b_ads_details_provider = "ads_details_provider";
	public static final String b_xad_partnerid = "xad_partnerid";
	public static final String b_admarvel_siteid = "admarvel_siteID";
	public static final String b_admarvel_partnerid = "admarvel_partnerID";
	public static final String b_rhythm_interstitial_siteid = "rhythm_interstitial_siteid";
	public static final String b_nexage_siteid = "nexage_siteID";
	public static final String b_admob_partnerid = "admob_partnerID";
	public static final String b_admob_cofilter = "admob_coFilter";
	public static final String b_greystripe_siteid = "greystripe_siteid";
	public static final String b_flurry_partnerid = "flurry_partnerid";
	public static final String b_flurry_partnerid_pro = "flurry_partnerid_pro";
	/**
	 * The three layout keys and the store URL key are not in strBehaviors. The layout keys are
	 * written only by the set_ methods or by the first read of their getters, and no method here
	 * writes the store URL key.
	 */
	public static final String b_navigator_layout = "navigator_layout";
	public static final String b_news_items_layout = "news_items_layout";
	public static final String b_story_detail_layout = "story_detail_layout";
	public static final String b_ugc_enabled = "ugc_enabled";
	public static final String b_ugc_email = "ugc_email";
	public static final String b_store_url = "store_url";
	public static final String b_match_app_button = "match_app_button";
	public static final String b_match_app_button_launch = "match_app_button_launch";
	public static final String b_match_app_button_url = "match_app_button_url";
	public static final String b_upgrade_clear_cache = "upgrade_clear_cache";
	public static final String b_upgrade_reset_user = "upgrade_reset_user";
	
	/**
	 * Prefix that setRootToken prepends to every stored token, and the default getRootToken
	 * returns when nothing is stored. For example, setRootToken("abc") stores "-1,abc".
	 */
	private static final String EMPTY_TOKEN = "-1,";
	private static final String ROOTTOKEN = "root_token";
	/**
	 * The constant's name and its key text differ. Only setUserAuthorized and getUserAuthorized
	 * use this key.
	 */
	private static final String USER_AUTHORIZED = "last_updated";
	private static final String MPP_VERSION = "mpp_version";
	/**
	 * Epoch milliseconds of the last catalog request, kept in the named file. Zero forces
	 * isCatalogExpired to report expiry.
	 */
	private static final String LAST_CATALOG_REQUEST = "last_catalog_request";
	private static final String TEXTSIZE = "text_size";
	/**
	 * Key for the boolean read by getDownloadImages and written by setDownloadImages.
	 */
	private static final String THUMBNAILS = "images";
	private static final String TOPBOOKMARK = "top_bookmark";
	private static final String TOPTAB = "top_tab";
	/**
	 * Holds 0 or 1. setMarketChangeMode flips it.
	 */
	private static final String CHANGEMODE = "change_mode";
	/**
	 * Used both as a Configuration property name, which supplies the default, and as the user's
	 * stored override in the default preferences.
	 */
	private static final String MAX_ITEMS = "max_items_per_feed";
	private static final String TC_ACCEPTED = "tc_accepted";
	private static final String USERNAME = "user";
	private static final String PASSWORD = "pw";
	private static final String DUSERNAME = "d_user";
	private static final String DPASSWORD = "d_pw";
	private static final String TUSERNAME = "twitter_user";
	private static final String TPASSWORD = "twitter_pw";
	private static final String AUTH_USERNAME = "auth_user";
	private static final String AUTH_PASSWORD = "auth_pw";
	private static final String AUTH_TOKEN = "auth_t";
	private static final String AUTH_WL = "wl";
	private static final String DUPACCOUNT = "dup";
	private static final String BROWSEABLE = "browseable";
	/**
	 * Launch count and session start time share the named file. incrementLaunchCount writes both
	 * in one commit.
	 */
	private static final String APP_LAUNCH_COUNT = "launch_count";
	private static final String SESSION_START = "session_start";
	/**
	 * Cached result of getCarrier's operator matching, so the matching runs only while this is
	 * empty.
	 */
	private static final String CARRIER = "carrier";
	/**
	 * Cached distribution string, filled on the first getDistribution call that finds it empty.
	 */
	private static final String distribution = "distribution";
	private static final String PUSH_OPTIN_SHOWN = "push_optin_shown";
	private static final String PUSH_ALERTS_ENABLED = "push.enabled";
	private static final String DIAGNOSTICS_ENABLED = "diag_enabled";
	private static final String DIAGNOSTICS_LOGLEVEL = "diag_loglevel";
	private static final String DIAGNOSTICS_ENVIRONMENT = "diag_environment";
	private static final String THEME = "theme";
	private static final String FONT_SIZE = "font_size";
	private static final String CELCIUS = "celcius";
	private static final String FIRST_ENTRY_MOVIES = "first_entry_movies";
	private static final String FIRST_ENTRY_HOROSCOPES = "first_entry_horoscopes";
	private static final String FIRST_ENTRY_WEATHER = "first_entry_weather";
	private static final String HOROSCOPES_FEEDNDX = "horoscopes_feedndx";
	private static final String HOROSCOPES_SELMONTH = "horoscopes_selmonth";
	private static final String HOROSCOPES_SELDAY = "horoscopes_selday";
	private static final String FBSESSION = "fb_session";
	private static final String PREM_PRODUCT = "prem_product";
	
	
	/**
	 * Behavior attributes that handleBehaviorAttributes imports, visited in this order. A key must
	 * appear here to be copied from the server; adding a getter without adding its key here leaves
	 * that getter always on its fallback.
	 */
	private String [] strBehaviors = { b_link_open_with, b_undated, b_nothumb, b_noimage, b_noimagelinks, b_productid, b_tc_about_enabled, b_tc_link, b_ugc_enabled, b_ugc_email, 
			                     b_match_app_button, b_match_app_button_launch, b_match_app_button_url, b_ads_provider, b_ads_allowclose, b_ads_articles_allowclose, b_ads_articles_show, 
			                     b_ads_articles_show_every, b_ads_articles_show_offset, b_ads_articles_show_max, b_ads_articles_fixed_top, b_ads_articles_fixed_bottom, b_ads_description_show, 
			                     b_ads_fullstory_show, b_ads_interstitial_enabled, b_ads_interstitial_session_initial, b_ads_interstitial_session_every, b_ads_interstitial_session_max, b_ads_interstitial_limit, 
			                     b_ads_interstitial_type, b_ads_show_top, b_ads_show_top_fixed, b_ads_show_bottom_fixed, b_ads_ttl, b_ads_send_location, b_ads_brand_keywords, b_ads_itemview_provider, 
			                     b_ads_details_provider, b_admarvel_siteid, b_admarvel_partnerid, b_rhythm_interstitial_siteid, b_nexage_siteid, b_admob_cofilter,
			                     b_admob_partnerid, b_xad_partnerid, b_greystripe_siteid, b_flurry_partnerid, b_flurry_partnerid_pro, b_upgrade_clear_cache, b_upgrade_reset_user};

	/**
	 * 1000 * 23 * 60 * 60 = 82,800,000 ms, or 23 hours. The product fits in int arithmetic before
	 * widening to long.
	 */
	private static final long CATALOG_EXPIRATION_23_HOUR = 1000 * 23 * 60 * 60;

	/**
	 * Protected so callers go through getInstance; subclasses can still construct.
	 */
	protected AppSettings()
	{
	}

	/**
	 * Creation happens under csLock, so exactly one instance is published even when the first
	 * calls overlap. Later calls only take the lock to see a non-null field.
	 */
	public static AppSettings getInstance()
	{
		synchronized(csLock)
		{
			if (mInstance == null)
				mInstance = new AppSettings();
		}
		return mInstance;
	}

	/**
	 * Imports server behavior attributes from a SAX element. A plain attribute such as nothumb="1"
	 * is written to the named file. Indexed attributes such as nothumb_0="/path,1" are applied
	 * instead to the bookmark whose path matches, through cache. Nothing is written when there is
	 * no application context.
	 */
	public void handleBehaviorAttributes(GroupDataCache cache, Attributes atts)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Each supported behavior is handled independently; a missing attribute leaves its
			// earlier stored value in place rather than clearing it.
			for(String name : strBehaviors)
			{
				String value = atts.getValue(name);
				// The global value wins. Per-bookmark indexed forms are only scanned when the
				// plain attribute is absent or empty.
				if (value != null && value.length() > 0)
				{
					Diagnostics.i(TAG, name + "=" + value);
					editor.putString(name, value);
				}
				else
				{
					// now apply any items specific
					String behaviorname;
					// Probes name_0, name_1, … until getValue returns null. With nothumb_0 and
					// nothumb_1 present and nothumb_2 absent, two attributes are read; if _1 were
					// missing, _2 would never be looked at.
					int index = 0;
					do
					{
						behaviorname = name + "_" + index;
						value = atts.getValue(behaviorname);
						++index;
						// A value with no comma is skipped but keeps the loop running, since value
						// is still non-null.
						if(value != null && value.contains(","))
						{
							// Requires exactly "path,value". "a,b,c" gives three parts and is
							// skipped. "/path," gives one part, because split drops trailing empty
							// strings, and is skipped too.
							String[] pair = value.split(",");
							if(pair.length == 2)
							{
								String path = pair[0];
								// An empty id means no bookmark has this path, and the pair is
								// ignored.
								String bookmarkid = cache.getBookmarkIdFromPath(path);
								if(bookmarkid.length() > 0)
								{
									// value now holds the setting part of the pair. It is still
									// non-null, so the do/while keeps probing the next index.
									value = pair[1];
									
									Bookmark b = cache.getBookmarkById(bookmarkid);
									if(b != null)
									{
										Diagnostics.e(TAG, "Bookmark behavior id=" + bookmarkid + " "+ name + "=" + value);
										// Per-bookmark overrides live on the Bookmark object and
										// are not written to the preferences file.
										b.setProperty(name, value);
									}
								}
							}
						}
					}
					while(value != null);
				}
			}

			// All global puts from the loop are applied in this single commit.
			editor.commit();
		}
	}

	/**
	 * Passing true stores 0, so the next isCatalogExpired sees now − 0 > 23 h and reports expiry.
	 * Passing false stamps the current time, which starts a fresh 23-hour window.
	 */
	public void setCatalogExpired(boolean bExpired)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (bExpired)
				editor.putLong(LAST_CATALOG_REQUEST, 0);
			else editor.putLong(LAST_CATALOG_REQUEST, new Date().getTime());
			editor.commit();
		}
	}
	
	/**
	 * Reports whether more than 23 hours have passed since the stored request time. When
	 * edit_favorites_usage is "always" or "never", or there is no context, the answer is false.
	 */
	public boolean isCatalogExpired()
	{
		boolean bExpired = false;
		
		// with "always" or "never" the catalog is never treated as expired
		if (Configuration.edit_favorites_usage().equals("always") || Configuration.edit_favorites_usage().equals("never"))
			bExpired = false;
		else
		{
		
			Context context = Configuration.getApplicationContext();
			if (context != null)
			{
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				long lastupdate = settings.getLong(LAST_CATALOG_REQUEST, 0);
				long now = new Date().getTime();
				// The comparison is strict, so an age of exactly 82,800,000 ms does not count as
				// expired.
				if ((now - lastupdate) > CATALOG_EXPIRATION_23_HOUR)
					bExpired = true;
				// Checking also consumes the expiry: the timestamp is reset to now, so a second
				// call right after a true result returns false. Callers must act on the first true
				// they get.
				if(bExpired)
				{
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong(LAST_CATALOG_REQUEST, now);
					editor.commit();
				}
			}
			
			
		}
		return bExpired;
	}
	

	/**
	 * Boolean behaviors are stored as strings: "1" gives true, any other non-empty text gives
	 * false, and only an empty or absent value falls back to Configuration. The getters below that
	 * return value.equals("1") follow the same rule.
	 */
	public boolean getUserGeneratedContentEnabled()
	{
		String value;

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = prefs.getString(b_ugc_enabled, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.userGeneratedContentEnabled();
	}

	/**
	 * String behavior getters such as this one return the stored text when non-empty and otherwise
	 * the Configuration value. A server value can override the default but cannot blank it out.
	 */
	public String getUserGeneratedContentEmail()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ugc_email, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.userGeneratedContentEmail();
		return value;
	}

	/**
	 * No method in this class writes b_store_url, so unless other code stores it, this returns
	 * Configuration.storeUrl().
	 */
	public String getStoreURL()
	{
		String value;

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_store_url, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.storeUrl();
		return value;
	}

	/**
	 * Unlike most behavior getters, there is no Configuration fallback: an unset product id comes
	 * back as an empty string.
	 */
	public String getProductid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_productid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = "";
		return value;
	}

	/**
	 * The stored form always carries the EMPTY_TOKEN prefix, and getRootToken returns it
	 * unchanged, prefix included.
	 */
	public void setRootToken(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(ROOTTOKEN, EMPTY_TOKEN + value);
			editor.commit();
		}
	}
	
	/**
	 * Returns "" when there is no context, and "-1," when a context exists but no token has ever
	 * been stored.
	 */
	public String getRootToken()
	{
		String value = "";
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(ROOTTOKEN, EMPTY_TOKEN);
		}
		
		return value;
	}

	/**
	 * Stores the given string verbatim under USER_AUTHORIZED in the named file.
	 */
	public void setUserAuthorized(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(USER_AUTHORIZED, value);
			editor.commit();
		}
	}
	
	/**
	 * Defaults to "0" both when nothing is stored and when there is no context.
	 */
	public String getUserAuthorized()
	{
		String value = "0";
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(USER_AUTHORIZED, "0");
		}
		
		return value;
	}

	/**
	 * Caches Configuration.getDistribution() in the named file the first time it finds the key
	 * empty, so later calls return the stored value. Without a context, Configuration is asked
	 * every time and nothing is cached.
	 */
	public String getDistribution()
	{
		String value;

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(distribution, "");
			if(value.length() == 0)
			{
				SharedPreferences.Editor editor = settings.edit();
				value = Configuration.getDistribution();
				editor.putString(distribution, value);
				editor.commit();
			}
		}
		else
		{
			value = Configuration.getDistribution();
		}

		return value;
	}
	
	/**
	 * Returns the cached carrier if one is stored. Otherwise it matches the device operator name
	 * against the comma-separated supported list, caches the result and returns it. If nothing
	 * matches, Configuration.carrier() is cached instead.
	 */
	public String getCarrier()
	{
		String carrier_found = Configuration.carrier();
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String carrier = settings.getString(CARRIER, "");
			if(carrier.length() > 0)
				return carrier;
			
			SharedPreferences.Editor editor = settings.edit();
			
			String carriers_supported = Configuration.carriers_supported();
			String[] list_carriers = carriers_supported.split(",");
			if (list_carriers.length > 0)
			{
				// determine the operator if known
				String operatorname = Configuration.getOperatorName().toLowerCase().replace("-","").replace("&","");
				// This one alias is rewritten to a longer name before the substring search.
				if(operatorname.equals("vzw"))
					operatorname = "verizon";
				// List order decides ties: the first supported entry found anywhere inside the
				// operator name is the one kept.
				for(String c : list_carriers)
				{
					if(operatorname.indexOf(c) != -1)
					{
						carrier_found = c;
						break;
					}
				}
			}
				
			// The fallback value is cached as well, so an unmatched operator is not re-examined on
			// later launches while the stored value is non-empty.
			editor.putString(CARRIER, carrier_found);
			editor.commit();
		}
		
		return carrier_found;
	}
	
	/**
	 * Returns the stored layout number if present. On the first read with nothing stored, it
	 * writes the Configuration default so that later reads come from preferences, and
	 * set_navigator_layout can change it from then on.
	 */
	public int navigator_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_navigator_layout, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
			
			set_navigator_layout(Integer.toString(Configuration.navigator_layout()));
		}
			
		return Configuration.navigator_layout();
	}

	/**
	 * Stores the layout as text. navigator_layout parses it back with Utils.ParseInteger.
	 */
	public void set_navigator_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_navigator_layout, value);
			editor.commit();
		}
	}
	
	/**
	 * Same store-on-first-read pattern as navigator_layout, keyed by b_news_items_layout.
	 */
	public int itemsviewer_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_news_items_layout, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
			
			set_itemsviewer_layout(Integer.toString(Configuration.itemsviewer_layout()));
		}
			
		return Configuration.itemsviewer_layout();
	}

	public void set_itemsviewer_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_news_items_layout, value);
			editor.commit();
		}
	}
	
	/**
	 * Same store-on-first-read pattern, keyed by b_story_detail_layout.
	 */
	public int detailviewer_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_story_detail_layout, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
			
			set_detailviewer_layout(Integer.toString(Configuration.detailviewer_layout()));
		}
			
		return Configuration.detailviewer_layout();
	}

	public void set_detailviewer_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_story_detail_layout, value);
			editor.commit();
		}
	}
	
	/**
	 * The server value under b_ads_provider overrides Configuration.default_ad_method().
	 */
	public String ads_provider()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ads_provider, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.default_ad_method();
		return value;
	}

	public String ads_itemview_provider()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ads_itemview_provider, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.ads_itemview_provider();
		return value;
	}

	public String ads_details_provider()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ads_details_provider, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.ads_details_provider();
		return value;
	}

	public boolean upgrade_clear_cache()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_upgrade_clear_cache, "");
			if(value.length() > 0)
				return value.equals("1");
		}

		return Configuration.upgrade_clear_cache();
	}
	
	public boolean upgrade_reset_user()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_upgrade_reset_user, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.upgrade_reset_user();
	}

	/**
	 * Maps the stored word to an index. Only an empty value falls back to Configuration; any other
	 * unrecognized non-empty word returns 0, because ndx keeps its initial value.
	 */
	public int link_open_with()
	{
		// 0 = modal, 1 = browser, 2 = frame
		int ndx = 0;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_link_open_with, "");
			if(value.length() > 0)
			{
				if(value.equals("modal"))
					ndx = 0;
				else if(value.equals("browser"))
					ndx = 1;
				else if(value.equals("frame"))
					ndx = 2;
				return ndx;
			}
		}
		
		ndx = Configuration.link_open_with();
		return ndx;
	}
	
	public boolean undated()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_undated, "");
			if(value.length() > 0)
				return value.equals("1");
		}
			
		return Configuration.undated();
	}

	public boolean noimage()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_noimage, "");
			if(value.length() > 0)
				return value.equals("1");
		}
			
		return Configuration.noimage();
	}

	public boolean noimagelinks()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_noimagelinks, "");
			if(value.length() > 0)
				return value.equals("1");
		}
			
		return Configuration.noimagelinks();
	}

	public boolean nothumb()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_nothumb, "");
			if(value.length() > 0)
				return value.equals("1");
		}
			
		return Configuration.nothumb();
	}
	
	/**
	 * Both resetAds and disableAds write this key; after disableAds the stored "0" makes this
	 * return false.
	 */
	public boolean ads_interstitial_enabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_interstitial_enabled, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_interstitial_enabled();
	}

	/**
	 * Integer behaviors are stored as text and parsed with Utils.ParseInteger; an empty value
	 * defers to Configuration.
	 */
	public int ads_interstitial_session_initial()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_interstitial_session_initial, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}
		
		return Configuration.ads_interstitial_session_initial();
	}

	public int ads_interstitial_session_every()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_interstitial_session_every, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}
		
		return Configuration.ads_interstitial_session_every();
	}

	public int ads_interstitial_session_max()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_interstitial_session_max, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}
		
		return Configuration.ads_interstitial_session_max();
	}

	public int ads_interstitial_limit()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_interstitial_limit, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}
		
		return Configuration.ads_interstitial_limit();
	}

	/**
	 * The interstitial type is returned as free text; this class applies no validation to it.
	 */
	public String ads_interstitial_type()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ads_interstitial_type, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.ads_interstitial_type();
		return value;
	}

	/**
	 * No Configuration default exists for this flag: without a stored value the answer is false.
	 */
	public boolean ads_allowclose()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_allowclose, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return false;
	}
	
	/**
	 * Same as ads_allowclose, but for the per-article key; the default is false.
	 */
	public boolean ads_articles_allowclose()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_allowclose, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return false;
	}
	
	/**
	 * Reads the server key b_ads_ttl, whose name differs from this method's, with
	 * Configuration.ads_expiration_interval() as the default.
	 */
	public int ads_expiration_interval()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_ttl, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}
		
		return Configuration.ads_expiration_interval();
	}

	public int ads_articles_show_every()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_every, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}

		return Configuration.ads_articles_show_every();
	}
	
	public int ads_articles_show_offset()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_offset, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}

		return Configuration.ads_articles_show_offset();
	}
	
	public int ads_articles_show_max()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_max, "");
			if(value.length() > 0)
				return Utils.ParseInteger(value);
		}

		return Configuration.ads_articles_show_max();
	}
	
	public boolean ads_articles_show()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_articles_show();
	}
	
	/**
	 * Backed by b_ads_articles_fixed_top rather than a key named after the method.
	 */
	public boolean ads_articles_show_top()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_fixed_top, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_articles_show_top();
	}
	
	/**
	 * Backed by b_ads_articles_fixed_bottom, one of the four keys that resetAds removes and
	 * disableAds sets to "0".
	 */
	public boolean ads_articles_show_bottom()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_fixed_bottom, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_articles_show_bottom();
	}
	
	public boolean ads_description_show()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_description_show, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_description_show();
	}
	
	public boolean ads_fullstory_show()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_fullstory_show, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_fullstory_show();
	}
	
	public boolean ads_show_top()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_top, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_show_top();
	}
	
	public boolean ads_show_top_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_top_fixed, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_show_top_fixed();
	}
	
	/**
	 * Backed by b_ads_show_bottom_fixed, which disableAds forces to "0" and resetAds removes so
	 * the Configuration default returns.
	 */
	public boolean ads_show_bottom()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_bottom_fixed, "");
			if(value.length() > 0)
				return value.equals("1");
		}
		
		return Configuration.ads_show_bottom();
	}
	
	
	public boolean ads_send_location()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_send_location, "");
			if(value.length() > 0)
				return value.equals("1");
		}

		return Configuration.ads_send_location();
	}
	
	/**
	 * The ad network ids below share one pattern: the server string wins when non-empty, otherwise
	 * Configuration supplies it.
	 */
	public String admarvel_siteid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_admarvel_siteid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.admarvel_siteid();
		return value;
	}

	public String ads_brand_keywords()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_ads_brand_keywords, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.ads_brand_keywords();
		return value;
	}
	
	public String rhythm_interstitial_siteid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_rhythm_interstitial_siteid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.rhythm_interstitial_siteid();
		return value;
	}
	

	public String admarvel_partnerid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_admarvel_partnerid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.admarvel_partnerid();
		return value;
	}
	
	public String nexage_siteid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_nexage_siteid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.nexage_siteid();
		return value;
	}

	public String xad_partnerid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_xad_partnerid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.xad_partnerid();
		return value;
	}
	
	public String admob_partnerid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_admob_partnerid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.admob_partnerid();
		return value;
	}

	public String admob_co_filter()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_admob_cofilter, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.admob_co_filter();
		return value;
	}

	public String greystripe_siteid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_greystripe_siteid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.greystripe_siteid();
		return value;
	}

	public String flurry_partnerid()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_flurry_partnerid, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.flurry_partnerid();
		return value;
	}

	public String flurry_partnerid_pro()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_flurry_partnerid_pro, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.flurry_partnerid_pro();
		return value;
	}
	
	/**
	 * Saved in the named file as plain text; getTopBookmark returns "" when it is unset.
	 */
	public void setTopBookmark(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TOPBOOKMARK, value);
			editor.commit();
		}
	}
	
	public String getTopBookmark()
	{
		String value = "";
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(TOPBOOKMARK, "");
		}
		
		return value;
	}

	/**
	 * Stored and returned the same way as the top bookmark, under TOPTAB.
	 */
	public void setTopTab(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TOPTAB, value);
			editor.commit();
		}
	}
	
	public String getTopTab()
	{
		String value = "";
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(TOPTAB, "");
		}
		
		return value;
	}
	
	/**
	 * Text size is kept as a string in the default preferences and parsed on read. The default is
	 * "14.0" when unset, or 14 directly when there is no context.
	 */
	public float getTextSize()
	{
		float textSize = 14;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			String textSizeAsString = mPrefs.getString(TEXTSIZE, "14.0");
			textSize = Utils.ParseFloat(textSizeAsString);
		}
		
		return textSize;
	}
		
	/**
	 * Both setTextSize overloads store a string, so getTextSize parses either one the same way.
	 */
	public void setTextSize(String textSize)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TEXTSIZE, textSize);
			editor.commit();
		}
	}

	/**
	 * Float.toString(16f) stores "16.0", matching the string form of the default.
	 */
	public void setTextSize(float textSize)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TEXTSIZE, Float.toString(textSize));
			editor.commit();
		}
	}
	
	public int getMarketChangeMode()
	{
		int changeMode = 0;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			changeMode  = mPrefs.getInt(CHANGEMODE, 0);
		}
		
		return changeMode;
	}
	
	/**
	 * Flips the mode: a stored 0 becomes 1, and any other value, including 1, becomes 0.
	 */
	public void setMarketChangeMode()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			int changeMode  = mPrefs.getInt(CHANGEMODE, 0);
			int val = (changeMode == 0 ? 1 : 0);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(CHANGEMODE, val);
			editor.commit();
		}
	}
	
	/**
	 * Starts from Configuration's max_items_per_feed property and replaces it with the user's
	 * stored string when present, then parses the result.
	 */
	public int getNumStories()
	{
		int numStories;
		String strNumStories = Configuration.getProperty(MAX_ITEMS);

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			strNumStories = mPrefs.getString(MAX_ITEMS, strNumStories);
		}

		numStories = Utils.ParseInteger(strNumStories);
		return numStories;
	}
	
	public void setNumStories(int numStories)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(MAX_ITEMS, Integer.toString(numStories));
			editor.commit();
		}
	}
	
	/**
	 * Compares the saved version with the running version. With nothing saved and no user stored,
	 * it treats the run as a fresh install, saves the current version and returns false. With
	 * nothing saved but a user present, "" differs from the version, so it returns true.
	 */
	public boolean isUpgrade()
	{
		String savedVersion = "";
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			savedVersion = mPrefs.getString(MPP_VERSION, "");
			if (savedVersion.length() == 0)
			{
				if (AppSettings.getInstance().getUser().length() == 0)
				{
					// fresh install
					savedVersion = Configuration.getMppVersion();
					// Saving here means a later call on a fresh install also returns false without
					// relying on the caller.
					updateSavedVersion();
				}
			}
		}

		String appVersion = Configuration.getMppVersion();
		if (!savedVersion.equals(appVersion))
			return true;
		
		return false;
	}

	/**
	 * Records the running version; after this, isUpgrade returns false until the version changes
	 * again.
	 */
	public void updateSavedVersion()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(MPP_VERSION, Configuration.getMppVersion());
			editor.commit();
		}
	}
	
	/**
	 * The duplicate-account flag defaults to false when unset or when there is no context.
	 */
	public boolean getAccountExists()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(DUPACCOUNT, false);
		}

		return false;
	}

	public void setAccountExists(boolean bExists)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(DUPACCOUNT, bExists);
			editor.commit();
		}
	}
	
	/**
	 * Push opt-in state lives in the default preferences; both flags default to false.
	 */
	public boolean getPushAlertsEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(PUSH_ALERTS_ENABLED, false);
		}

		return false;
	}

	public void setPushAlertsEnabled(boolean bEnabled)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(PUSH_ALERTS_ENABLED, bEnabled);
			editor.commit();
		}
	}

	public boolean getPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(PUSH_OPTIN_SHOWN, false);
		}

		return false;
	}

	public void setPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(PUSH_OPTIN_SHOWN, true);
			editor.commit();
		}
	}

	/**
	 * Removes both push keys, so both getters report false again and the opt-in can be shown anew.
	 */
	public void resetPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove(PUSH_OPTIN_SHOWN);
			editor.remove(PUSH_ALERTS_ENABLED);
			editor.commit();
		}
	}

	public boolean getTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(TC_ACCEPTED, false);
		}

		return false;
	}

	/**
	 * Sets the accepted flag to true, which getTermsConditionsAccepted reads back.
	 */
	public void setTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(TC_ACCEPTED, true);
			editor.commit();
		}
	}

	/**
	 * Writes false instead of removing the key; reads give the same result as an unset key.
	 */
	public void resetTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(TC_ACCEPTED, false);
			editor.commit();
		}
	}
	
	/**
	 * Unlike the acceptance flag, this one is a server behavior in the named file, with a
	 * Configuration default.
	 */
	public boolean getTermsConditionsAboutEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_tc_about_enabled, "");
			if(value.length() > 0)
				return value.equals("1");
		}
			
		return Configuration.termsConditionsAboutEnabled();
	}
	
	public String getTermsConditionsLink()
	{
		String value;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			value = settings.getString(b_tc_link, "");
			if(value.length() > 0)
				return value;
		}
		
		value = Configuration.getTermsConditionsLink();
		return value;
	}
	
	/**
	 * isUpgrade uses an empty result here to tell a fresh install from an existing one.
	 */
	public String getUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(USERNAME, "");
		}
		return "";
	}
	
	public void setUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(USERNAME, value);
			editor.commit();
		}
	}
	
	/**
	 * Returned and stored as plain strings in the default preferences, like the other credential
	 * accessors that follow.
	 */
	public String getPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(PASSWORD, "");
		}
		return "";
	}
	
	public void setPassword(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(PASSWORD, value);
			editor.commit();
		}
	}

	public String getAuthToken()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(AUTH_TOKEN, "");
		}
		return "";
	}
	
	public void setAuthToken(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_TOKEN, value);
			editor.commit();
		}
	}

	public String getAuthUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(AUTH_USERNAME, "");
		}
		return "";
	}
	
	public void setAuthUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_USERNAME, value);
			editor.commit();
		}
	}

	public String getAuthPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(AUTH_PASSWORD, "");
		}
		return "";
	}
	
	public void setAuthPassword(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_PASSWORD, value);
			editor.commit();
		}
	}

	/**
	 * The default is "0" when a context exists but nothing is stored, and "" when there is no
	 * context.
	 */
	public String getAuthWL()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(AUTH_WL, "0");
		}
		return "";
	}
	
	public void setAuthWL(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_WL, value);
			editor.commit();
		}
	}
	
	/**
	 * This and getTwitterPassword read keys in the default preferences and return "" when they are
	 * absent.
	 */
	public String getTwitterUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(TUSERNAME, "");
		}
		return "";
	}
	
	public String getTwitterPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(TPASSWORD, "");
		}
		return "";
	}
	
	public void setTwitterUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TUSERNAME, value);
			editor.commit();
		}
	}
	
	/**
	 * When Configuration enables the SDK, it asks a session class loaded by name whether the user
	 * is logged in, and returns "1" only on a Boolean true result. When the SDK is disabled, it
	 * returns the string saved by setFBSession. Any reflection failure is logged and yields "".
	 */
	public String getFBSession()
	{
		Context context = Configuration.getApplicationContext();
		if (Configuration.facebookSDKEnabled())
		{
			try
			{
				// look up the session store by reflection
				Object isLoggedIn = null;
				Class<?> sessionStore = Class.forName("com.handmark.facebook.SessionStore");
				if (sessionStore != null)
				{
					Method[] methods = sessionStore.getMethods();
					// The first public method named loggedIn is invoked statically with the
					// context; any later overload is ignored.
					for (Method m : methods)
					{
						if (m.getName().equals("loggedIn"))
						{
							isLoggedIn = m.invoke(null, context);
							break;
						}
					}
					if ((isLoggedIn != null) && (isLoggedIn instanceof Boolean))
					{
						Boolean bLoggedIn = (Boolean)isLoggedIn;
						if (bLoggedIn == true)
							return "1";
					}
				}
			}
			catch (Exception e)
			{
				Diagnostics.e(TAG, e);
			}
		}
		else if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(FBSESSION, "");
		}
		
		return "";
	}

	/**
	 * This stored value is read back only when the SDK flag is off; with it on, getFBSession
	 * ignores it.
	 */
	public void setFBSession(String value)	
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(FBSESSION, value);
			editor.commit();
		}
	}
	
	/**
	 * These accessors read and write their keys in the default preferences, returning "" when a
	 * key is absent.
	 */
	public String getDUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(DUSERNAME, "");
		}
		return "";
	}
	
	public String getDPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getString(DPASSWORD, "");
		}
		return "";
	}
	
	public void setDUser(String sessionId)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(DUSERNAME, sessionId);
			editor.commit();
		}
	}
	
	public void setDPassword(String sessionId)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(DPASSWORD, sessionId);
			editor.commit();
		}
	}
	
	/**
	 * Images download by default: true when unset and when there is no context.
	 */
	public boolean getDownloadImages()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(THUMBNAILS, true);
		}
		return true;
	}
	
	public void setDownloadImages(boolean downloadImages)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(THUMBNAILS, downloadImages);
			editor.commit();
		}
	}

	/**
	 * The configured edit_favorites_usage of "always" or "never" overrides the user's choice
	 * outright. Otherwise the stored flag decides, defaulting to false, and the result is true
	 * only when there is no context.
	 */
	public boolean getIsBrowseable()
	{
		if (Configuration.edit_favorites_usage().equals("always"))
			return true;
		
		if (Configuration.edit_favorites_usage().equals("never"))
			return false;
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(BROWSEABLE, false);
		}
		return true;
	}
	
	public void setIsBrowseable(boolean isBrowseable)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(BROWSEABLE, isBrowseable);
			editor.commit();
		}
	}

	/**
	 * Bumps the launch count and stamps the session start in one commit; getSessionDuration and
	 * showRateIt read these two values.
	 */
	public void incrementLaunchCount()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int appLaunchCount = settings.getInt(APP_LAUNCH_COUNT, 0); 
			appLaunchCount = appLaunchCount + 1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_LAUNCH_COUNT, appLaunchCount);
			editor.putLong(SESSION_START, System.currentTimeMillis());
			editor.commit();
		}
	}
	
	/**
	 * Elapsed milliseconds since the last incrementLaunchCount. If no start is stored, the default
	 * is now, so the result is 0.
	 */
	public int getSessionDuration()
	{
		int duration = 0;
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			long now = System.currentTimeMillis();
			long start = settings.getLong(SESSION_START, now); 
			duration = (int)(now - start);
		}
		
		return duration;
	}
	
	/**
	 * Clears only the count; the session start time is left as it was.
	 */
	public void resetLaunchCount()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_LAUNCH_COUNT, 0);
			editor.commit();
		}
	}
	
	/**
	 * Prompts once, on the launch where the count equals the configured number. With ratings_count
	 * 5, the fifth counted launch returns true and stores 6, so later calls return false until
	 * resetLaunchCount runs. A configured 0 never prompts.
	 */
	public boolean showRateIt()
	{
		boolean bShowRateIt = false;
		
		// only check if enabled
		if (Configuration.rateItSupported())
		{
			Context context = Configuration.getApplicationContext();
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int appLaunchCount = settings.getInt(APP_LAUNCH_COUNT, 0);
			
			// launch count at which to prompt
			int ratings_count = Configuration.getRatingsDefaultCount();
			
			// if equal and non-zero, show the dialog box
			if ((appLaunchCount == ratings_count) && (ratings_count != 0))
			{
				bShowRateIt = true;
			
				// bump the count so the dialog is not shown again
				appLaunchCount = appLaunchCount + 1;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(APP_LAUNCH_COUNT, appLaunchCount);
				editor.commit();
			}
		}
		
		return bShowRateIt;
	}
	
	public boolean getDiagnosticsEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(DIAGNOSTICS_ENABLED, false);
		}
		return false;
	}
	
	public void setDiagnosticsEnabled(boolean enabled)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(DIAGNOSTICS_ENABLED, enabled);
			editor.commit();
		}
	}
	
	/**
	 * The starting level is 1, or 6 in a debug build, and a stored level replaces either one.
	 */
	public int getDiagnosticsLoglevel()
	{
		int loglevel = 1;
	    if (Configuration.getDebugBuild())
        	loglevel = 6;
	    
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			loglevel = mPrefs.getInt(DIAGNOSTICS_LOGLEVEL, loglevel);
		}
		return loglevel;
	}

	
	public void setDiagnosticsLoglevel(int loglevel)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(DIAGNOSTICS_LOGLEVEL, loglevel);
			editor.commit();
		}
	}

	/**
	 * The environment number defaults to 0 when unset or when there is no context.
	 */
	public int getDiagnosticsEnvironment()
	{
		int loglevel = 0;	
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			loglevel = mPrefs.getInt(DIAGNOSTICS_ENVIRONMENT, loglevel);
		}
		return loglevel;
	}
	
	
	public void setDiagnosticsEnvironment(int env)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(DIAGNOSTICS_ENVIRONMENT, env);
			editor.commit();
		}
	}

	/**
	 * Returns the internal array itself, not a copy, so changes by a caller alter what
	 * handleBehaviorAttributes imports.
	 */
	public String [] getBehaviorsSupported()
	{
		return strBehaviors;
	}
	
	/**
	 * Uses the caller's context instead of Configuration's and does no null check; it returns ""
	 * for any behavior never stored.
	 */
	public String getBehavior(Context context, String behavior)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(behavior, "");
	}

	/**
	 * The theme is stored by enum name and rebuilt with valueOf, which needs an exact constant
	 * name; day is used when unset or when there is no context.
	 */
	public Themes getCurrentTheme()
	{
		Themes theme = Themes.day;

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			theme = Themes.valueOf(mPrefs.getString(THEME, Themes.day.toString()));
		}
		
 		return theme;
	}

	public void setTheme(Themes theme)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(THEME, theme.name());
			editor.commit();
		}
	}
	
	/**
	 * Font scale is an int in the default preferences, defaulting to 24.
	 */
	public int getFontScale()
	{
		int relativeScale = 24;

		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			relativeScale = mPrefs.getInt(FONT_SIZE, 24);
		}

		return relativeScale;
	}

	
	public void setFontScale(int relativeScale)
	{
		Diagnostics.i(TAG, "Setting font scale to = " + relativeScale);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(FONT_SIZE, relativeScale);
			editor.commit();
		}
	}
	
	/**
	 * Defaults to false, so temperatures are not treated as Celsius until the user turns this on.
	 */
	public boolean isCelcius()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(CELCIUS, false);
		}
		
		return false;
	}

	public void setCelcius(boolean celcius)
	{
		Diagnostics.i(TAG, "Setting celcius to = " + celcius);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(CELCIUS, celcius);
			editor.commit();
		}
	}
	
	/**
	 * Integer.parseInt accepts only whole numbers, so text such as "72.5" throws
	 * NumberFormatException here.
	 */
	public String fahrenheitToCelcius(String fahrenheit)
	{
		return fahrenheitToCelcius(Integer.parseInt(fahrenheit));
	}
	
	public String fahrenheitToCelcius(int fahrenheit)
	{
		// Integer math, multiplying before dividing, truncates toward zero. 72 gives 200 / 9 = 22,
		// and 0 gives −160 / 9 = −17.
		return String.valueOf(((fahrenheit - 32) * 5 / 9));	
	}
	
	/**
	 * The first-entry flags default to true when unset, but to false when there is no context;
	 * each setter logs the new value before storing it.
	 */
	public boolean isFirstEntryMovies()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(FIRST_ENTRY_MOVIES, true);
		}
		
		return false;
	}
	
	public void setFirstEntryMovies(boolean firstentry)
	{
		Diagnostics.i(TAG, "Setting first_entry_movies to = " + firstentry);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(FIRST_ENTRY_MOVIES, firstentry);
			editor.commit();
		}
	}
	
	public boolean isFirstEntryWeather()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(FIRST_ENTRY_WEATHER, true);
		}
		
		return false;
	}
	
	public void setFirstEntryWeather(boolean firstentry)
	{
		Diagnostics.i(TAG, "Setting first_entry_weather to = " + firstentry);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(FIRST_ENTRY_WEATHER, firstentry);
			editor.commit();
		}
	}
	
	public boolean isFirstEntryHoroscopes()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(FIRST_ENTRY_HOROSCOPES, true);
		}
		
		return false;
	}
	
	public void setFirstEntryHoroscopes(boolean firstentry)
	{
		Diagnostics.i(TAG, "Setting first_entry_horoscopes to = " + firstentry);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(FIRST_ENTRY_HOROSCOPES, firstentry);
			editor.commit();
		}
	}
	
	/**
	 * The saved horoscope feed index defaults to 0.
	 */
	public int getHoroscopesFeedNdx()
	{		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getInt(HOROSCOPES_FEEDNDX, 0);
		}
		
		return 0;
	}
	
	public void setHoroscopesFeedNdx(int ndx)
	{
		Diagnostics.i(TAG, "Setting horoscopes_feedndx to = " + ndx);
		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(HOROSCOPES_FEEDNDX, ndx);
			editor.commit();
		}
	}

	/**
	 * −1 is returned when no month has been saved, or when there is no context; the day works the
	 * same way.
	 */
	public int getHoroscopesSelMonth()
	{		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getInt(HOROSCOPES_SELMONTH, -1);
		}
		
		return -1;
	}
	
	public void setHoroscopesSelMonth(int month)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(HOROSCOPES_SELMONTH, month);
			editor.commit();
		}
	}

	public int getHoroscopesSelDay()
	{		
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getInt(HOROSCOPES_SELDAY, -1);
		}
		
		return -1;
	}
	
	public void setHoroscopesSelDay(int day)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(HOROSCOPES_SELDAY, day);
			editor.commit();
		}
	}

	/**
	 * Removes the four ad keys that disableAds writes, so their getters fall back to Configuration
	 * again.
	 */
	public void resetAds()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(AppSettings.b_ads_details_provider);
			editor.remove(AppSettings.b_ads_interstitial_enabled);
			editor.remove(AppSettings.b_ads_show_bottom_fixed);
			editor.remove(AppSettings.b_ads_articles_fixed_bottom);
			editor.commit();
		}
	}

	/**
	 * Writes explicit off values for the same four keys. The boolean getters read "0" as false,
	 * and the details provider becomes the text "none".
	 */
	public void disableAds()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(AppSettings.b_ads_details_provider, "none");
			editor.putString(AppSettings.b_ads_interstitial_enabled, "0");
			editor.putString(AppSettings.b_ads_show_bottom_fixed, "0");
			editor.putString(AppSettings.b_ads_articles_fixed_bottom, "0");
			editor.commit();
		}
	}

	/**
	 * The premium flag is kept in the default preferences, separate from the server behaviors, so
	 * it survives a later attribute import.
	 */
	public boolean isPremiumProduct() {
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			return mPrefs.getBoolean(PREM_PRODUCT, false);
		}
		return false;
	}

	public void setPremiumProduct(boolean value) {
		Context context = Configuration.getApplicationContext();
		if (context != null)
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(PREM_PRODUCT, value);
			editor.commit();
		}
	}

	/**
	 * The constant names are the persisted values. Renaming one makes valueOf in getCurrentTheme
	 * throw IllegalArgumentException for users who saved the old name.
	 */
	public enum Themes {
		day,
		night
	}

}
