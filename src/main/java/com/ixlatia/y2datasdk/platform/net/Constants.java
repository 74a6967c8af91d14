package com.ixlatia.y2datasdk.platform.net;

/**
 * SDK settings, filled by ConfigUtils.initConfigFromLocalFile().
 */
public class Constants {
    public static boolean DEBUG = false;
    public static String IXLATIA_REPOST_DATA_URL = "";
}
