/*
 * Maps the app's branding setting to an in-app product id, checks that id in the local purchase
 * database, and keeps a db_initialized flag in the default shared preferences. For example,
 * branding ".exnews" gives "upgrade_exnews_1_99", while any brand not listed gives null.
 */
package com.handmark.mpp.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.mpp.data.Configuration;

public class BillingUtils {
  public static String getBrandId(Context context) {
    String id = null;
    String brand = Configuration.getProperty("mpp-branding").toLowerCase();
    if (brand != null && brand.equals(".exhoroscopes")) {
      id = "upgrade_exhoro_1_99";
    } else if (brand != null && brand.equals(".exnews")) {
      id = "upgrade_exnews_1_99";
    } else if (brand != null && brand.equals(".exfootball")) {
      id = "upgrade_exfootball_1_99";
    }
    return id;
  }
  
  public static boolean isPurchased(Context context) {
    String id = getBrandId(context);
    boolean result = false;
    // A brand with no product id is never reported as purchased, and no database is opened for it.
    if (id == null) {
      result = false;
    } else {
      PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(context);
      result = mPurchaseDatabase.isPurchased(id);
      mPurchaseDatabase.close();
    }
    return result;
  }
  
  public static void setInitialized(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean("db_initialized", true);
    // commit writes to storage before it returns, so a later getInitialized call reads true.
    edit.commit();
  }
  
  public static boolean getInitialized(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("db_initialized", false);    
  }
}
