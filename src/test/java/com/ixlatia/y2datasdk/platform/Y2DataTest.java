package com.ixlatia.y2datasdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnebex.cs.pump.m4399.UnityApplication;
import com.ixlatia.y2datasdk.platform.net.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Y2DataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidStartsTheManifestsApplication() {
        assertTrue(app instanceof UnityApplication);
    }

    @Test
    public void emptyAppIdStopsInitAndGetData() {
        Y2Data.init(app, "");
        assertEquals("NULL", Y2Data.getData(Y2Data.FLAG_GET_UDID));
        assertEquals("Error:appId is NULL!", ShadowLog.getLogsForTag("Y2Data").get(0).msg);
    }

    @Test
    public void initReadsTheConfigFileAndShowsTheDebugToast() {
        Constants.IXLATIA_REPOST_DATA_URL = "";
        Constants.DEBUG = false;
        Y2Data.init(app, "app-1");
        assertEquals("http://localhost:8765/report", Constants.IXLATIA_REPOST_DATA_URL);
        assertTrue(Constants.DEBUG);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("&1001&http://localhost:8765/report"));
    }

    @Test
    public void getDataAnswersEachFlagAfterInit() {
        Y2Data.init(app, "app-1");
        assertEquals("1001", Y2Data.getData(Y2Data.FLAG_GET_GAME_CHANNEL));
        assertEquals("2002", Y2Data.getData(Y2Data.FLAG_GET_AD_CHANNEL));
        assertEquals(4, Y2Data.getData(Y2Data.FLAG_GET_DEVICE_ID).split("\\|", -1).length);
        String udid = Y2Data.getData(Y2Data.FLAG_GET_UDID);
        assertNotEquals("", udid);
        assertEquals(udid, Y2Data.getData(Y2Data.FLAG_GET_UDID));
        Y2Data.setUid("user-7");
        assertEquals("user-7", Y2Data.getData(Y2Data.FLAG_GET_UID));
        assertEquals("NULL", Y2Data.getData(Y2Data.FLAG_GET_UDID | Y2Data.FLAG_GET_UID));
    }
}
