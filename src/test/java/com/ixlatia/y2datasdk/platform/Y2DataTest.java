/*
 * Robolectric tests that drive Y2Data only through init, getData, setUid and reportData. Each test
 * captures stdout, so the lines DataServer prints for each report can be searched field by field.
 * Tests that need a server start DataServer on 8765, the port the assets config names, and @After
 * stops it. Sends finish on a background thread, so tests poll ShadowLog for the listener's log
 * line instead of checking right after reportData. The assertions depend on the config's report
 * URL and debug=true, and on the channel values 1001, 2002 and 3003.
 */
package com.ixlatia.y2datasdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnebex.cs.pump.m4399.UnityApplication;
import com.ixlatia.y2datasdk.platform.net.Constants;
import com.ixlatia.y2datasdk.platform.utils.UtilTool;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import stubs.DataServer;

@RunWith(RobolectricTestRunner.class)
public class Y2DataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private HttpServer server;

    @Before
    public void capturePrintedReports() {
        // Autoflush makes each println reach the buffer at once. @After puts the real stdout back
        // so later tests still print.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        // Tests that never start a server leave this null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Waits for the log line that a report's listener writes once the send is answered. */
    private static boolean awaitLog(String tag, String msg) throws InterruptedException {
        // Polls up to 200 times with 50 ms between tries, giving up after about 10 s. It returns
        // true as soon as any line under the tag equals msg exactly.
        for (int i = 0; i < 200; i++) {
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private String printedReport(String type) {
        // Takes the first printed line whose type matches and adds a trailing space, so a field at
        // the end of the line still matches " key=value ". For example, "report type=logout
        // sid=s1" becomes "... sid=s1 ". When no line matches it returns "", which makes every
        // contains check fail.
        for (String line : printed.toString().split("\n")) {
            // The space after the type stops "logout" from matching a type that merely starts with
            // it.
            if (line.startsWith("report type=" + type + " ")) {
                return line + " ";
            }
        }
        return "";
    }

    @Test
    public void androidStartsTheManifestsApplication() {
        assertTrue(app instanceof UnityApplication);
    }

    @Test
    public void emptyAppIdStopsInitGetDataAndReports() {
        // With an empty appId, init, getData and reportData each log the error once, so the count
        // must be exactly 3. getData answers with the text "NULL", and the refused report is not
        // saved.
        Y2Data.init(app, "");
        assertEquals("NULL", Y2Data.getData(Y2Data.FLAG_GET_UDID));
        Y2Data.reportData(Y2Data.REPORTDATA_SPLASH, null);
        assertEquals(3, ShadowLog.getLogsForTag("Y2Data").stream()
                .filter(item -> item.msg.equals("Error:appId is NULL!")).count());
        assertTrue(UtilTool.getPreferencesMap(app).isEmpty());
    }

    @Test
    public void initReadsTheConfigFileAndShowsTheDebugToast() {
        // Constants are static and shared by every test in the JVM. Resetting them first proves
        // that this init call is what wrote them.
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
        // The limit of -1 keeps empty parts, so an unavailable value still counts. For example,
        // "a||c|" gives 4 parts.
        assertEquals(4, Y2Data.getData(Y2Data.FLAG_GET_DEVICE_ID).split("\\|", -1).length);
        String udid = Y2Data.getData(Y2Data.FLAG_GET_UDID);
        assertNotEquals("", udid);
        assertEquals(udid, Y2Data.getData(Y2Data.FLAG_GET_UDID));
        Y2Data.setUid("user-7");
        assertEquals("user-7", Y2Data.getData(Y2Data.FLAG_GET_UID));
        // A combination of flags is not one of the known flags, so it also gives "NULL".
        assertEquals("NULL", Y2Data.getData(Y2Data.FLAG_GET_UDID | Y2Data.FLAG_GET_UID));
    }

    @Test
    public void reportsReachTheServerWithCommonAndTypeFields() throws Exception {
        server = DataServer.start(8765);
        Y2Data.init(app, "app-1");
        Y2Data.setUid("user-7");
        Map<String, String> data = new HashMap<>();
        data.put("serverId", "s1");
        data.put("roleId", "r1");
        data.put("money", "6");
        data.put("orderId", "order-9");
        Y2Data.reportData(Y2Data.REPORTDATA_ROLE_LOGIN, data);
        Y2Data.reportData(Y2Data.REPORTDATA_PAY, data);
        // awaitLog checks the whole log, so the two reports may finish in either order.
        assertTrue(awaitLog("y2data", "success:type=recharge"));
        assertTrue(awaitLog("y2data", "success:type=rolelogin"));

        String roleLogin = printedReport("rolelogin");
        // Each field is padded with spaces on both sides, so "ri=r1" cannot match inside a longer
        // value such as "ri=r10".
        for (String field : new String[] {" ai=app-1 ", " gc=1001 ", " ac=2002 ", " oi=3003 ",
                " pkg=com.galnebex.cs.pump.m4399 ", " vi=1.0.0 ", " sid=s1 ", " ri=r1 ", " ur=user-7 "}) {
            assertTrue(roleLogin + " lacks" + field, roleLogin.contains(field));
        }
        assertTrue(roleLogin.matches(".* tm=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*"));
        String recharge = printedReport("recharge");
        // In the pay report, oi carries the orderId from the data, while the role-login report
        // carries 3003.
        assertTrue(recharge, recharge.contains(" oi=order-9 ") && recharge.contains(" m=6 "));
    }

    @Test
    public void failedReportIsSavedAndResentByTheNextInitWithTheServerUp() throws Exception {
        // No server is running yet, so the send fails with REASON_NETWORK and the report is saved.
        Y2Data.init(app, "app-1");
        Map<String, String> data = new HashMap<>();
        data.put("serverId", "s1");
        Y2Data.reportData(Y2Data.REPORTDATA_EXITGAME, data);
        assertTrue(awaitLog("y2data", "save_pre:type=logout"));
        Map<String, ?> saved = UtilTool.getPreferencesMap(app);
        assertEquals(1, saved.size());
        String key = saved.keySet().iterator().next();
        // The key has the form "type,digits,id", for example "logout,1700000000000,abc".
        assertTrue(key, key.matches("logout,\\d+,.+"));
        // The saved value is the JSON that was posted, so its sid is the serverId that was passed
        // in.
        assertEquals("s1", new JSONObject((String) saved.get(key)).getString("sid"));

        // The second init resends saved reports under the tag "local-y2data". With the server
        // still down that send fails again, and the store must be left unchanged, with no
        // duplicate key.
        Y2Data.init(app, "app-1");
        assertTrue(awaitLog("local-y2data", "save_pre:type=logout"));
        assertEquals(saved, UtilTool.getPreferencesMap(app));

        // With the server up, the third init's resend succeeds, and the saved entry is removed
        // after that success.
        server = DataServer.start(8765);
        Y2Data.init(app, "app-1");
        assertTrue(awaitLog("local-y2data", "success:type=logout"));
        assertTrue(UtilTool.getPreferencesMap(app).isEmpty());
        assertTrue(printedReport("logout").contains(" sid=s1 "));
    }
}
