package com.galnebex.cs.pump.m4399;

import android.app.Application;

import com.ixlatia.y2datasdk.platform.Y2Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the game scripts' part: Android starts UnityApplication, then the game initialises the
 * SDK, sends each report type and asks for each id. Run it with the data server stand-in up:
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playsOneSession() throws InterruptedException {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        Y2Data.init(application, "demo-app");
        Y2Data.setUid("player-1");

        Map<String, String> data = new HashMap<>();
        data.put("serverId", "s1");
        data.put("roleId", "r42");
        data.put("roleName", "Blob");
        data.put("roleLevel", "7");
        data.put("money", "6");
        data.put("orderId", "order-1001");
        data.put("tag", "level_up");
        data.put("data", "level=7");
        int[] reports = {Y2Data.REPORTDATA_SPLASH, Y2Data.REPORTDATA_SERVER_LOGIN, Y2Data.REPORTDATA_ROLE_LOGIN,
                Y2Data.REPORTDATA_PAY, Y2Data.REPORTDATA_EXITGAME, Y2Data.REPORTDATA_CUSTOMDATA};
        for (int report : reports) {
            Y2Data.reportData(report, data);
        }
        // Each report's listener logs under "y2data" once the server has answered it.
        for (int i = 0; i < 400 && ShadowLog.getLogsForTag("y2data").size() < reports.length; i++) {
            Thread.sleep(50);
        }

        System.out.println("udid: " + Y2Data.getData(Y2Data.FLAG_GET_UDID));
        System.out.println("uid: " + Y2Data.getData(Y2Data.FLAG_GET_UID));
        System.out.println("device id: " + Y2Data.getData(Y2Data.FLAG_GET_DEVICE_ID));
        System.out.println("game channel: " + Y2Data.getData(Y2Data.FLAG_GET_GAME_CHANNEL));
        System.out.println("ad channel: " + Y2Data.getData(Y2Data.FLAG_GET_AD_CHANNEL));
    }
}
