package com.qualara.sdk;

import android.content.Context;

import com.qualara.sdk.util.Util;

import java.util.GregorianCalendar;

/**
 * Test and target parameters used for ad requests
 */
public class AdParameters
{
    /**
     * The visitor gender
     */
    public enum Gender { male, female }

    // once set, the app id is kept until setTestAppId unlocks it
    private static boolean appIdLocked = false;

    private static String appId;

    /**
     * The global application Id for the target app.
     */
    public static String getAppId() { return appId; }
    /**
     * The first call wins: setAppId("a") then setAppId("b") leaves "a" until setTestAppId is
     * called.
     */
    public static void setAppId(String appId) { if (!appIdLocked) {AdParameters.appId=appId; appIdLocked = true; }}
    /**
     * Clears the lock before setting, so this always replaces the id and locks it again.
     */
    public static void setTestAppId(String appId) { appIdLocked = false; setAppId(appId); }

    /**
     * Enables live and test ad environments.
     */
    private static boolean testMode=false;

    public static boolean isTestMode() { return testMode; }
    /**
     * Static state shared by every request in the process.
     */
    public static void setTestMode(boolean testMode) { AdParameters.testMode=testMode; }

    private static Gender gender;

    /**
     * The gender of the visitor using the app. (Optional)
     */
    public static Gender getGender() { return gender; }
    public static void setGender(Gender gender) { AdParameters.gender=gender; }

    private static String postalCode;

    /**
     * The postal code of the visitor location. (Optional)
     */
    public static String getPostalCode() { return postalCode; }
    public static void setPostalCode(String postalCode) { AdParameters.postalCode=postalCode; }

    private static String areaCode;

    /**
     * The area code of the visitor location. (Optional)
     */
    public static String getAreaCode() { return areaCode; }
    public static void setAreaCode(String areaCode) { AdParameters.areaCode=areaCode; }

    private static GregorianCalendar birthday;

    /**
     * The visitor's birthday (Optional)
     */
    public static GregorianCalendar getBirthday() { return birthday; }
    public static void setBirthday(GregorianCalendar birthday) { AdParameters.birthday=birthday; }
    /**
     * Month is zero-based as in GregorianCalendar: setBirthday(1980, 0, 15) means January 15.
     */
    public static void setBirthday(int year, int month, int day) { birthday=new GregorianCalendar(year, month, day); }

    /**
     * Returns the version number of the SDK.
     * @return The version number of the SDK.
     * */
    public static String getVersion() {
        return "5.1";
    }

    /**
     * Returns the build number of the SDK.
     */
    public static String getBuildNumber() {
        return "51868";
    }

    /**
     * Returns the date/time the SDK was built.
     */
    public static String getBuildDate() {
        return "12/20/2011 04:21 PM";
    }

    /**
     * The Unique Device Identifier for the device.
     */
    public static String getUdid(Context context) { return Util.getUdid(context); }
}
