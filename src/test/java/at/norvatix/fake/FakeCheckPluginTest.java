package at.norvatix.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * The root check in initialize stops at the first method that finds root. Every test sets the
 * build tags to "test-keys" before the plugin is made, so the check never reaches its
 * "which su" probe (Runtime.exec) on the machine that runs the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCheckPluginTest {

    private static final int OK = PluginResult.Status.OK.ordinal();

    @Before
    public void testKeys() {
        ShadowBuild.setTags("test-keys");
    }

    private static void autobooker() {
        ShadowBuild.setManufacturer("PIPO");
        ShadowBuild.setModel("X8");
    }

    @Test
    public void gpsMockupCheckSucceedsWithSettingUnsetOrSet() throws Exception {
        autobooker();
        WebFront front = new WebFront();
        assertEquals(OK, front.exec("FakeCheckPlugin", "IS_GPS_MOCKUP_DISABLED").last().getStatus());

        // Above API 19 the setting no longer decides.
        Settings.Secure.putString(front.activity.getContentResolver(), "mock_location", "1");
        assertEquals(OK, front.exec("FakeCheckPlugin", "IS_GPS_MOCKUP_DISABLED").last().getStatus());
    }

    @Test
    public void gpsErrorDialogQuitsOnOk() throws Exception {
        autobooker();
        WebFront front = new WebFront();
        // The bridge calls execute on its own thread, not on the main thread.
        WebFront.Calls[] c = new WebFront.Calls[1];
        Thread bridge = new Thread(() -> {
            try {
                c[0] = front.exec("FakeCheckPlugin", "SHOW_GPS_ERROR_AND_QUIT");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OK, c[0].last().getStatus());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mock Location", shadowOf(dialog).getTitle().toString());
        assertFalse(front.activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front.activity.isFinishing());
    }

    @Test
    public void rootedDeviceIsRefusedUnlessAutobooker() throws Exception {
        WebFront front = new WebFront();
        // Cordova makes the plugin on the bridge thread, at its first call.
        Thread bridge = new Thread(() -> front.plugin("FakeCheckPlugin"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rooted devices are not supported!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front.activity.isFinishing());

        ShadowAlertDialog.reset();
        autobooker();
        new WebFront().plugin("FakeCheckPlugin");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
