/*
 * Builds the settings screen from an XML resource and, on every resume, removes the categories
 * that the current configuration turns off. It also attaches change and click listeners that save
 * the user's choices into AppSettings, Configuration and Diagnostics. setSummaries fills in each
 * list summary before the user touches anything, by calling each listener once directly with the
 * stored value. Diagnostic actions run server requests on background threads while a shared
 * progress dialog is shown, and their results come back through MyHandler, which moves to the UI
 * thread before touching views. setSummaryBlack runs after setSummaries, so it only recolours
 * preferences that survived removal and already have their summaries.
 */
package com.handmark.mpp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.google.android.c2dm.C2DMessaging;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.facebook.FacebookSDK;
import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Edition;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppAlerts;
import com.handmark.mpp.server.MppBrowser;
import com.handmark.mpp.server.MppNewUser;
import com.handmark.mpp.server.MppPushRegistration;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    /**
     * Created on first use by showProgressDialog and then reused for every diagnostic action, so
     * the force-account, ping and handler callbacks all share the same dialog.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Assigned only in setSummaries when the diagnostics category is kept, and replaced on each
     * resume; the force-account and ping listeners pass it to their server requests.
     */
    private MyHandler mHandler = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration keeps static contexts that other code reads, such as the Facebook listener
        // through getApplicationContext; they are set here and again in onResume so they point at
        // this live activity.
        Configuration.setApplicationContext(getApplicationContext());
        Configuration.setActivityContext(this);
        // The preferences must be inflated here, before onResume, because setSummaries finds each
        // of them by key.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration.setApplicationContext(getApplicationContext());
        Configuration.setActivityContext(this);
        // Runs on every resume, so coming back from a sub-screen refreshes the summaries.
        // Categories removed on an earlier pass are not found again and are left alone.
        setSummaries();
        // Runs after setSummaries so it colours the summaries that setSummaries has just set, and
        // skips preferences it has already removed.
        setSummaryBlack(getPreferenceScreen());
    }

    /**
     * Walks the tree depth-first, handling a group's children before the group itself. Each
     * non-empty title and summary is rewrapped with a black span covering the whole text; for
     * example, the summary "Large" gets a span from 0 to 5. Null or empty text is left alone.
     */
    private void setSummaryBlack(Preference root) {
        if (root instanceof PreferenceGroup) {
            int count = ((PreferenceGroup) root).getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference subPref = ((PreferenceGroup) root).getPreference(i);
                setSummaryBlack(subPref);
            }
        }
        CharSequence summary = root.getSummary();
        if (summary != null && summary.length() > 0) {
            Spannable blackSummary = new SpannableString(summary);
            blackSummary.setSpan(new ForegroundColorSpan(Color.BLACK), 0, summary.length(), 0);
            root.setSummary(blackSummary);
        }
        CharSequence title = root.getTitle();
        if (title != null && title.length() > 0) {
            Spannable blackTitle = new SpannableString(title);
            blackTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), 0);
            root.setTitle(blackTitle);
        }
    }

    /**
     * Checking the box opens GenericDialog with the controller class name and request code 9010,
     * which onActivityResult matches. Unchecking logs out at once and resets the summary to the
     * login prompt. Returning true lets the checkbox keep its new state straight away, without
     * waiting for the login to finish.
     */
    Preference.OnPreferenceChangeListener onFacebookSdkListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Context c = Configuration.getApplicationContext();
            Boolean loggedIn = (Boolean) newValue;
            if (loggedIn) {
                Intent i = new Intent(c, GenericDialog.class);
                i.putExtra("ACTIVITYCONTROLLER", "com.handmark.facebook.FacebookSimpleController");
                i.putExtra("LAYOUT_ID", -1);
                startActivityForResult(i, 9010);
            } else {
                FacebookSDK.logout();
                findPreference("fb_user_sdk").setSummary(R.string.share_fb_sdk_login);
            }
            return true;
        }
    };

    /**
     * Enabling registers for push messages with the configured sender id, and in single-feed mode
     * it also subscribes all alerts through MppAlerts.addAll.
     */
    Preference.OnPreferenceChangeListener onAlertsEnabledlistener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Boolean enabled = (Boolean) newValue;
            if (enabled) {
                C2DMessaging.register(getBaseContext(), Configuration.pushSenderId());
                if (!Configuration.pushMultiFeed()) {
                    MppAlerts.addAll();
                }
            } else {
                // The registration id is read before unregister is called, so the deregistration
                // request sent on a background thread still carries the current id.
                String regId = C2DMessaging.getRegistrationId(getBaseContext());
                new Thread(new MppPushRegistration(regId, true)).start();
                C2DMessaging.unregister(getBaseContext());
            }

            return true;
        }
    };

    /**
     * Finds the index of the new value in the values array and shows the label at that same index.
     * If nothing matches, the index stays 0, so the first label is shown.
     */
    Preference.OnPreferenceChangeListener onTextSizelistener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                CharSequence[] font_size = getResources().getTextArray(R.array.select_text_size);
                CharSequence[] font_size_values = getResources().getTextArray(R.array.select_text_size_values);
                int position = 0;
                int count = font_size_values.length;
                for (int i = 0; i < count; i++) {
                    // setSummaries passes Float.toString of the stored size, so the entries in the
                    // values array must use that form; for example, "16.0" matches but "16" would
                    // fall back to index 0.
                    if (font_size_values[i].equals(newValue)) {
                        position = i;
                        break;
                    }
                }
                preference.setSummary(font_size[position]);
            }
            return true;
        }
    };

    Preference.OnPreferenceChangeListener onEnvironmentListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                // The environment is stored before the summary is set, so getServerEndpoint
                // reports the endpoint for the newly chosen environment.
                AppSettings.getInstance().setDiagnosticsEnvironment(Utils.ParseInteger((String) newValue));
                preference.setSummary(MppServerBase.getServerEndpoint());
            }
            return true;
        }
    };

    /**
     * newValue is a Boolean when the checkbox changes and a String when setSummaries primes it;
     * toString handles both. The summary shows "true" or "false", and the property is stored as
     * "1" or "0".
     */
    Preference.OnPreferenceChangeListener onDupItemsListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                preference.setSummary("" + newValue);
                if (newValue.toString().equals("true"))
                    Configuration.SetProperty("dupItemEnabled", "1");
                else
                    Configuration.SetProperty("dupItemEnabled", "0");
            }


            return true;
        }
    };


    /**
     * Uses the same label lookup as the text-size listener. The value is also parsed to an int and
     * sent to Diagnostics, so the new log level takes effect at once.
     */
    Preference.OnPreferenceChangeListener onLogLevelListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                CharSequence[] loglevel = getResources().getTextArray(R.array.select_loglevel);
                CharSequence[] loglevel_values = getResources().getTextArray(R.array.select_loglevel_values);
                int position = 0;
                int count = loglevel_values.length;
                for (int i = 0; i < count; i++) {
                    if (loglevel_values[i].equals(newValue)) {
                        position = i;
                        break;
                    }
                }
                int level = Utils.ParseInteger((String) newValue);
                Diagnostics.getInstance().setLogLevel(level);
                preference.setSummary(loglevel[position]);
            }
            return true;
        }
    };
    /**
     * setSummaries primes this with Integer.toString of the current layout, so the values array
     * must hold plain decimal strings for the label lookup to match. The raw string, not the
     * label, is what gets saved.
     */
    Preference.OnPreferenceChangeListener onNavigatorLayoutListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                CharSequence[] names = getResources().getTextArray(R.array.select_navigator);
                CharSequence[] values = getResources().getTextArray(R.array.select_navigator_values);
                int position = 0;
                int count = values.length;
                for (int i = 0; i < count; i++) {
                    if (values[i].equals(newValue)) {
                        position = i;
                        break;
                    }
                }
                AppSettings.getInstance().set_navigator_layout((String) newValue);
                preference.setSummary(names[position]);
            }
            return true;
        }
    };


    /**
     * Works like the navigator listener: it looks up the label, saves the string value as the
     * item-viewer layout and shows the label.
     */
    Preference.OnPreferenceChangeListener onItemviewerLayoutListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                CharSequence[] names = getResources().getTextArray(R.array.select_itemviewer);
                CharSequence[] values = getResources().getTextArray(R.array.select_itemviewer_values);
                int position = 0;
                int count = values.length;
                for (int i = 0; i < count; i++) {
                    if (values[i].equals(newValue)) {
                        position = i;
                        break;
                    }
                }
                AppSettings.getInstance().set_itemsviewer_layout((String) newValue);
                preference.setSummary(names[position]);
            }
            return true;
        }
    };


    /**
     * Works like the navigator listener, but saves the value as the detail-viewer layout.
     */
    Preference.OnPreferenceChangeListener onStorydetailLayoutListener = new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference != null) {
                CharSequence[] names = getResources().getTextArray(R.array.select_storydetail);
                CharSequence[] values = getResources().getTextArray(R.array.select_storydetail_values);
                int position = 0;
                int count = values.length;
                for (int i = 0; i < count; i++) {
                    if (values[i].equals(newValue)) {
                        position = i;
                        break;
                    }
                }
                AppSettings.getInstance().set_detailviewer_layout((String) newValue);
                preference.setSummary(names[position]);
            }
            return true;
        }
    };

    /**
     * Shows the dialog first, then clears the user, password, root token, group tokens, bookmarks
     * and SD-card cache. Only after that does it start the new-user request on a background
     * thread, with a 5000 ms timeout and 3 retries. The result arrives at
     * mHandler.onFinishedProgress.
     */
    Preference.OnPreferenceClickListener onForceAccountClickListener = new Preference.OnPreferenceClickListener() {

        public boolean onPreferenceClick(Preference preference) {
            showProgressDialog("Force New Account", "Creating new user account.");
            AppSettings.getInstance().setUser("");
            AppSettings.getInstance().setPassword("");
            AppSettings.getInstance().setRootToken("");
            GroupDataCache.getInstance().clearTokens();
            GroupDataCache.getInstance().clearBookmarks();
            CacheFileTool.clearSDcard();
            MppNewUser ps = new MppNewUser(mHandler, false, true);
            ps.setConnectTimeout(5000);
            ps.setRetryCount(3);
            new Thread(ps).start();
            return true;
        }
    };

    /**
     * Resets local state only and makes no network request: the root token is cleared, all cached
     * items are marked stale and the group tokens are dropped.
     */
    Preference.OnPreferenceClickListener onResetTokensClickListener = new Preference.OnPreferenceClickListener() {

        public boolean onPreferenceClick(Preference preference) {
            Toast.makeText(SettingsActivity.this, "Root token reset, all feed tokens have been deleted and all folder timestamps have been reset", Toast.LENGTH_SHORT).show();
            AppSettings.getInstance().setRootToken("");
            ItemsDataCache.getInstance().markAllStale();
            GroupDataCache.getInstance().clearTokens();
            return true;
        }
    };

    /**
     * Starts an MppBrowser request on a background thread; MyHandler later shows the HTTP result
     * and closes the dialog.
     */
    Preference.OnPreferenceClickListener onPingServerClickListener = new Preference.OnPreferenceClickListener() {

        public boolean onPreferenceClick(Preference preference) {
            showProgressDialog("Ping Server", "Verifying connection to server...");
            MppBrowser mb = new MppBrowser(mHandler, false);
            new Thread(mb).start();
            return true;
        }
    };

    /**
     * Each category is either removed from the root or wired up, based on one configuration check.
     * A missing category (null from findPreference) is skipped.
     */
    public void setSummaries() {
        PreferenceScreen root = getPreferenceScreen();
        PreferenceCategory diagnostics = (PreferenceCategory) findPreference("diagnostics");
        if (diagnostics != null) {
            // When diagnostics are off, the whole category goes away and mHandler is never
            // created.
            if (!Diagnostics.getInstance().isEnabled()) {
                root.removePreference(diagnostics);
            } else {
                Preference settings = findPreference("dupitems");
                settings.setOnPreferenceChangeListener(onDupItemsListener);
                settings.setDefaultValue(Configuration.dupItemsEnabled());
                // Each diagnostic list is primed by calling its listener directly with the stored
                // value, which sets the summary and writes the same value back.
                onDupItemsListener.onPreferenceChange(settings, Boolean.toString(Configuration.dupItemsEnabled()));

                settings = findPreference("environment");
                settings.setOnPreferenceChangeListener(onEnvironmentListener);
                onEnvironmentListener.onPreferenceChange(settings, Integer.toString(AppSettings.getInstance().getDiagnosticsEnvironment()));

                settings = findPreference("loglevel");
                settings.setOnPreferenceChangeListener(onLogLevelListener);
                onLogLevelListener.onPreferenceChange(settings, Integer.toString(Diagnostics.getInstance().getLogLevel()));

                settings = findPreference("forcenewacct");
                settings.setOnPreferenceClickListener(onForceAccountClickListener);
                settings = findPreference("resettokens");
                settings.setOnPreferenceClickListener(onResetTokensClickListener);
                settings = findPreference("ping");
                settings.setOnPreferenceClickListener(onPingServerClickListener);

                settings = findPreference("navlayout");
                settings.setOnPreferenceChangeListener(onNavigatorLayoutListener);
                onNavigatorLayoutListener.onPreferenceChange(settings, Integer.toString(AppSettings.getInstance().navigator_layout()));

                settings = findPreference("itemviewerlayout");
                settings.setOnPreferenceChangeListener(onItemviewerLayoutListener);
                onItemviewerLayoutListener.onPreferenceChange(settings, Integer.toString(AppSettings.getInstance().itemsviewer_layout()));

                settings = findPreference("storydetaillayout");
                settings.setOnPreferenceChangeListener(onStorydetailLayoutListener);
                onStorydetailLayoutListener.onPreferenceChange(settings, Integer.toString(AppSettings.getInstance().detailviewer_layout()));

                // Created last in this branch; the click listeners that use it can only be reached
                // when this category is shown.
                mHandler = new MyHandler();
            }
        }

        PreferenceCategory edition = (PreferenceCategory) findPreference("edition");
        if (edition != null) {
            // When editions are supported, the summary shows the current edition's label, or stays
            // unchanged if there is no current edition.
            if (!Configuration.supportsEditions()) {
                root.removePreference(edition);
            } else {
                Preference settings = findPreference("sel_edition");
                Edition ed = Configuration.getCurrentEdition();
                if (ed != null)
                    settings.setSummary(ed.Label);

            }
        }

        PreferenceCategory subscription = (PreferenceCategory) findPreference("subscription");
        if (subscription != null) {
            if (!Configuration.userRegistrationEnabledInSettings()) {
                root.removePreference(subscription);
            }
        }

        PreferenceCategory alerts = (PreferenceCategory) findPreference("alerts");
        if (alerts != null) {
            if (!Configuration.pushEnabled()) {
                root.removePreference(alerts);
            } else {
                Preference enabled = findPreference("push.enabled");
                if (enabled != null) {
                    enabled.setOnPreferenceChangeListener(onAlertsEnabledlistener);
                }
                // In single-feed mode, only the on/off switch is kept and the manage-alerts entry
                // is removed.
                if (!Configuration.pushMultiFeed()) {
                    Preference manage = findPreference("manage_alerts");
                    if (manage != null) {
                        alerts.removePreference(manage);
                    }
                }
            }
        }

        PreferenceCategory favorites = (PreferenceCategory) findPreference("favs");
        if (favorites != null) {
            if (!AppSettings.getInstance().getIsBrowseable()) {
                root.removePreference(favorites);
            }
        }

        String brand = Configuration.getProperty("mpp-branding");
        // The branding is lowercased before the compare so the match ignores case; a missing
        // property keeps the text category.
        if( brand != null ) brand = brand.toLowerCase();
        if (brand != null && brand.equals(".exhoroscopes")) {
            PreferenceCategory text = (PreferenceCategory) findPreference("text");
            if (text != null) {
                root.removePreference(text);
            }
        } else {
            PreferenceCategory text = (PreferenceCategory) findPreference("text");
            if (text != null) {
                Preference font_size_op = text.findPreference("text_size");
                // The listener is called before it is attached, only to fill in the summary from
                // the stored text size.
                onTextSizelistener.onPreferenceChange(font_size_op, Float.toString(AppSettings.getInstance().getTextSize()));
                font_size_op.setOnPreferenceChangeListener(onTextSizelistener);
            }
        }

        if (!Configuration.horoscopesSettingsEnabled()) {
            PreferenceCategory settings = (PreferenceCategory) findPreference("horoscopes_customize");
            if (settings != null) {
                root.removePreference(settings);
            }
        } else {
            // When horoscope settings are on, the set_sign summary is formatted with the selected
            // sign's name. purchase_app stays only on the GoogleMarket distribution and only while
            // the app has not been bought.
            PreferenceCategory settings = (PreferenceCategory) findPreference("horoscopes_customize");
            Preference pref = (Preference) settings.findPreference("set_sign");
            if (pref != null) {
                String fmt = getResources().getString(R.string.set_sign_summary);
                String summary = String.format(fmt, HoroscopesHelper.getSelectedSign().getName(Configuration.getApplicationContext()));
                pref.setSummary(summary);
            }
            pref = settings.findPreference("purchase_app");
            if (pref != null) {
                if (Configuration.getDistribution().equals("GoogleMarket")) {
                    if (BillingUtils.isPurchased(this))
                        settings.removePreference(pref);
                } else
                    settings.removePreference(pref);
            }
        }

        if (!Configuration.newsSettingsEnabled()) {
            PreferenceCategory settings = (PreferenceCategory) findPreference("news_customize");
            if (settings != null) {
                root.removePreference(settings);
            }
        } else {
            // Unlike the horoscope block, a purchased app, or a distribution other than
            // GoogleMarket, removes the whole category and not just purchase_app. If purchase_app
            // is absent, the category stays.
            PreferenceCategory settings = (PreferenceCategory) findPreference("news_customize");
            if (settings != null) {
                Preference pref = (Preference) settings.findPreference("purchase_app");
                if (pref != null) {
                    if (Configuration.getDistribution().equals("GoogleMarket")) {
                        if (BillingUtils.isPurchased(this)) {
                            root.removePreference(settings);
                            settings.removePreference(pref);
                        }
                    } else {
                        root.removePreference(settings);
                        settings.removePreference(pref);
                    }
                }
            }
        }

        if (!Configuration.footballSettingsEnabled()) {
            PreferenceCategory settings = (PreferenceCategory) findPreference("football_customize");
            if (settings != null) {
                root.removePreference(settings);
            }
        } else {
            // Follows the same rule as the news block, applied to the football category.
            PreferenceCategory settings = (PreferenceCategory) findPreference("football_customize");
            if (settings != null) {
                Preference pref = (Preference) settings.findPreference("purchase_app");
                if (pref != null) {
                    if (Configuration.getDistribution().equals("GoogleMarket")) {
                        if (BillingUtils.isPurchased(this)) {
                            root.removePreference(settings);
                            settings.removePreference(pref);
                        }
                    } else {
                        root.removePreference(settings);
                        settings.removePreference(pref);
                    }
                }
            }
        }

        if (!Configuration.dataSettingsEnabled()) {
            PreferenceCategory data = (PreferenceCategory) findPreference("data");
            if (data != null) {
                root.removePreference(data);
            }
        }

        boolean loggedIn;
        PreferenceCategory share = (PreferenceCategory) findPreference("share_settings");
        // The share category is kept only if at least one of the three services is enabled; within
        // it, each disabled service's entry is removed.
        if (Configuration.twitterEnabled() || Configuration.faceBookEnabled() || Configuration.deliciousEnabled()) {
            Preference twitter = findPreference("twitter_user");
            if (Configuration.twitterEnabled()) {
                twitter.setOnPreferenceClickListener(this);
                twitter.setSummary(AppSettings.getInstance().getTwitterUser());
            } else if (twitter != null)
                share.removePreference(twitter);

            Preference fb = findPreference("fb_user");
            CheckBoxPreference fbSDK = (CheckBoxPreference) findPreference("fb_user_sdk");
            if (Configuration.faceBookEnabled()) {
                // The user counts as logged in when the stored Facebook session string is not
                // empty.
                loggedIn = !AppSettings.getInstance().getFBSession().equals("");
                // Only one Facebook entry is kept: the SDK checkbox when the SDK is enabled,
                // otherwise the plain preference. Each one shows the logged-in state in its
                // summary.
                if (Configuration.facebookSDKEnabled()) {
                    if (fb != null)
                        share.removePreference(fb);
                    fbSDK.setOnPreferenceChangeListener(onFacebookSdkListener);
                    fbSDK.setChecked(loggedIn);
                    if (loggedIn)
                        fbSDK.setSummary(R.string.fb_connect_success);
                    else
                        fbSDK.setSummary(R.string.share_fb_sdk_login);
                } else {
                    if (fbSDK != null)
                        share.removePreference(fbSDK);
                    if (loggedIn)
                        fb.setSummary(R.string.fb_connect_success);
                    else
                        fb.setSummary("");
                }
            } else {
                if (fb != null)
                    share.removePreference(fb);
                if (fbSDK != null)
                    share.removePreference(fbSDK);
            }
            Preference delisious = findPreference("d_user");
            if (Configuration.deliciousEnabled()) {
                delisious.setOnPreferenceClickListener(this);
                delisious.setSummary(AppSettings.getInstance().getDUser());
            } else if (delisious != null)
                share.removePreference(delisious);
        } else {
            if (share != null)
                root.removePreference(share);
        }

        // on Nook only the share settings are kept
        if (Configuration.isNook()) {
            for (int i = 0; i < root.getPreferenceCount(); i++) {
                Preference pref = root.getPreference(i);
                if (!pref.getKey().equals("share_settings")) {
                    root.removePreference(pref);
                    // After a removal the following preferences move down one place, so the index
                    // steps back to read the new item at the same position. For example, with [a,
                    // share_settings, b], i=0 removes a, then i=0 keeps share_settings, then i=1
                    // removes b.
                    i--;
                }

            }
        }
    }

    /**
     * Shared click handler for the entries that register this activity. It adds an extra to the
     * preference's own intent, declared in the XML, and starts it: action 2 for twitter_user,
     * action 5 for d_user, and UseRegions for sel_region.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            String key = preference.getKey();
            Intent intent = preference.getIntent();
            if (key.equals("twitter_user"))
                intent.putExtra("action", 2);
            else if (key.equals("d_user"))
                intent.putExtra("action", 5);
            else if (key.equals("sel_region"))
                intent.putExtra("UseRegions", true);

            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9010 is the request code that the Facebook SDK listener starts with; only a RESULT_OK
        // result changes the summary to connected.
        if (requestCode == 9010) {
            if (resultCode == RESULT_OK)
                findPreference("fb_user_sdk").setSummary(R.string.fb_connect_success);
        }
    }

    /**
     * Creates one indeterminate, cancelable dialog on first use. Each later call replaces its
     * title and message and shows it again.
     */
    private void showProgressDialog(String title, String message) {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            mProgressDialog = dialog;
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // dismiss can throw IllegalArgumentException once the activity's window is gone; that case
        // is caught and ignored.
        try {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // just in case the user took us off the screen
        }
    }

    /**
     * Receives progress callbacks from the server requests. Only onFinishedProgress acts, and it
     * runs its view work through runOnUiThread.
     */
    private class MyHandler extends Handler implements ISupportProgress {
        public void onStartProgress(MppServerBase ps) {
        }

        ;

        public void onFinishedProgress(final MppServerBase ps, int completionCode) {
            // Picks what to do from the finished request's call id.
            switch (ps.getCallId()) {
                // Call id 300 only closes the dialog.
                case 300:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    break;

                // Call id 304 shows a toast for response codes 200, 408 and 503; any other code
                // shows no toast. The dialog is closed in every case.
                case 304:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (ps.getResponseCode() == HttpURLConnection.HTTP_OK)
                                Toast.makeText(SettingsActivity.this, "HttpURLConnection.HTTP_OK", Toast.LENGTH_SHORT).show();
                            else if (ps.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                                Toast.makeText(SettingsActivity.this, "HttpURLConnection.HTTP_CLIENT_TIMEOUT", Toast.LENGTH_SHORT).show();
                            else if (ps.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE)
                                Toast.makeText(SettingsActivity.this, "HttpURLConnection.HTTP_UNAVAILABLE", Toast.LENGTH_SHORT).show();

                            dismissProgressDialog();
                        }
                    });
                    break;

                // For call id 305 with a user now stored, it starts an MppRSS request with the
                // same timeout and retry settings and updates the dialog message. With no user, it
                // shows a failure message and leaves the cancelable dialog open.
                case 305:
                    if (!AppSettings.getInstance().getUser().equals("")) {
                        MppRSS mf = new MppRSS(mHandler, true);
                        mf.setConnectTimeout(5000);
                        mf.setRetryCount(3);
                        new Thread(mf).start();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.setMessage("Requesting folder hierarchy...");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.setMessage("No user defined.  Account create failed.");
                            }
                        });

                    }
                    break;
            }
        }

        ;

        public void onAccountError(MppServerBase ps) {
        }

        ;

        public void onCommandCompleted(ISupportSupercall sc) {
        }

        public void onCommandError(ISupportSupercall sc) {
        }
    }
}
