/*
 * Builds analytics events and posts them to a server through NetUtil. Each failed post is saved to
 * preferences as JSON and sent again on a later init. init must run first: it registers the
 * Application that every lookup uses and sets the app id. Without an app id, reportData and
 * getData return early. Device and app values are kept in static fields that initMap fills on the
 * first report and reuses after that.
 */
package com.ixlatia.y2datasdk.platform;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixlatia.y2datasdk.platform.application.Y2BaseApplication;
import com.ixlatia.y2datasdk.platform.base.Y2BaseData;
import com.ixlatia.y2datasdk.platform.net.Constants;
import com.ixlatia.y2datasdk.platform.net.NetUtil;
import com.ixlatia.y2datasdk.platform.netresponse.BaseResult;
import com.ixlatia.y2datasdk.platform.utils.ConfigUtils;
import com.ixlatia.y2datasdk.platform.utils.DeviceId;
import com.ixlatia.y2datasdk.platform.utils.LogUtils;
import com.ixlatia.y2datasdk.platform.utils.UtilTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Y2Data extends Y2BaseData {
    /**
     * Gives second-precision local timestamps for the "tm" field of every event.
     */
    private static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static caches that initMap fills only while they are empty, so each lookup normally runs
     * once per process.
     */
    private static String versionName = null, osName, osVersion, pkgName, publishChannel = null, localIp = null,
            resilution = null;

    /**
     * Registers the Application before reading config, because the config, channel and device
     * lookups all go through Y2BaseApplication's stored instance.
     */
    public static final void init(Application application, String appId) {
        Y2BaseApplication.setInstance(application);
        ConfigUtils.initConfigFromLocalFile();
        if (Constants.DEBUG) {
            Toast.makeText(application, getAppid() + "&" + getGameChannel() + "&" + Constants.IXLATIA_REPOST_DATA_URL,
                    Toast.LENGTH_SHORT).show();
        }
        Y2Data.setAppId(appId);
        // An empty or null id stops here, so no saved events are resent, and later reportData and
        // getData calls also return early.
        if (TextUtils.isEmpty(getAppid())) {
            Log.e("Y2Data", "Error:appId is NULL!");
            return;
        }
        // Resends events that failed in earlier sessions before any new report is made.
        loadLocalData();
    }

    /**
     * Resends each stored entry only when a network is connected. Every preference value is cast
     * to String and sent as-is as the JSON body that reportData saved. On success the entry is
     * deleted. On failure it stays under the same key for the next init, so retries never create
     * copies.
     */
    private static void loadLocalData() {
        if (UtilTool.isNetworkConnected(Y2BaseApplication.getAppInstance())) {
            // Takes the whole preferences map, so any non-String value stored there would fail the
            // cast below with a ClassCastException.
            Map<String, ?> localData = UtilTool.getPreferencesMap(Y2BaseApplication.getAppInstance());
            LogUtils.e("local-ixlatia-data", "localData-size:" + localData.size());
            if (localData.size() > 0) {
                for (Map.Entry<String, ?> map : localData.entrySet()) {
                    LogUtils.i("local-ixlatia-data", (String) map.getValue());
                    String type, sp_key = map.getKey();
                    // Keys are written as "type,time,id" by reportData's error path, so "start,12345,<id>"
                    // gives "start". Report type names must therefore contain no comma.
                    type = sp_key.split(",")[0];
                    NetUtil.getInstance().reportY2DataToServer(type, (String) map.getValue(), new NetUtil.IRequestListener() {
                        @Override
                        public void onRequestSuccess(BaseResult bundle) {
                            LogUtils.i("local-y2data", "success:type=" + type);
                            // Deletes the entry only after the server accepts it, so an entry
                            // whose resend fails stays stored.
                            UtilTool.removePreferencesByKey(Y2BaseApplication.getAppInstance(), sp_key);
                        }

                        @Override
                        public void onRequestError(int reason, int responseCode, String errorMessage) {
                            // Nothing is saved here because the entry is still stored under its
                            // original key.
                            LogUtils.i("local-y2data", "save_pre:type=" + type);
                        }
                    });
                }
            }
        } else {
            // Reached when offline; stored entries are left untouched until a later init finds a
            // connection.
            LogUtils.i("-------", "local no data!");
        }
    }

    /**
     * Builds the shared fields through initMap, then adds the fields for the event type, reading
     * them from data by key. A missing key stores a null value. Every type except
     * REPORTDATA_SPLASH reads data, so a null map fails on those types. Failed posts are saved for
     * loadLocalData to resend.
     */
    public static void reportData(int reportType, Map<String, String> data) {
        if (TextUtils.isEmpty(getAppid())) {
            Log.e("Y2Data", "Error:appId is NULL!");
            return;
        }
        final Map<String, String> hashmap = new HashMap<>();
        String type_str = "";
        // Must run before the switch: it fills versionName, localIp, osName, osVersion and
        // resilution, which the cases read. Otherwise the first report would carry nulls.
        initMap(hashmap);
        switch (reportType) {
            case REPORTDATA_SPLASH:
                type_str = "start";
                hashmap.put("vi", versionName);
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ia", "null");
                hashmap.put("dp", Build.MODEL);
                hashmap.put("ip", localIp);
                hashmap.put("si", "null");
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("osv", osVersion);
                hashmap.put("re", resilution);
                hashmap.put("nt", DeviceId.getAPNType(Y2BaseApplication.getAppInstance()));
                hashmap.put("op", DeviceId.getMobileType(Y2BaseApplication.getAppInstance()));
                hashmap.put("ua", "null");
                break;
            case REPORTDATA_SERVER_LOGIN:
                type_str = "acclogin";
                String serverid = data.get("serverId");
                hashmap.put("vi", versionName);
                hashmap.put("sid", serverid);
                hashmap.put("ur", getUid());
                hashmap.put("an", "null");
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ia", "null");
                hashmap.put("ip", localIp);
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("si", "null");
                hashmap.put("ua", "null");
                break;
            case REPORTDATA_ROLE_LOGIN:
                type_str = "rolelogin";
                String serverid1 = data.get("serverId");
                String roleid1 = data.get("roleId");
                String rolename1 = data.get("roleName");
                String rolelevel1 = data.get("roleLevel");
                hashmap.put("vi", versionName);
                hashmap.put("sid", serverid1);
                hashmap.put("ur", getUid());
                hashmap.put("an", "null");
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ia", "null");
                hashmap.put("ip", localIp);
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("si", "null");
                hashmap.put("ua", "null");
                hashmap.put("ri", roleid1);
                hashmap.put("rn", rolename1);
                hashmap.put("rl", rolelevel1);
                break;
            case REPORTDATA_PAY:
                type_str = "recharge";
                String serverid2 = data.get("serverId");
                String roleid2 = data.get("roleId");
                String rolename2 = data.get("roleName");
                String rolelevel2 = data.get("roleLevel");
                String money = data.get("money");
                String orderid = data.get("orderId");
                hashmap.put("vi", versionName);
                hashmap.put("sid", serverid2);
                hashmap.put("ur", getUid());
                hashmap.put("an", "null");
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ia", "null");
                hashmap.put("ip", localIp);
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("si", "null");
                hashmap.put("ua", "null");
                hashmap.put("ri", roleid2);
                hashmap.put("rn", rolename2);
                hashmap.put("rl", rolelevel2);
                hashmap.put("m", money);
                hashmap.put("rc", "null");
                hashmap.put("oi", orderid);
                break;
            case REPORTDATA_EXITGAME:
                type_str = "logout";
                String serverid3 = data.get("serverId");
                hashmap.put("vi", versionName);
                hashmap.put("sid", serverid3);
                hashmap.put("ur", getUid());
                hashmap.put("an", "null");
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ia", "null");
                hashmap.put("ip", localIp);
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("si", "null");
                hashmap.put("ua", "null");
                hashmap.put("rc", "null");
                break;
            case REPORTDATA_CUSTOMDATA:
                type_str = "individuation";
                String serverid4 = data.get("serverId");
                String roleid4 = data.get("roleId");
                String tag4 = data.get("tag");
                String dat4 = data.get("data");
                hashmap.put("sid", serverid4);
                hashmap.put("st", tag4);
                hashmap.put("li", dat4);
                hashmap.put("si", "null");
                hashmap.put("dp", Build.MODEL);
                hashmap.put("ur", getUid());
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ri", roleid4);
                hashmap.put("vi", versionName);
                hashmap.put("di", getDeviceId());
                hashmap.put("ui", getUDID());
                hashmap.put("ip", localIp);
                hashmap.put("sv", Build.VERSION.SDK);
                hashmap.put("os", osName);
                hashmap.put("osv", osVersion);
                hashmap.put("re", resilution);
                hashmap.put("nt", DeviceId.getAPNType(Y2BaseApplication.getAppInstance()));
                hashmap.put("op", DeviceId.getMobileType(Y2BaseApplication.getAppInstance()));
                break;

            // An unknown type still posts the shared fields with type "". A failed post is then
            // saved under a key like ",12345,<id>", which loadLocalData splits back to "".
            default:
                break;
        }

        // type_str is reassigned in the switch, so it cannot be captured by the anonymous
        // listener; this final copy can.
        final String type = type_str;
        NetUtil.getInstance().reportY2DataToServer(type_str, hashmap, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult bundle) {
                LogUtils.i("y2data", "success:type=" + type);
            }

            @Override
            public void onRequestError(int reason, int responseCode, String errorMessage) {
                // The saved JSON comes from the same hashmap that was posted, so a retry sends the
                // same fields, including the original "tm" time.
                LogUtils.i("y2data", "save_pre:type=" + type);
                // The key is the type, the time in tenths of a second and a random id: 1234567 ms
                // gives "recharge,12345,<id>", so two failures of one type in the same 100 ms keep
                // separate keys.
                UtilTool.savePreferencesData(Y2BaseApplication.getAppInstance(), type + "," + (System.currentTimeMillis() / 100) + "," + UUID.randomUUID(), MaptoJson(hashmap));
            }
        });

    }

    /**
     * Copies every entry into a JSONObject; an empty map gives "{}". With org.json, putting a null
     * value removes the key, so data keys that were missing are left out of the saved JSON. An
     * entry that throws is printed and skipped, and the others are kept.
     */
    public static String MaptoJson(Map<String, String> hashmap) {
        JSONObject object = new JSONObject();
        Iterator<Map.Entry<String, String>> it = hashmap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    /**
     * Adds the fields shared by every event and fills the static caches. osName is only cached
     * here; the per-type cases write it to the map.
     */
    private static void initMap(Map<String, String> hashmap) {
        hashmap.put("tm", sf.format(new Date()));
        hashmap.put("ai", getAppid());
        hashmap.put("gc", getGameChannel());
        hashmap.put("ac", getAdChannel());
        hashmap.put("oi", getPublisherChannel());
        // Each lookup repeats on every report for as long as it returns an empty value, because
        // only a non-empty result stays cached.
        if (TextUtils.isEmpty(versionName)) {
            versionName = UtilTool.getVerName(Y2BaseApplication.getAppInstance());
        }

        if (TextUtils.isEmpty(localIp)) {
            localIp = DeviceId.getLocalHostIp();
        }

        if (TextUtils.isEmpty(resilution)) {
            resilution = DeviceId.resilution(Y2BaseApplication.getAppInstance());
        }

        if (TextUtils.isEmpty(osVersion)) {
            osVersion = android.os.Build.VERSION.RELEASE;
        }

        if (TextUtils.isEmpty(pkgName)) {
            pkgName = UtilTool.getPackageName(Y2BaseApplication.getAppInstance());
        }

        // Placed after the pkgName lookup so the first report already carries the package name.
        hashmap.put("pkg", pkgName);
        if (TextUtils.isEmpty(osName)) {
            osName = "Android";
        }
    }


    /**
     * Returns the literal "NULL" when the app id is unset or the type is unknown. The type must
     * equal a single FLAG constant: 2048 returns the UDID, but 2048|4096 = 6144 matches no case
     * and gives "NULL".
     */
    public static String getData(int type) {
        if (TextUtils.isEmpty(getAppid())) {
            Log.e("Y2Data", "Error:appId is NULL!");
            return "NULL";
        }
        switch (type) {
            case FLAG_GET_AD_CHANNEL:
                return getAdChannel();
            case FLAG_GET_DEVICE_ID:
                return getDeviceId();
            case FLAG_GET_GAME_CHANNEL:
                return getGameChannel();
            case FLAG_GET_UDID:
                return getUDID();
            case FLAG_GET_UID:
                return getUid();
            default:
                return "NULL";
        }

    }
}
