/*
 * Checks the overlay and unknown-sources permission commands and the export and cleanup of log
 * files. A permission request starts a settings screen for a result, u.answer delivers that
 * result, and the test then reads what the pending call got back. The plugin keeps the overlay
 * grant in a static field, so a Before step resets it by reflection ahead of every test. Log tests
 * write files into the public Downloads log folder and read back the exported file whose path the
 * command returns inside JSON.
 */
package at.norvatix.utils;

import static at.norvatix.utils.UtilsFront.ERROR;
import static at.norvatix.utils.UtilsFront.OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import at.torvivan.fahrerapp.WebFront;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The overlay and unknown-sources permissions, and the log files. */
@RunWith(RobolectricTestRunner.class)
public class FahrerappUtilsFilesTest {

    @Rule
    public final NoShell noShell = new NoShell();

    /** The plugin caches an overlay grant in a static field, which outlives a test in this JVM. */
    @Before
    public void forgetCachedOverlayGrant() throws Exception {
        // The field is static, hence the null target; setAccessible lets the write through
        // whatever the field's access modifier.
        Field cached = FahrerappUtils.class.getDeclaredField("hasDrawOverPermission");
        cached.setAccessible(true);
        cached.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        UtilsFront.destroyAll();
    }

    @Test
    public void overlayPermissionIsAskedInSettingsAndThenCached() throws Exception {
        UtilsFront u = new UtilsFront();
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(ERROR, u.exec("CHECK_DRAW_OVER_PERMISSION").last().getStatus());

        WebFront.Calls refused = u.exec("REQU_DRAW_OVER_PERMISSION");
        u.answer(Activity.RESULT_CANCELED, null);
        // With overlays still refused, a cancelled result leaves the call with ERROR.
        assertEquals(ERROR, refused.last().getStatus());

        WebFront.Calls granted = u.exec("REQU_DRAW_OVER_PERMISSION");
        Intent settings = u.shadowActivity().peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app alone, through a package: data URI.
        assertEquals("package:at.torvivan.fahrerapp", settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code says nothing; the grant is read again.
        u.answer(Activity.RESULT_CANCELED, null);
        assertEquals(OK, granted.last().getStatus());

        // Revoking the system grant now changes nothing: the cached flag makes the check answer OK
        // and a new request send no result at all.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(OK, u.exec("CHECK_DRAW_OVER_PERMISSION").last().getStatus());
        assertEquals(0, u.exec("REQU_DRAW_OVER_PERMISSION").count());
    }

    @Test
    public void unknownSourcesPermissionIsAskedInSettings() throws Exception {
        UtilsFront u = new UtilsFront();
        shadowOf(u.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(ERROR, u.exec("CHECK_UNKNOWN_SRC_PERMISSION").last().getStatus());

        WebFront.Calls c = u.exec("REQU_UNKNOWN_SRC_PERMISSION");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                u.shadowActivity().peekNextStartedActivityForResult().intent.getAction());
        shadowOf(u.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        u.answer(Activity.RESULT_OK, null);
        assertEquals(OK, c.last().getStatus());

        // Once installs are allowed, the request answers OK at once and opens no settings screen.
        assertEquals(OK, u.exec("REQU_UNKNOWN_SRC_PERMISSION").last().getStatus());
        assertNull(u.shadowActivity().getNextStartedActivityForResult());
    }

    @Test
    public void logFileJoinsRotatedAndCurrentLog() throws Exception {
        UtilsFront u = new UtilsFront();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "log");
        dir.mkdirs();
        File rotated = write(new File(dir, "logcat.log.1"), "early\n");
        File current = write(new File(dir, "logcat.log"), "late\n");
        // A log file under another name is not part of the export.
        write(new File(dir, "logcat-old.txt"), "old\n");

        String path = new JSONObject(u.exec("CREATE_LOG_FILE").last().getStrMessage()).getString("path");
        // The rotated file comes first and the current log after it.
        assertEquals("early\nlate\n", read(new File(path)));

        assertEquals(OK, u.exec("DELETE_LOG_FILE").last().getStatus());
        // Deleting leaves no .txt file in the log folder, yet the current log keeps its content.
        assertArrayEquals(new String[0], dir.list((d, name) -> name.endsWith(".txt")));
        assertEquals("late\n", read(current));

        // Without a rotated file the export holds the current log only.
        rotated.delete();
        path = new JSONObject(u.exec("CREATE_LOG_FILE").last().getStrMessage()).getString("path");
        assertEquals("late\n", read(new File(path)));
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
