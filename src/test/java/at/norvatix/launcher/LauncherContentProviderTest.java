/*
 * Tests the LauncherContentProvider plugin against a LauncherConfigProvider registered under its
 * authority before each WebFront is made. All setters and getters share one launcher row, and when
 * no row exists the getters answer fixed defaults. Two actions keep their callback open.
 * INIT_KILL_AB_SESSION answers once the kill-session broadcast arrives. START_DRV_APP_UPDATE sends
 * an update broadcast and answers with the launcher's result broadcast.
 */
package at.norvatix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import at.norvatix.a3customlauncher.LauncherConfigProvider;
import at.torvivan.fahrerapp.WebFront;

import java.io.File;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherContentProviderTest {

    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private WebFront front;

    @Before
    public void setUp() {
        // The provider is registered before the plugin is made, so every call in a test reaches
        // it.
        Robolectric.buildContentProvider(LauncherConfigProvider.class).create(LauncherConfigProvider.AUTHORITY);
        front = new WebFront();
    }

    /**
     * For actions that answer at once: execute must return true, and the last result is handed
     * back.
     */
    private PluginResult call(String action, Object... args) throws Exception {
        WebFront.Calls c = front.exec("LauncherContentProvider", action, args);
        assertTrue(c.returned);
        return c.last();
    }

    @Test
    public void settingsRoundTripInOneLauncherRow() throws Exception {
        assertEquals(OK, call("SET_PIN", "1234", "v2").getStatus());
        call("SET_WHITE_LIST", "com.a", "com.b");
        call("SET_LAUNCHER_VERSION", "3.1");
        call("SET_AUTOSTART_MODE", 1);

        assertEquals("1234", call("GET_PIN").getStrMessage());
        assertEquals("v2", call("GET_PIN_VERSION").getStrMessage());
        // The white list comes back as a JSON array string and the autostart mode as "1", both
        // read through getMessage.
        assertEquals("[\"com.a\",\"com.b\"]", call("GET_WHITE_LIST").getMessage());
        assertEquals("3.1", call("GET_LAUNCHER_VERSION").getStrMessage());
        assertEquals("1", call("GET_AUTOSTART_MODE").getMessage());

        // A direct query on the provider finds one row after four different setters, so each
        // setter updates that row rather than adding one.
        Cursor rows = front.activity.getContentResolver().query(TeuLauncherDescriptor.Config.CONTENT_URI,
                null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void defaultsWhenTheLauncherHasNoRow() throws Exception {
        // Without a row every getter answers its default, and admin mode reads as inactive.
        assertEquals("DEFAULT_PIN_PLACEHOLDER", call("GET_PIN").getStrMessage());
        assertEquals("n/a", call("GET_PIN_VERSION").getStrMessage());
        assertEquals("[]", call("GET_WHITE_LIST").getMessage());
        assertEquals("n/a", call("GET_LAUNCHER_VERSION").getStrMessage());
        assertEquals("FMS Launcher", call("GET_TITLE").getStrMessage());
        assertEquals("0", call("GET_AUTOSTART_MODE").getMessage());
        assertEquals("0", call("IS_ADMIN_MODE_ACTIVE").getMessage());
    }

    @Test
    public void pinIsKeptWhenPinOrVersionIsEmpty() throws Exception {
        call("SET_PIN", "1234", "v1");
        // A new version with an empty PIN, or a new PIN with an empty version, still answers OK
        // but changes nothing: PIN and version stay "1234" and "v1".
        assertEquals(OK, call("SET_PIN", "", "v2").getStatus());
        call("SET_PIN", "9999", "");
        assertEquals("1234", call("GET_PIN").getStrMessage());
        assertEquals("v1", call("GET_PIN_VERSION").getStrMessage());
    }

    @Test
    public void adminModeLastsTenMinutesFromItsStart() throws Exception {
        long now = System.currentTimeMillis();
        // A start 9 minutes ago counts as active and one 11 minutes ago does not, because the
        // window is ten minutes from the start, measured against the current time.
        call("SET_ADMIN_MODE_START", now - 9 * 60 * 1000);
        assertEquals("1", call("IS_ADMIN_MODE_ACTIVE").getMessage());
        call("SET_ADMIN_MODE_START", now - 11 * 60 * 1000);
        assertEquals("0", call("IS_ADMIN_MODE_ACTIVE").getMessage());
    }

    @Test
    public void killSessionBroadcastAnswersTheKeptCallback() throws Exception {
        // No result comes at once; the kept callback answers OK once the broadcast arrives, within
        // 2 s.
        WebFront.Calls c = front.exec("LauncherContentProvider", "INIT_KILL_AB_SESSION");
        assertEquals(0, c.count());
        front.activity.sendBroadcast(new Intent("at.norvatix.launcher.KILL_SESSION"));
        assertEquals(OK, c.await(2000).getStatus());
    }

    @Test
    public void driverAppUpdateGoesToTheLauncherAndBack() throws Exception {
        // A path with no file behind it answers ERROR right away.
        assertEquals(ERROR, call("START_DRV_APP_UPDATE", "/nonexistent/app.apk").getStatus());

        // For an existing file, the last broadcast sent is UPDATE_DRIVER_APP with the file's path
        // in the extra "path".
        File apk = File.createTempFile("driverapp", ".apk");
        apk.deleteOnExit();
        WebFront.Calls c = front.exec("LauncherContentProvider", "START_DRV_APP_UPDATE", apk.getPath());
        List<Intent> sent = shadowOf(front.activity.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals("at.norvatix.launcher.UPDATE_DRIVER_APP", update.getAction());
        assertEquals(apk.getPath(), update.getStringExtra("path"));

        // A result of false answers ERROR with "0" on the open callback once the main looper has
        // delivered the broadcast.
        front.activity.sendBroadcast(new Intent("at.norvatix.launcher.RESULT_UPDATE_DRIVER_APP").putExtra("result", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR, c.last().getStatus());
        assertEquals("0", c.last().getMessage());

        // A second update answers OK on its own new callback when the launcher reports true.
        c = front.exec("LauncherContentProvider", "START_DRV_APP_UPDATE", apk.getPath());
        front.activity.sendBroadcast(new Intent("at.norvatix.launcher.RESULT_UPDATE_DRIVER_APP").putExtra("result", true));
        assertEquals(OK, c.await(2000).getStatus());
    }
}
