package com.ixlatia.y2datasdk.platform.base;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixlatia.y2datasdk.platform.application.Y2BaseApplication;
import com.ixlatia.y2datasdk.platform.utils.DeviceId;
import com.ixlatia.y2datasdk.platform.utils.UtilTool;

import java.util.Map;

/**
 * Analytics SDK interface
 */
public class Y2BaseData {
	/**
	 * These are distinct powers of two, but getData and reportData compare exact values, so OR-ed
	 * combinations match nothing.
	 */
	public static final int FLAG_GET_UDID = 2048;
	public static final int FLAG_GET_UID = 4096;
	public static final int FLAG_GET_DEVICE_ID = 8192;
	public static final int FLAG_GET_GAME_CHANNEL = 16384;
	public static final int FLAG_GET_AD_CHANNEL = 32768;
	public static final int REPORTDATA_SPLASH = 1;
	public static final int REPORTDATA_SERVER_LOGIN = 2;
	public static final int REPORTDATA_ROLE_LOGIN = 4;
	public static final int REPORTDATA_PAY = 8;
	public static final int REPORTDATA_EXITGAME = 16;
	public static final int REPORTDATA_CUSTOMDATA = 32;

	protected static final String getUDID() {
		return DeviceId.getDeviceUDID(Y2BaseApplication.getAppInstance());
	}

	/**
	 * get device id
	 *
	 * @return string
	 */
	protected static final String getDeviceId() {
		try {
			// If any lookup throws, the whole id becomes "NULL" rather than a partial value. Null
			// parts appear as the text "null" in the "a|b|c|d" string.
			String androidId = Settings.Secure.getString(Y2BaseApplication.getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			String macStr = UtilTool.getLocalMacAddress(Y2BaseApplication.getAppInstance());
			String imeiStr = UtilTool.getDeviceId(Y2BaseApplication.getAppInstance());
			String sn = UtilTool.getDeviceSerial();
			return String.format("%s|%s|%s|%s", androidId, macStr, imeiStr, sn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "NULL";
	}

	/**
	 * get uid
	 *
	 * @return uid, default is "null"
	 */
	private static String uid = "null";

	/**
	 * Returns the text "null" until setUid is called.
	 */
	protected static final String getUid() {
		return uid;
	}

	/**
	 * set uid
	 *
	 * @param u u
	 */
	public static void setUid(String u) {
		uid = u;
	}

	private static String appid;

	/**
	 * get appid
	 *
	 * @return string
	 */
	protected static final String getAppid() {
		return appid;
	}

	/**
	 * set appid
	 *
	 * @param appId appid
	 */
	protected static void setAppId(String appId) {
		appid = appId;
	}

	/**
	 * get game channel
	 *
	 * @return string
	 */
	private static String channel;
	private static final String GAME_CHANNEL = "IXLATIA_CHANNEL";

	protected static final String getGameChannel() {
		if (TextUtils.isEmpty(channel)) {
			// String.valueOf never yields an empty string from an int, so the meta-data is read
			// only on the first call.
			channel = String.valueOf(UtilTool.getIntMetaData(Y2BaseApplication.getAppInstance(), GAME_CHANNEL));
		}
		return channel;
	}

	private static final String AD_CHANNEL = "Y2AD_CHANNEL";

	/**
	 * get ad channel
	 *
	 * @return string
	 */
	protected static final String getAdChannel() {
		// Unlike the game channel, this is read again on every call.
		return String.valueOf(UtilTool.getIntMetaData(Y2BaseApplication.getAppInstance(), AD_CHANNEL));
	}

	private static final String PUBLISHER_CHANNEL = "Y2PUBLISHER_CHANNEL";

	/**
	 * get publisher channel
	 *
	 * @return string
	 */
	protected static final String getPublisherChannel() {
		return String.valueOf(UtilTool.getIntMetaData(Y2BaseApplication.getAppInstance(), PUBLISHER_CHANNEL));
	}

	/**
	 * init game sdk by appid
	 *
	 * @param application application object,use to get application context
	 * @param appId       appId by create in platform
	 */
	protected static void init(Application application, String appId) {
	}

	/**
	 * @param type report type( REPORTDATA_SPLASH,REPORTDATA_SERVER_LOGIN,REPORTDATA_ROLE_LOGIN,REPORTDATA_PAY,REPORTDATA_EXITGAME,REPORTDATA_CUSTOMDATA)
	 * @param data need report data
	 */
	protected static void reportData(int type, Map<String, String> data) {

	}

	/**
	 * get a data from type
	 * @param type {FLAG_GET_UDID,FLAG_GET_UID,FLAG_GET_DEVICE_ID,FLAG_GET_GAME_CHANNEL,FLAG_GET_AD_CHANNEL}
	 * @return string
	 */
	protected static String getData(int type) {
		// Static methods are hidden, not overridden, so only calls made through Y2Data reach its
		// real getData. Calls through this class return null.
		return null;
	}

	/**
	 * call back interface
	 */
	protected abstract class CallBack{
		public abstract void onBack(int errorCode,String errorMsg);
	}
}
