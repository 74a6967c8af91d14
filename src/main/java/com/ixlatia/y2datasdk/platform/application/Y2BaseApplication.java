package com.ixlatia.y2datasdk.platform.application;

import android.app.Application;

/**
 * Holds the application that Y2Data.init hands in, for the SDK's context lookups.
 */
public class Y2BaseApplication {
    private static Application instance;

    public static void setInstance(Application application) {
        instance = application;
    }

    public static Application getAppInstance() {
        return instance;
    }
}
