/*
 * Tests the Firebase plug-in's actions as the web front calls them, reading its crash reports back
 * from Robolectric's log under the FirebaseCrashlytics tag. Log actions collect breadcrumbs that
 * appear, in order and with the device id, in the next reported exception; the report action
 * builds a non-fatal exception whose class name and stack frame come from its arguments. Each test
 * gets a fresh WebFront whose activity is torn down afterwards.
 */
package at.nortatix.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import at.torvivan.fahrerapp.WebFront;

/**
 * Robolectric instruments the net.bytebuddy.android package so the listed shadow class applies to
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidClassLoadingStrategy.class, instrumentedPackages = "net.bytebuddy.android")
public class FirebasePluginTest {

    private static final String FB = "FirebasePlugin";
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private WebFront front;

    @Before
    public void setUp() {
        // The reports carry this ANDROID_ID both as user and as imei.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        front = new WebFront();
    }

    @After
    public void tearDown() {
        front.controller.pause().stop().destroy();
    }

    /**
     * Newest first, so a report from an earlier step in the same test is skipped; log lines
     * without a throwable are breadcrumbs, not reports. Null if nothing was reported.
     */
    private static ShadowLog.LogItem lastReport() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).throwable != null) {
                return items.get(i);
            }
        }
        return null;
    }

    @Test
    public void logActionsLeaveBreadcrumbsForTheNextReport() throws Exception {
        assertEquals(OK, front.exec(FB, "log", new JSONObject("{text:'tour 17 started'}")).last().getStatus());
        assertEquals(OK, front.exec(FB, "logcat", new JSONObject("{text:'meter on'}")).last().getStatus());

        FirebasePlugin.report(new IllegalStateException("meter lost"));

        ShadowLog.LogItem report = lastReport();
        assertEquals("meter lost", report.throwable.getMessage());
        assertTrue(report.msg.contains("user=a1b2c3d4e5f60718"));
        assertTrue(report.msg.contains("imei=a1b2c3d4e5f60718"));
        // Breadcrumbs keep their order: the first logged text stands before the second.
        assertTrue(report.msg.indexOf("tour 17 started") < report.msg.indexOf("meter on"));
    }

    @Test
    public void reportSendsANonFatalNamedAfterItsCluster() throws Exception {
        WebFront.Calls c = front.exec(FB, "report",
                new JSONObject("{cluster:'at.example.TourSyncError', error:'timeout', line:42}"));
        // Unlike the log actions this waits up to 20 s for the answer instead of reading it right
        // after exec.
        PluginResult result = c.await(20000);
        assertNotNull(result);
        assertEquals(result.getStrMessage(), OK, result.getStatus());
        ShadowLog.LogItem report = lastReport();
        assertEquals("at.example.TourSyncError", report.throwable.getClass().getName());
        StackTraceElement frame = report.throwable.getStackTrace()[0];
        assertEquals("FirebasePlugin.java:42", frame.getFileName() + ":" + frame.getLineNumber());
    }

    @Test
    public void missingValuesAnswerErrorAndOtherActionsAnswerNothing() throws Exception {
        assertEquals(ERROR, front.exec(FB, "log", new JSONObject()).last().getStatus());
        assertEquals(ERROR, front.exec(FB, "report", new JSONObject("{error:'no cluster'}")).last().getStatus());
        WebFront.Calls crash = front.exec(FB, "crash");
        WebFront.Calls unknown = front.exec(FB, "explode");
        // Both calls return, but neither sends a result, so last() is null.
        assertTrue(crash.returned && unknown.returned);
        assertNull(crash.last());
        assertNull(unknown.last());
    }
}
