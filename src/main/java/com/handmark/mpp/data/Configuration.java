/*
 * Holds the app's settings as static state. Two XML resources are read into a shared string map of
 * properties, and a third XML resource (or a comma list of regions) becomes the edition list. Some
 * values are also kept in the "app_settings" preferences file, and telephony, package and display
 * data are looked up and cached as needed. getInstance sets things up in order: store the context,
 * load the properties, build the editions, then apply any saved edition and region on top. Almost
 * every typed accessor goes through getProperty, which tries a key ending in the current
 * distribution first and falls back to the plain key. Flags are mostly the string "1", and numbers
 * are parsed with Utils.ParseInteger.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Installation;
import com.handmark.mpp.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Configuration 
{
	// preferences
	private static final String PREFS_NAME = "app_settings";
	
	private final static String TAG = "Configuration";
	
	/**
	 * These "mpp-" names are keys in the property map. EDITION and REGION are also preference
	 * keys, so a saved choice replaces the XML value at startup.
	 */
	private final static String EDITION = "mpp-edition";
	private final static String REGION = "mpp-region";
	private final static String PARENT = "mpp-parent";
	private final static String SUFFIX = "mpp-suffix";
	private final static String CAT = "mpp-cat";
	private final static String ADDFEEDS = "mpp-addfeeds";
	private final static String VERSION = "mpp-version";
	
	/**
	 * Each key below is passed to getProperty, so any of them can be overridden per distribution
	 * by a property named key + "." + distribution, e.g. "store_url.free".
	 */
	private final static String edit_favorites_usage = "edit_favorites_usage";
	private final static String sdlocation = "sdlocation";
	private final static String undated = "undated";
	private final static String noimage = "noimage";
	private final static String noimagelinks = "noimagelinks";
	private final static String nothumb = "nothumb";	
	private final static String use_thumb_as_image = "use_thumb_as_image";
	private final static String use_image_as_thumb = "use_image_as_thumb";
	private final static String link_open_with = "link_open_with";
	private final static String help_url = "help_url";
	private final static String help_faq_url = "help_faq_url";
	private final static String refid = "refid";
	private final static String carrier = "carrier";
	private final static String carriers_supported = "carriers_supported";
	private final static String carrier_detect = "carrier_detect";
	private final static String upgrade_flag = "upgrade_flag";
	private final static String userGeneratedContent_brandEnabled = "userGeneratedContent.brandEnabled";
	private final static String userGeneratedContent_email = "userGeneratedContent.email";
	private final static String termsConditions_link = "termsConditions.link";
	private final static String termsConditions_launchPromptEnabled = "termsConditions.launchPromptEnabled";
	private final static String termsConditions_aboutEnabled = "termsConditions.aboutEnabled";
	private final static String contentLiscense_link = "contentLiscense.link";
	private final static String platform_version = "platform-version";
	private final static String default_ad_method = "default_ad_method";
	private final static String ads_itemview_provider = "ads_itemview_provider";
	private final static String ads_details_provider = "ads_details_provider";
	private final static String admarvel_siteid= "admarvel_siteid";
	private final static String rhythm_interstitial_siteid= "rhythm_interstitial_siteid";
	private final static String admarvel_partnerid= "admarvel_partnerid";
	private final static String xad_partnerid= "xad_partnerid";
	private final static String xad_baseurl= "xad_baseurl";
	private final static String admob_co_filter = "admob_co_filter";
	private final static String admob_partnerid= "admob_partnerid";
	private final static String nexage_siteid = "nexage_siteid";
	private final static String greystripe_siteid = "greystripe_siteid";
	private final static String promptToRate_launchCount = "promptToRate.launchCount";
	private final static String promptToRate_brandEnabled = "promptToRate.brandEnabled";
	private final static String promptToRate_distEnabled = "promptToRate.distEnabled";
	private final static String promptToRate_upgradeResetsCounter = "promptToRate.upgradeResetsCounter";
	private final static String last_upgrade_nag = "last_upgrade_nag";
	private final static String distribution = "distribution";
	private final static String upgrade_clear_cache = "upgrade_clear_cache";
	private final static String upgrade_reset_user = "upgrade_reset_user";
	private final static String upgrade_xml_url = "upgrade_xml_url";
	private final static String flurry_partnerid = "flurry_partnerid";
	private final static String flurry_partnerid_pro = "flurry_partnerid_pro";
	private final static String page_indicator_padding = "page-indicator-padding";
	private final static String tapjoy_appid = "tapjoy_appid";
	private final static String tapjoy_secret = "tapjoy_secret";
	private final static String shareAll_enabled = "shareAll.enabled";
	private final static String short_url_host = "short_url_host";
	private final static String cache_monitor_limit = "cache_monitor_limit";
	
	private final static String svn_revision= "svn-revision";
	private final static String initialcall_send_noitems = "initialcall-send-noitems";
	private final static String ads_interstitial_enabled = "ads_interstitial_enabled";
	private final static String ads_interstitial_session_initial = "ads_interstitial_session_initial";
	private final static String ads_interstitial_session_every = "ads_interstitial_session_every";
	private final static String ads_interstitial_session_max = "ads_interstitial_session_max";
	private final static String ads_interstitial_limit = "ads_interstitial_limit";
	private final static String ads_interstitial_type = "ads_interstitial_type";
	
	private final static String ads_articles_show  = "ads_articles_show";
	private final static String ads_articles_show_top  = "ads_articles_show_top";
	private final static String ads_articles_show_bottom  = "ads_articles_show_bottom";
	private final static String ads_description_show  = "ads_description_show";
	private final static String ads_fullstory_show  = "ads_fullstory_show";
	private final static String ads_show_top  = "ads_show_top";
	private final static String ads_show_top_fixed = "ads_show_top_fixed";
	private final static String ads_show_bottom  = "ads_show_bottom";
	private final static String ads_show_close_button_detail  = "ads_show_close_button_detail";
	private final static String ads_show_close_button_list  = "ads_show_close_button_list";
	private final static String ads_send_location  = "ads_send_location";
	private final static String ads_articles_show_every  = "ads_articles_show_every";
	private final static String ads_articles_show_offset  = "ads_articles_show_offset";
	private final static String ads_articles_show_max = "ads_articles_show_max";
	private final static String ads_expiration_interval = "ads_expiration_interval";
	private final static String ads_brand_keywords = "ads_brand_keywords";
	
	private final static String store_url = "store_url";
	private final static String splash_screen_wait = "splash_screen_wait";
	private final static String thumb_image_size = "thumb_image_size";
	private final static String watch_live_packagename = "watch-live-packagename";
	private final static String navigator_layout = "navigator_layout";
	private final static String news_items_layout = "news_items_layout";
	private final static String story_detail_layout = "story_detail_layout";
	
	private final static String browse_singleFeedFlag = "browse.singleFeedFlag";
	
	private final static String max_items_per_folder = "max-items-per-folder";
	private final static String show_timestamp_headlines = "show_timestamp_headlines";
	
	private final static String ENVIRONMENT = "mpp-environment";
	private final static String maxsize = "mpp-maxsize";
	private final static String dupitems_enabled = "dupItemEnabled";
	private final static String google_analytics_name = "google_analytics_name";
	private final static String google_analytics_ua = "google_analytics_ua";
	
	//user registration
	private static final String userRegistration_enabled = "userRegistration.enabled";
	private static final String userRegistration_enabledInSettings = "userRegistration.enabledInSettings";
	private static final String userRegistration_enableTrials = "userRegistration.enableTrials";
	private static final String userRegistration_enableLostPassword = "userRegistration.enableLostPassword";
	private static final String userRegistration_lostPasswordURL = "userRegistration.lostPasswordURL";
	private static final String userRegistration_subscribeURL = "userRegistration.subscribeURL";
	private static final String userRegistration_enableItemSubscribeControlTop = "userRegistration.enableItemSubscribeControlTop";
	private static final String userRegistration_enableItemSubscribeControlBottom = "userRegistration.enableItemSubscribeControlBottom";
	
	//facebook
	private static final String facebook_app_id = "facebook_app_id";
	private static final String user_agent = "user_agent";
	
	//push
	private final static String push_senderid = "push.senderid";
	private final static String push_enabled = "push.enabled";
	private final static String push_promptEnabled = "push.promptEnabled";
	private final static String push_multiFeed = "push.multiFeed";
	
	//sharing options
	private final static String NO_LINKS = "NO_LINKS"; 
	private final static String NO_ARTICLE_DATE_GROUPS = "NO_ARTICLE_DATE_GROUPS";
	private final static String NO_SEND = "NO_SEND";
	private final static String NO_FACEBOOK = "NO_FACEBOOK";
	private final static String NO_EXTERNAL_BROWSER = "NO_EXTERNAL_BROWSER";
	private final static String NO_FULLSTORY_BRANDED_CONTENT = "NO_FULLSTORY_BRANDED_CONTENT";
	private final static String NO_FULLSTORY_BUTTON = "NO_FULLSTORY_BUTTON";
	private final static String NO_TWITTER = "NO_TWITTER";
	private final static String NO_DELICIOUS = "NO_DELICIOUS";
	private final static String NO_MESSAGING = "NO_MESSAGING";

	private final static String regions = "regions";
	/**
	 * Filled by InitializeEditions and null until then; supportsEditions,
	 * getEditionSelectionCount, getEditionSelection and getCurrentEdition all dereference it, so
	 * setup must have run first.
	 */
	private static ArrayList<Edition> config_editions = null;
	/**
	 * Set when the edition list was built from the regions property; supportsEditions then reports
	 * false regardless of list size.
	 */
	private static boolean bContainsRegions = false;
	private final static String dataSettings_enabled = "dataSettings.enabled";
	private final static String horoscopesSettings_enabled = "horoscopesSettings.enabled";
	private final static String newsSettings_enabled = "newsSettings.enabled";
	private final static String footballSettings_enabled = "footballSettings.enabled";
	
	private final static String debug = "debug";
	private final static String property = "property";
	private final static String pex_server = "pex_server";
	
	/* cached property list from xml */
	private static HashMap<String, String> config_properties = null;
	
	/**
	 * Telephony-derived values are cached on first successful lookup and never refreshed while the
	 * process lives.
	 */
	private static String mDeviceId = null;
	private static String mPhoneNumber = null;
	private static String mOperatorName = null;
	/**
	 * The application context backs every preference, resource and system-service call; the
	 * activity context is only stored and handed back.
	 */
	private static Context mAppContext = null;
	private static Context mActivityContext = null;
	
	public static boolean AirplaneMode = false;
	/**
	 * Acts as the "already initialized" marker for getInstance; the instance itself carries no
	 * fields.
	 */
	private static Configuration _SingleInstance = null;
	
	private static String mOEMInfo = null;
	private static Typeface mHelveticaNeueCondensedBold = null;
	
	/**
	 * Loads the typeface from the app assets on first use and reuses it; the application context
	 * must already be set or the asset lookup fails.
	 */
	public static Typeface getHelveticaCondensedFont()
	{
		if (mHelveticaNeueCondensedBold == null)
		{
			Context context = getApplicationContext();
			mHelveticaNeueCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/LTe50874.ttf"); 
		}
		return mHelveticaNeueCondensedBold;
	}
	
	/**
	 * Initialization reruns whenever the instance or the application context is missing.
	 */
	public static Configuration getInstance(Context ctx)
	{
		if(_SingleInstance == null || mAppContext == null)
		{
			// The instance is assigned before setApplicationContext is called so that method sees
			// it non-null and does not re-enter getInstance.
			_SingleInstance = new Configuration();
			
			// Setup application context
			setApplicationContext(ctx);
			
			// Initialize properties
			InitializeProperties();
			
			// Initialize editions
			InitializeEditions();
			
			// Set edition from preferences
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			// An empty saved value leaves whatever the XML resources supplied; only a non-empty
			// saved edition or region replaces it.
			String token = settings.getString(EDITION, "");
			if(token.length() > 0)
			{
				SetProperty(EDITION, token);
			}
			
			token = settings.getString(REGION, "");
			if(token.length() > 0)
			{
				SetProperty(REGION, token);
			}
		}
		return _SingleInstance;
	}
	
	/**
	 * Compares current display pixel sizes; a square display gives false here and in isLandscape.
	 */
	public static boolean isPortrait() {
			
	    Context context = Configuration.getApplicationContext();
	    
	 WindowManager wMgr = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);  
	 DisplayMetrics dm = new DisplayMetrics();  
	    wMgr.getDefaultDisplay().getMetrics(dm);  
	    if (dm.heightPixels >  dm.widthPixels)	    	
	    	return true;
	    else
	    	return false;
	}
	
	public static boolean isLandscape() {
		
	    Context context = Configuration.getApplicationContext();
	    
	 WindowManager wMgr = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);  
	 DisplayMetrics dm = new DisplayMetrics();  
	    wMgr.getDefaultDisplay().getMetrics(dm);  
	    if (dm.widthPixels  > dm.heightPixels )
	    	return true;
	    else
	    	return false;
	}
	
	/**
	 * Tests the size bits of screenLayout for exactly the large bucket, so an xlarge screen
	 * returns false here; isTabletLayout combines both checks.
	 */
	public static boolean isLargeLayout() {
	    Context context = Configuration.getApplicationContext();
	    
	    android.content.res.Configuration config =
	    	      context.getResources().getConfiguration();
	    	    
		 if ((config.screenLayout &
			        android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
			        == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE)
		 return true;
		 else 
			 return false;
	}
	
	
	public static boolean isXLargeLayout() {
		    Context context = Configuration.getApplicationContext();
		    
		    android.content.res.Configuration config =
		    	      context.getResources().getConfiguration();
		    	    
			 if ((config.screenLayout &
				        android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
				        ==
				    android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE)
				 return true;
			 else 
				 return false;
	}
	
	public static boolean isTabletLayout() {
		if (isLargeLayout() || isXLargeLayout())
			return true;
		else
			return false;
	}
	
	/**
	 * When called before any instance exists, this stores the context and then runs full setup
	 * through getInstance, which calls back here once more; the second pass finds the instance set
	 * and stops.
	 */
	public static void setApplicationContext(Context ctx)
	{
		Log.d(TAG, "Setting Application Context " + ctx);
		mAppContext = ctx;
		if(_SingleInstance == null)
		{
			getInstance(ctx);
		}
	}
	
	/**
	 * Returns null, after logging an error, when no context has been set; callers such as the
	 * layout and font helpers dereference the result directly.
	 */
	public static Context getApplicationContext()
	{
		if(mAppContext == null)
		{
			Log.e(TAG, "getApplicationContext() == null");
		}
		return mAppContext;
	}
	
	
	public static void setActivityContext(Context ctx)
	{
		Log.d(TAG, "Setting Activity Context " + ctx);
		mActivityContext = ctx;
	}
	
	public static Context getActivityContext()
	{
		if(mActivityContext == null)
		{
			Log.e(TAG, "getActivityContext() == null");
		}
		return mActivityContext;
	}
	
	
	
	public static String sdlocation()
	{
		return getProperty(sdlocation);
	}
	public static String edit_favorites_usage() {
		return getProperty(edit_favorites_usage);
	}
	public static String getMppVersion() {
		return getProperty(VERSION);
	}
	
	/**
	 * Boolean getters like this return true only for the exact string "1"; a missing key reads as
	 * "" and gives false.
	 */
	public static boolean upgrade_clear_cache() {
		return getProperty(upgrade_clear_cache).equals("1");
	}
	public static boolean upgrade_reset_user() {
		return getProperty(upgrade_reset_user).equals("1");
	}

	public static boolean undated() {
		return getProperty(undated).equals("1");
	}
		
	public static boolean noimage() {
		return getProperty(noimage).equals("1");
	}

	public static boolean noimagelinks() {
		return getProperty(noimagelinks).equals("1");
	}
	
	public static boolean nothumb() {
		return getProperty(nothumb).equals("1");
	}

	public static boolean use_thumb_as_image() {
		return getProperty(use_thumb_as_image).equals("1");
	}
	
	public static boolean use_image_as_thumb() {
		return getProperty(use_image_as_thumb).equals("1");
	}

	// 0 = modal, 1 = browser, 2 = frame
	public static int link_open_with() {
		
		int val = 0;
		
		String value = getProperty(link_open_with);
		
		if (value.equals("modal")) {
			val = 0;
		} else if (value.equals("browser")) {
			val = 1;
		} else if (value.equals("frame")) {
			val = 2;
		}
		
		return val;
		
	}
	
	public static String help_url() {
		
    	// A language-specific key takes precedence when non-empty: with a default locale language
    	// of "fr" the lookup is "help_url_fr", falling back to the plain help_url value.
    	String url = getProperty(help_url);
    	Locale locale = Locale.getDefault();
    	String help_url_locale = getProperty(help_url + "_" + locale.getLanguage().toLowerCase());
    	if(help_url_locale.length() > 0)
    		url = help_url_locale;
		return url;
	}

	public static String help_faq_url() {
	
		return getProperty(help_faq_url);
	}
	
	public static String refid() {
		
		return getProperty(refid);
	}

	public static String carrier() {
		
		return getProperty(carrier);
	}
	
	public static String carriers_supported() {
		return getProperty(carriers_supported);
	}
	
	public static boolean carrier_detect() {
		
		return getProperty(carrier_detect).equals("1");
	}

	/**
	 * The preference is written only when a context exists, but the in-memory property is always
	 * updated; the upgrade checks read whichever source matches that same context test.
	 */
	public static void setUpgradeFlag(String flag){
		if(mAppContext != null )
		{	
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(upgrade_flag, flag);
			editor.commit();
		}
		SetProperty(upgrade_flag, flag);	
	}
	
	public static void clear_upgrade_flag(){
		setUpgradeFlag("");	
	}
	
	/**
	 * Returns true at most once per day as judged by Utils.isToday, recording the current time on
	 * each true result. Every call that returns true therefore uses up that day's prompt; a stored
	 * time of 0 means never shown.
	 */
	public static boolean showUpgradeNag(){
		boolean val = false;
		if(mAppContext != null )
		{	
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			
			long ts = settings.getLong(last_upgrade_nag, 0);
			
			Date dt = new Date(ts);
			if(ts==0 || !Utils.isToday(dt)){
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong(last_upgrade_nag, new Date().getTime());
				editor.commit();
				val = true;
			}
		}
		
		return val;	
	}
	
	/**
	 * True only when the upgrades file URL property is empty and a flag marks an upgrade. The
	 * optional check runs first and may record the daily prompt; the required check runs only when
	 * optional is false.
	 */
	public static boolean upgrade_exists(){
		boolean val = false;
		String url =  Configuration.getUpgradesFileUrl();
		
		if(url.length() == 0 && (isOptionalUpgrade()|| isRequiredUpgrade()))
				val = true;
		
		return val;
	}
	
	/**
	 * An OPTIONAL flag counts only when showUpgradeNag also returns true. A second call on the
	 * same day therefore returns false even though the flag is unchanged.
	 */
	public static boolean isOptionalUpgrade(){
		boolean val = false;
		
		if(mAppContext != null ){	
			
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			String upg_req = settings.getString(upgrade_flag, "");
		
			if(upg_req.equals("OPTIONAL") && showUpgradeNag())
				val = true;
		}
		else
		{
			val = getProperty(upgrade_flag).equals("OPTIONAL");		
		}		
		
		return val;
	}
	/**
	 * REQUIRED has no daily limit, so it stays true on every call until the flag is cleared.
	 */
	public static boolean isRequiredUpgrade(){
		boolean val = false;
		if(mAppContext != null ){
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			String upg_req = settings.getString(upgrade_flag, "");		
			
			if(upg_req.equals("REQUIRED"))
				val = true;
		}
		else
		{
			val = getProperty(upgrade_flag).equals("REQUIRED");
		}
		return val;
	}

	
	
	
	public static boolean userGeneratedContentEnabled() {
		return getProperty(userGeneratedContent_brandEnabled).equals("1") ;
	}
	
	public static String userGeneratedContentEmail() {
		return getProperty(userGeneratedContent_email);
	}
	
	public static boolean termsConditionsLaunchEnabled() {
		return getProperty(termsConditions_launchPromptEnabled).equals("1");
	}
	
	public static boolean termsConditionsAboutEnabled() {
		return getProperty(termsConditions_aboutEnabled).equals("1");
	}
	
	
	public static String getTermsConditionsLink() {
		String terms_url =".";
		
		// The language override here uses a "." separator, e.g. "termsConditions.link.de", unlike
		// the underscore used for the help URL.
		terms_url = getProperty(termsConditions_link);
		Locale locale = Locale.getDefault();
		String url_locale = getProperty(termsConditions_link + "." + locale.getLanguage().toLowerCase());
    	if(url_locale.length() > 0)
    		terms_url = url_locale;		
		return terms_url;
	}
	
	public static String getContentLiscenseLink(){
		return getProperty(contentLiscense_link);
	}
	
	public static String getPlatformVersion() {
		return getProperty(platform_version);
	}

	public static String default_ad_method(){
		return getProperty(default_ad_method);
	}
	
	public static String ads_itemview_provider(){
		return getProperty(ads_itemview_provider);
	}
	
	public static String ads_details_provider(){
		return getProperty(ads_details_provider);
	}
	
	public static String admarvel_siteid(){
		return getProperty(admarvel_siteid);
	}
	
	public static String rhythm_interstitial_siteid() {
		return getProperty(rhythm_interstitial_siteid);
	}
	
	public static String admarvel_partnerid(){
		return getProperty(admarvel_partnerid);
	}
	
	public static String xad_partnerid() { return getProperty(xad_partnerid);}
	
	public static String xad_baseurl() { return getProperty(xad_baseurl);}
	
	public static String admob_co_filter(){
		return getProperty(admob_co_filter);
	}
	public static String admob_partnerid(){
		return getProperty(admob_partnerid);
	}
	
	public static String nexage_siteid(){
		return getProperty(nexage_siteid);
	}
	
	public static String greystripe_siteid(){
		return getProperty(greystripe_siteid);
	}
	
	public static String flurry_partnerid(){
		return getProperty(flurry_partnerid);
	}
	
	public static String flurry_partnerid_pro(){
		return getProperty(flurry_partnerid_pro);
	}

	public static String getMaxSize()
	{
		return getProperty(maxsize);
	}
	
	public static int getRatingsDefaultCount() {
		
		// A missing or non-numeric launch count goes through Utils.ParseInteger like every other
		// numeric setting.
		return Utils.ParseInteger( getProperty(promptToRate_launchCount));
		
	}
	
	/**
	 * Requires the brand flag to be "1". An empty distribution list then means every distribution
	 * is supported. Otherwise the current distribution must exactly equal one comma-separated
	 * entry: "a,b" with distribution "b" matches, but "a, b" would not, since entries are not
	 * trimmed.
	 */
	public static boolean rateItSupported() 
	{
			boolean bSupported = false;
			if (getProperty(promptToRate_brandEnabled).equals("1")) 
			{
				String enabledDist = getProperty(promptToRate_distEnabled);
				
				if (enabledDist.length() > 0) {
				
					String distributions[]= enabledDist.split(",");
					
					
					String curDist = getProperty(distribution);
					
					for (String dist:distributions)
					{												
						if(dist.equals(curDist))
							bSupported = true;
							
					}			
					
				} else {
						bSupported = true; // no distribution, then supported by all
				}
			}
			
			return bSupported;
}
	
	public static boolean upgradeResetPromptToRate() {
			
			return getProperty(promptToRate_upgradeResetsCounter).equals("1");
	}
		
	public static boolean dupItemsEnabled() {
		return getProperty(dupitems_enabled).equals("1");
	}

	public static String getEnvironment()
	{
		return getProperty(ENVIRONMENT);
	}
	
	public static String getDistribution() {
		return getProperty(distribution);
	}
	
	public static boolean isNook() {
		
		boolean isNook = false;
		if (getDistribution().equals("nook") || getDistribution().equals("nooktrial"))
			isNook = true;
		
		return isNook;
	}
	
	public static String getParentCatalog()
	{
		// Builds a name by plain concatenation, e.g. PARENT "p-", region "us" and suffix ".xml"
		// give "p-us.xml"; any missing part contributes "".
		return getProperty(PARENT) + getRegion() + getProperty(SUFFIX);
	}
	
	public static String getCatalog()
	{
		return getProperty(CAT) + getRegion() + getProperty(SUFFIX);
	}

	public static String getRegion()
	{
		return getProperty(REGION);
	}
	
	/**
	 * When no edition is stored and there is at most one configured edition (or regions are in
	 * use), the edition comes from the default locale, e.g. "en-US", and is saved. When several
	 * editions exist it stays "" so a selection must be made.
	 */
	public static String getEdition()
	{
		String edition = getProperty(EDITION);
		if(edition.length() == 0)
		{
			if(!supportsEditions())
			{
				Locale locale = Locale.getDefault();
				edition = locale.getLanguage().toLowerCase() + "-" + locale.getCountry().toUpperCase(); 
				// setEdition needs the application context, so this branch can only run after the
				// context is set.
				setEdition(edition);
			}
		}
		return edition;
	}

	public static String getLanguage()
	{
		// Takes the part before the first dash, so "en-US" gives "en"; an edition with no dash,
		// such as a region code, is returned whole.
		String language = getEdition();
		int idx = language.indexOf('-');
		if(idx != -1)
		{
			language = language.substring(0,idx);
		}
		
		return language;
	}
	
	public static void clearEdition()
	{
		Diagnostics.d(TAG, "clearEdition");
		setEdition("");
	}
	
	/**
	 * Writes both the preference and the in-memory property so the choice survives restarts and is
	 * visible to getProperty at once; clearEdition uses this with "".
	 */
	public static void setEdition(String edition)
	{
		Diagnostics.d(TAG, "setEdition - " + edition);
		SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(EDITION, edition);
		editor.commit();
		SetProperty(EDITION, edition);
	}
	
	public static boolean isEditionSet()
	{
		String edition = getProperty(EDITION);
		return (edition.length() == 0) ? false : true;
	}
	
	public static boolean supportsEditions()
	{
		// With regions in use this is false even if several region editions exist; otherwise more
		// than one parsed edition is required.
		return bContainsRegions ? false : config_editions.size() > 1;
	}
	
	public static int getEditionSelectionCount()
	{
		return config_editions.size();
	}
	
	public static Edition getEditionSelection(int position)
	{
		return config_editions.get(position);
	}

	/**
	 * Linear search on the locale string; returns null when nothing matches, including when the
	 * edition is still "".
	 */
	public static Edition getCurrentEdition()
	{
		Edition found = null;
		String locale = getEdition();
				
		int count = config_editions.size();
		for(int i = 0; i < count; i++)
		{
			Edition ed = config_editions.get(i);
			if(ed.locale.equals(locale))
			{
				found = ed;
				break;
			}
		}
		return found;
	}
	
	public static String getShortUrlHost() {
		
		return getProperty(short_url_host);
	}
	
	
	public static boolean categoryImagesEnabled()
	{
		// These getters compare against "true", not "1", so a value of "1" reads as false here.
		return getProperty("mpp-categoryimages").equals("true") ? true : false;
	}
	
	public static boolean supportInlineImages()
	{
		return getProperty("mpp-img-inline").equals("true") ? true : false;
	}
	
	public static boolean supportWebView()
	{
		return getProperty("mpp-support-webview").equals("true") ? true : false;
	}

	
	public static boolean getBrowseSingleFeedFlag()
	{
		return getProperty(browse_singleFeedFlag).equals("1") ? true : false;
	}
	
	
	public static boolean accountRecreate()
	{
		return getProperty("mpp-accountrecreate").equals("true") ? true : false;
	}

	
	public static boolean ads_interstitial_enabled() {
		
		return getProperty(ads_interstitial_enabled).equals("1");
	}
	
	public static int ads_interstitial_session_initial() {
		return Utils.ParseInteger(getProperty(ads_interstitial_session_initial));
	}

	public static int ads_interstitial_session_every() {
		return Utils.ParseInteger(getProperty(ads_interstitial_session_every));
	}

	public static int ads_interstitial_session_max() {
		return Utils.ParseInteger(getProperty(ads_interstitial_session_max));
	}

	public static int ads_interstitial_limit() {
		return Utils.ParseInteger(getProperty(ads_interstitial_limit));
	}
		
	public static String ads_interstitial_type() {
		return getProperty(ads_interstitial_type);
	}
	
	public static boolean ads_articles_show() {
		
		return getProperty(ads_articles_show).equals("1");
	}
	
	public static boolean ads_articles_show_top() {
		
		return getProperty(ads_articles_show_top).equals("1");
	}
	
	public static boolean ads_articles_show_bottom() {
		
		return getProperty(ads_articles_show_bottom).equals("1");
	}
	
	public static boolean ads_description_show() {
		
		return getProperty(ads_description_show).equals("1");
	}
	
	public static boolean ads_fullstory_show() {
		
		return getProperty(ads_fullstory_show).equals("1");
	}
	
	public static boolean ads_show_top() {
		
		return getProperty(ads_show_top).equals("1");
	}	

	public static boolean ads_show_top_fixed() {
		
		return getProperty(ads_show_top_fixed).equals("1");
	}	
	
	public static boolean ads_show_bottom() {
		
		return getProperty(ads_show_bottom).equals("1");
	}
	
	public static boolean ads_show_close_button_detail() {
		
		return getProperty(ads_show_close_button_detail).equals("1");
	}
	
	public static boolean ads_show_close_button_list() {
		
		return getProperty(ads_show_close_button_list).equals("1");
	}
	
	public static int ads_articles_show_every() {
		return Utils.ParseInteger(getProperty(ads_articles_show_every));
	}

	public static int ads_articles_show_offset() {
		return Utils.ParseInteger(getProperty(ads_articles_show_offset));
	}
	
	public static int ads_articles_show_max() {
		return Utils.ParseInteger(getProperty(ads_articles_show_max));
	}
	
	public static int ads_expiration_interval(){
		return Utils.ParseInteger(getProperty(ads_expiration_interval));
	}
	
	public static boolean ads_send_location(){
		return getProperty(ads_send_location).equals("1");
	}
		
	public static String ads_brand_keywords(){
		return getProperty(ads_brand_keywords);
	}
	
	public static String storeUrl() {
		return getProperty(store_url);
	}
	
	public static int splash_screen_wait() {
		return Utils.ParseInteger(getProperty(splash_screen_wait));
	}
	
	public static int thumb_image_size()
	{
		return Utils.ParseInteger(getProperty(thumb_image_size));
	}
	
	public static int cache_monitor_limit()
	{
		return Utils.ParseInteger(getProperty(cache_monitor_limit));
	}

	public static boolean initialcall_send_noitems()
	{
		return getProperty(initialcall_send_noitems).equals("1") ? true: false;
	}
	
	public static String watch_live_packagename() {
		return getProperty(watch_live_packagename);
	}
	
	public static int page_indicator_padding() {
		return Utils.ParseInteger(getProperty(page_indicator_padding));
	}
	
	public static int navigator_layout(){
		String value = getProperty(navigator_layout);
		
		// A saved preference with the same key overrides the XML value. An empty result then
		// defaults to layout 4, while the two layout getters below have no such default and pass
		// "" straight to ParseInteger.
		if(mAppContext != null)
		{
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			value = settings.getString(navigator_layout, value);
		}
		
		if(value.equals("")){
			value = "4";
		}
		
		return Utils.ParseInteger(value);
	}
	
	public static int itemsviewer_layout(){
		String value = getProperty(news_items_layout);
		
		if(mAppContext != null)
		{
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			value = settings.getString(news_items_layout, value);
		}
		
		return Utils.ParseInteger(value);
	}
	
	public static int detailviewer_layout(){
		String value = getProperty(story_detail_layout);
		
		if(mAppContext != null)
		{
			SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);
			value = settings.getString(story_detail_layout, value);
		}
		
		return Utils.ParseInteger(value);
	}
	
	public static boolean isWapStoreEnabled() {
		return getProperty("wapStoreMenuLink.enabled").equals("1");
	}
	
	public static boolean isWapStoreSendPhone() {
		return getProperty("wapStoreMenuLink.passPhone").equals("1");
	}
	
	public static String getWapStoreUrl() {	
		
		return getProperty("wapStoreMenuLink.url");
	}
	
	public static String getWapStoreRFId() {	
		
		return getProperty("wapStoreMenuLink.param-r_id");
	}
	
	public static int max_items_per_folder() {
		
		return Utils.ParseInteger(getProperty(max_items_per_folder));
	}
	
	
	public static boolean show_timestamp_headlines() {
			
			return getProperty(show_timestamp_headlines).equals("1");
	}
	
	
	public static boolean articleLinksEnabled(){
		return !getProperty(NO_LINKS).equals("1");
	}
	
	public static boolean articleDateGroupsEnabled() {
		return !getProperty(NO_ARTICLE_DATE_GROUPS).equals("1");
	}
	
	/**
	 * Messaging is not part of this check, so disabling the four listed channels hides sharing
	 * even if messaging stays enabled.
	 */
	public static boolean shareEnabled(){
		return (emailEnabled() || faceBookEnabled() || twitterEnabled() || deliciousEnabled()); 
	}
	
	public static boolean emailEnabled() {
		return !getProperty(NO_SEND).equals("1");
	}
	
	public static boolean faceBookEnabled() {
		return !getProperty(NO_FACEBOOK).equals("1");
	}
	
	public static String facebookAppId() {
		// The value is trimmed, so an id of only spaces makes facebookSDKEnabled false.
		return getProperty(facebook_app_id).trim();
	}
	
	
	public static boolean facebookSDKEnabled() {
		
		return facebookAppId().length() > 0;
		
	}
	
	public static boolean externalBrowserEnabled() {
		return !getProperty(NO_EXTERNAL_BROWSER).equals("1");
	}
	
	public static boolean isFullStorySupported() {
		return !getProperty(NO_FULLSTORY_BRANDED_CONTENT).equals("1");
	}
	
	public static boolean isFullStoryButtonSupported() {
		return !getProperty(NO_FULLSTORY_BUTTON).equals("1");
	}
	
	public static boolean twitterEnabled() {
		return !getProperty(NO_TWITTER).equals("1");
	}
	
	public static boolean deliciousEnabled() {
		return !getProperty(NO_DELICIOUS).equals("1");
	}
	public static boolean messagingEnabled() {
		return !getProperty(NO_MESSAGING).equals("1");
	}

	public static boolean shareAllEnabled() {
		return getProperty(shareAll_enabled).equals("1");
	}
	
	public static boolean dataSettingsEnabled() {
		return getProperty(dataSettings_enabled).equals("1");
	}
	
	public static boolean horoscopesSettingsEnabled() {
		return getProperty(horoscopesSettings_enabled).equals("1");
	}
	
	public static boolean newsSettingsEnabled() {
		return getProperty(newsSettings_enabled).equals("1");
	}
	
	public static boolean footballSettingsEnabled() {
		return getProperty(footballSettings_enabled).equals("1");
	}
	 
	// push also requires SDK level 8 or above
	public static boolean pushEnabled() {
		// Build.VERSION.SDK is the API level as a string; both the "1" flag and level 8 or higher
		// are needed.
		return (getProperty(push_enabled).equals("1") && (java.lang.Integer.parseInt(Build.VERSION.SDK) >= 8));
	}
	
	public static boolean pushPromptEnabled() {
		return getProperty(push_promptEnabled).equals("1");
	}
	
	public static boolean pushMultiFeed() {
		return getProperty(push_multiFeed).equals("1");
	}
	
	
	public static String pushSenderId() {
		
		return getProperty(push_senderid);
	}
	
	public static boolean userRegistrationEnabled() {
		return getProperty(userRegistration_enabled).equals("1");
	}
	
	public static boolean userRegistrationEnabledInSettings() {
		return getProperty(userRegistration_enabledInSettings).equals("1");
	}
	
	public static boolean userRegistrationEnableTrials() {
		return getProperty(userRegistration_enableTrials).equals("1");
	}
	
	public static boolean userRegistrationEnableLostPassword() {
		return getProperty(userRegistration_enableLostPassword).equals("1");
	}
	
	public static String userRegistrationLostPasswordURL() {
		return getProperty(userRegistration_lostPasswordURL);
	}
	
	public static String userRegistrationSubscribeURL() {
		return getProperty(userRegistration_subscribeURL);
	}
	
	public static boolean userRegistrationEnableItemSubscribeControlTop() {
		return getProperty(userRegistration_enableItemSubscribeControlTop).equals("1");
	}
	
	public static boolean userRegistrationEnableItemSubscribeControlBottom() {
		return getProperty(userRegistration_enableItemSubscribeControlBottom).equals("1");
	}
	
	public static String getOperatorName()
	{
		// lazy initialize
		if(mOperatorName == null && mAppContext != null)
		{
			TelephonyManager tMgr =(TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(tMgr != null)
			{
				mOperatorName = tMgr.getNetworkOperatorName();
				if(mOperatorName == null || mOperatorName.length() == 0)
				{
					mOperatorName = tMgr.getSimOperatorName();
				}
				if(mOperatorName == null || mOperatorName.length() == 0)
				{
					mOperatorName = tMgr.getNetworkOperator();
				}
				
			}
		}
		if(mOperatorName == null)
		{
			mOperatorName = "";
		}
		return mOperatorName;
	}
	
	public static String getDeviceID()
	{
		// lazy initialize
		if(mDeviceId == null && mAppContext != null)
		{
			TelephonyManager tMgr =(TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(tMgr != null)
			{
				mDeviceId = tMgr.getDeviceId();
			}
			
			if(mDeviceId == null)
			{
				mDeviceId = Installation.id(mAppContext);
			}
		}
		return mDeviceId;
	}
	
	public static String getOEMInfo()
	{
		if(mOEMInfo == null)
		{
			// Spaces in the model name become '+', so a model "A B" gives the fixed prefix
			// followed by "A+B".
			mOEMInfo = "palmos-" + android.os.Build.MODEL.replace(' ', '+');
		}
		return mOEMInfo;
	}
	 public static String getPhoneNumber()
	 {
		 // lazy initialize
			if(mPhoneNumber == null && mAppContext != null)
			{
				TelephonyManager tMgr =(TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
				if(tMgr != null)
				{
					mPhoneNumber = tMgr.getLine1Number();
				}
			}
			if(mPhoneNumber == null)
			{
				Diagnostics.w(TAG, "No phone number available.");
				mPhoneNumber = "";
			}
			return mPhoneNumber;
	 }
	
	/**
	 * An edition "en-US" yields "US". With no dash, or a dash at the end, the edition string
	 * itself is used as a property key, e.g. edition "us" looks up property "us", and the network
	 * country ISO is used if that is empty. Without a context the edition string is returned
	 * unchanged.
	 */
	public static String getCountry()
	{
		String country = getEdition();
		int idx = country.indexOf('-');
		if(idx == -1 || (idx == country.length() - 1))
		{
			if(mAppContext != null)
			{
				country = getProperty(country);
				TelephonyManager tMgr =(TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
				if(tMgr != null && country.equals(""))
				{
					country = tMgr.getNetworkCountryIso();
				}
			}
		}
		else
		{
			country = country.substring(idx + 1);
		}
		return country;
	}
	
	 /**
	  * Returns 0 when the package lookup fails.
	  */
	 public static int getVersionCode()
	 {
	  int version = 0;
	  PackageInfo pi = null;
	  try {
	   Context ctx = Configuration.getApplicationContext();
	   pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	   version = pi.versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
	   e.printStackTrace();
	  }
	  
	  return version;
	 }
	 
	 /**
	  * Produces the package version name, a dot, then the svn-revision property, e.g. "2.1" and
	  * "1234" give "2.1.1234". An empty revision leaves a trailing dot, and a failed package
	  * lookup returns "".
	  */
	 public static String getVersionName()
	 {
	  
	  StringBuilder version = new StringBuilder();
	  PackageInfo pi = null;
	  try {
	   Context ctx = Configuration.getApplicationContext();
	   pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	   
	   version.append(pi.versionName);
	   version.append(".");
	
	  String svn_rev = Configuration.getProperty(svn_revision);
	   if(svn_rev != null){   
		   version.append(Configuration.getProperty(svn_revision));
	   }
	   
	  } catch (PackageManager.NameNotFoundException e) {
	   e.printStackTrace();
	  }
	  
	  return version.toString();
	 }
	 
	/**
	 * Rebuilds the edition list from scratch on every call.
	 */
	private static void InitializeEditions()
	{
		Context context = getApplicationContext();
		if(context != null)
		{
			try
			{
				Edition edition;
				config_editions = new ArrayList<Edition>();
				XmlResourceParser xpp = context.getResources().getXml(R.xml.editions);
				if(xpp != null)
				{
					while(xpp.getEventType() != XmlPullParser.END_DOCUMENT)
					{
						if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("edition"))
						{
							edition = new Edition();
							// Attributes are read by position, so the locale must be the first
							// attribute and the label the second on each edition tag.
							edition.locale = xpp.getAttributeValue(0);
							edition.Label = xpp.getAttributeValue(1);
							// skip editions with an empty locale or label
							if((edition.locale.length() != 0) && (edition.Label.length() != 0))
							{
								config_editions.add(edition);
								Diagnostics.d(TAG, edition.toString());
							}
						}
						xpp.next();
					}
					xpp.close();
				}
				
				// fall back to the regions from the properties
				if(config_editions.size() == 0)
				{	
					// With no regions property, splitting "" yields one empty entry. The regions
					// flag is then set, yet nothing is added because only "us", "uk" and "india"
					// create editions.
					String aregions[] = getProperty(regions).split(",");
					if(aregions != null && aregions.length > 0)
					{
						bContainsRegions = true;
						
						for(String str:aregions)
						{				
							if(str.equals("us")){
								edition = new Edition();
								edition.locale = str;
								edition.Label = "United States";
								config_editions.add(edition);
								Diagnostics.d(TAG, edition.toString());
							} else if (str.equals("uk")) {
								edition = new Edition();
								edition.locale = str;
								edition.Label = "United Kingdom";
								config_editions.add(edition);
								Diagnostics.d(TAG, edition.toString());
							} else if (str.equals("india")) {
								edition = new Edition();
								edition.locale = str;
								edition.Label = "India";
								config_editions.add(edition);
								Diagnostics.d(TAG, edition.toString());
							}
						}						
					}
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Properties are read first and the dynamic resource second, so a name present in both ends up
	 * with the dynamic value. Name and value are taken from the first and second attributes by
	 * position. A parse error is logged and keeps whatever was loaded before it. Without a context
	 * nothing loads.
	 */
	public static void InitializeProperties()
	{
		Context context = getApplicationContext();
		if(context != null)
		{
			try
			{
				XmlResourceParser xpp = context.getResources().getXml(R.xml.properties);
				if(xpp != null)
				{					
					while(xpp.getEventType() != XmlPullParser.END_DOCUMENT)
					{
						if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(property))
						{
							String name = xpp.getAttributeValue(0);
							String value = xpp.getAttributeValue(1);
							SetProperty(name, value);
						}
						xpp.next();
						
					}
					xpp.close();
				}
				
				
				XmlResourceParser xpp1 = context.getResources().getXml(R.xml.dynamic);
				if(xpp1 != null)
				{					
					while(xpp1.getEventType() != XmlPullParser.END_DOCUMENT)
					{
						if(xpp1.getEventType() == XmlPullParser.START_TAG && xpp1.getName().equals(property))
						{
							String name = xpp1.getAttributeValue(0);
							String value = xpp1.getAttributeValue(1);
							SetProperty(name, value);
						}
						xpp1.next();
						
					}
					xpp1.close();
				}
			}
			catch (XmlPullParserException e)
			{
				Diagnostics.e(TAG, e);
			}
			catch (IOException e)
			{
				Diagnostics.e(TAG, e);
			}
		}
	}
	
	public static String getPropertyList() {
		// Each entry is written as key, newline, "=", value, then a blank line. Order follows
		// HashMap iteration and is not fixed.
		StringBuilder str = new StringBuilder("");
		if (config_properties != null) {
			Set<String> set = config_properties.keySet();
			Iterator<String> itr = set.iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				String item = config_properties.get(key);
				if (item != null) {
					str.append(key);
					str.append("\n");
					str.append("=");
					str.append(item);
					str.append("\n");
					str.append("\n");
				}
			}
		}
		return str.toString();
	}
	
	public static Set<String> getPropertySet()
	{
		// Returns the map's own key set, or null when nothing has been loaded or set yet.
		return (config_properties != null) ? config_properties.keySet() : null;
	}
	
	public static int getPropertyInt(String param)
	{
		return Utils.ParseInteger(getProperty(param));
	}
	
  	/**
  	 * Always returns a non-null string, "" when the key is absent.
  	 */
  	public static String getProperty(String param)
	{
		String value = "";
		// check for differentiate distribution property
		if(config_properties == null)
		{
			// A null map triggers a load here, so the first lookup can initialize properties if
			// setup did not run; without a context the map stays null and the load is retried on
			// every call.
			InitializeProperties();
		}
		if(config_properties != null)
		{
			// The distribution value is appended even if absent, in which case Java concatenation
			// produces "param.null". Example: distribution "free" makes getProperty("store_url")
			// check "store_url.free" before "store_url".
			String dist = param + "." + config_properties.get(distribution);
			if(config_properties.containsKey(dist))
			{
				value = config_properties.get(dist);
			}
			else
			{
				if(config_properties.containsKey(param))
				{
					value = config_properties.get(param);
				}
			}
		}
		return value;
	}
	
	/**
	 * Changes only the in-memory map; nothing is persisted unless the caller also writes
	 * preferences. An existing value is replaced.
	 */
	public static void SetProperty(String key, String value)
	{
		if(config_properties == null)
		{
			config_properties = new HashMap<String, String>();
		}
		config_properties.put(key, value);
	}
	
    public static boolean getSDCardStatus()
    {
        // True only for a read-write mount; a read-only mount gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardRoot()
    {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


  public static boolean isMyFeedsEnabled()
  {
	  return  getProperty(ADDFEEDS).equals("true") ? true : false;
  }
  
  /**
   * The user agent is read once from a WebView and then kept in preferences, so later calls avoid
   * creating one. Any exception while creating the WebView is logged and leaves "". Without a
   * context the result is always "".
   */
  public static String getUserAgent()
  {
	  String value = "";
	  
	  if(mAppContext != null)
	  {
		  SharedPreferences settings = mAppContext.getSharedPreferences(PREFS_NAME, 0);		
		  value = settings.getString(user_agent, value);
		  
		  if(value.length() == 0){
			  try{
				  WebView wv = new WebView(getApplicationContext());
				  value = wv.getSettings().getUserAgentString();
				  
				  SharedPreferences.Editor editor = settings.edit();
				  editor.putString(user_agent, value);
				  editor.commit();
			  }catch(Exception e){
				  Diagnostics.e(TAG, e);
			  }
		  }
	  }
	  
	  return value;
  }
  
  public static String getUpgradesFileUrl() {    
	    	  
      return getProperty(upgrade_xml_url);     
	    
  }
  
  /**
   * Debug build is signalled by the "debug" property equal to "1".
   */
  public static boolean getDebugBuild()
  {
	  	return getProperty(debug).equals("1") ? true : false;
  }
  
  /**
   * These two compare the pex_server property against "cc" and "6"; any other value makes both
   * false.
   */
  public static boolean isPexCC() {
	  return getProperty(pex_server).equals("cc");
  }
  
  public static boolean isPex6() {
	  return getProperty(pex_server).equals("6");	  
  }
  
  public static String getGoogleAnalyticsName() {
	  return getProperty(google_analytics_name);
  }
  
  public static String getGoogleAnalyticsUA() {
	  return getProperty(google_analytics_ua);
  }
  
  public static String getTapJoyAppId() {
	  return getProperty(tapjoy_appid);
  }
  
  public static String getTapJoySecret() {
	  return getProperty(tapjoy_secret);
  }
  
  /**
   * Both the analytics name and the tracking id must be non-empty.
   */
  public static boolean isGoogleAnalyzed() {
	  return ((getGoogleAnalyticsName() != null && !getGoogleAnalyticsName().equals("")) &&
			  (getGoogleAnalyticsUA() != null && !getGoogleAnalyticsUA().equals("")));	  
  }
  
  /**
   * Both the app id and the secret must be non-empty for this to return true.
   */
  public static boolean isTapJoyAnalyzed() {
	  return ((getTapJoyAppId() != null && !getTapJoyAppId().equals("")) &&
		 	 (getTapJoySecret() != null && !getTapJoySecret().equals("")));
		  
  }

  
}
