package com.ixlatia.y2datasdk.platform.utils;

import com.ixlatia.y2datasdk.platform.application.Y2BaseApplication;
import com.ixlatia.y2datasdk.platform.net.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    /** The SDK settings file in the app's assets. */
    public static final String CONFIG_FILE = "y2data_config.properties";

    /**
     * Reads the report URL and the debug flag into Constants. A missing file leaves them as they are.
     */
    public static void initConfigFromLocalFile() {
        Properties config = new Properties();
        try (InputStream in = Y2BaseApplication.getAppInstance().getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (IOException e) {
            LogUtils.e("ConfigUtils", "no " + CONFIG_FILE + ": " + e);
            return;
        }
        Constants.IXLATIA_REPOST_DATA_URL = config.getProperty("report_url", Constants.IXLATIA_REPOST_DATA_URL).trim();
        Constants.DEBUG = Boolean.parseBoolean(config.getProperty("debug", "false").trim());
    }
}
