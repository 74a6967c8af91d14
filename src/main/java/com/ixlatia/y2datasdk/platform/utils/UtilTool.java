/*
 * Static helpers around a Context: network state, the store of failed reports, and app and device
 * identifiers. The three preferences methods all go through reports(), so they only ever touch
 * REPORT_PREFERENCES. Their writes use commit, so each change is on disk before the method
 * returns. When an identifier is not available, its getter returns "", null or 0.
 */
package com.ixlatia.y2datasdk.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.Map;

public class UtilTool {
    /** Holds the reports whose send failed, under "type,time,id" keys, and nothing else. */
    public static final String REPORT_PREFERENCES = "y2data_reports";

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Package-private so DeviceId can share it. A missing ConnectivityManager gives null, which
     * callers treat as no network.
     */
    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static SharedPreferences reports(Context context) {
        return context.getSharedPreferences(REPORT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns every saved entry. The map is empty when no send has failed, or when every saved
     * report has been resent and removed.
     */
    public static Map<String, ?> getPreferencesMap(Context context) {
        return reports(context).getAll();
    }

    public static void savePreferencesData(Context context, String key, String value) {
        // Saving under an existing key replaces the earlier value, so a key holds at most one
        // report.
        reports(context).edit().putString(key, value).commit();
    }

    public static void removePreferencesByKey(Context context, String key) {
        // Removing a key that is not present changes nothing.
        reports(context).edit().remove(key).commit();
    }

    public static String getVerName(Context context) {
        try {
            // Returns the manifest's versionName; "" only when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Returns null when there is no WifiManager or no connection info. Recent Android versions
        // return a fixed placeholder here instead of the real hardware address.
        return info == null ? null : info.getMacAddress();
    }

    /** The IMEI, or null where the device refuses it. */
    public static String getDeviceId(Context context) {
        try {
            // Catching RuntimeException covers two cases. A SecurityException is thrown when the
            // permission is missing. A NullPointerException is thrown when there is no telephony
            // service, because the cast of null succeeds and the call then fails.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /** An integer meta-data value of the manifest's application, or 0 where it is missing. */
    public static int getIntMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt gives 0 for a missing name, and also for a value stored as another
            // type, such as a string.
            return metaData == null ? 0 : metaData.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
