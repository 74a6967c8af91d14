/*
 * Static helpers that each return one device or network fact as a string for reports: a
 * per-install random id, the connection type, the carrier name, a local IPv4 address and the
 * screen size. Only getDeviceUDID keeps state, and it keeps it in a preferences file of its own,
 * apart from the failed-report store in UtilTool. When a fact is not available, these getters give
 * "" or "none" rather than null.
 */
package com.ixlatia.y2datasdk.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public class DeviceId {
    /**
     * A file of its own means clearing the saved reports never changes the install's id.
     */
    private static final String UDID_PREFERENCES = "y2data_udid";
    private static final String UDID_KEY = "udid";

    /** A random id made once per install and kept in its own preferences file. */
    public static synchronized String getDeviceUDID(Context context) {
        // The method is synchronized on the class, so two threads making the first call cannot
        // each create and return a different id. commit writes synchronously, so the id is stored
        // before it is returned.
        SharedPreferences preferences = context.getSharedPreferences(UDID_PREFERENCES, Context.MODE_PRIVATE);
        String udid = preferences.getString(UDID_KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString(UDID_KEY, udid).commit();
        }
        return udid;
    }

    /** "wifi", "2g", "3g", "4g", "5g", another connection's type name, or "none". */
    public static String getAPNType(Context context) {
        NetworkInfo info = UtilTool.getActiveNetworkInfo(context);
        // No active network, or one that is still connecting, gives "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Other networks give their lowercased type name, so an Ethernet link gives
            // "ethernet".
            return info.getTypeName().toLowerCase(Locale.ROOT);
        }
        // Only the listed subtypes map to "2g", "4g" or "5g". UMTS, HSPA, EVDO and any subtype not
        // listed here all fall to the default "3g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "3g";
        }
    }

    /** The carrier's name, or "" where there is none. */
    public static String getMobileType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gives "" instead of failing.
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The first IPv4 address that is not a loopback address, or "" where there is none. */
    public static String getLocalHostIp() {
        try {
            // Interfaces are scanned in the order the system lists them, and the first IPv4
            // address that is not loopback wins. IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.e("DeviceId", e.toString());
        }
        return "";
    }

    /** The screen size in pixels as "width*height". */
    public static String resilution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A display 1080 pixels wide and 2340 high gives "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
