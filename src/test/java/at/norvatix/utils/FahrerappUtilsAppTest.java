/*
 * Drives the utility plugin's app actions through UtilsFront on a Robolectric device and checks
 * what each answers. The actions covered are version strings of this app, of installed packages
 * and of an APK file, opening another app or an intent action, going home, killing the process and
 * wiping app data. Each test builds its own front and seeds the fake package manager, Build values
 * or preferences through Robolectric shadows. It then reads the status and message of the last
 * result the action sent back. destroyAll runs after every test.
 */
package at.norvatix.utils;

import static at.norvatix.utils.UtilsFront.ERROR;
import static at.norvatix.utils.UtilsFront.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;

import at.torvivan.fahrerapp.WebFront;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/** Versions of this and other apps, and the app and device control actions. */
@RunWith(RobolectricTestRunner.class)
public class FahrerappUtilsAppTest {

    @Rule
    public final NoShell noShell = new NoShell();

    @After
    public void tearDown() {
        UtilsFront.destroyAll();
    }

    @Test
    public void versionsOfTheAppAndOfGoogleApps() throws Exception {
        UtilsFront u = new UtilsFront();
        // The version name comes back as a string message, the version code through getMessage.
        assertEquals("1.0.0", u.exec("GET_APP_VERSION").last().getStrMessage());
        assertEquals("1", u.exec("GET_APP_VERSION_CODE").last().getMessage());

        u.install("com.google.android.gms", "23.1.2 (190400-123456789)");
        u.install("com.android.vending", "39.4.16-21");
        JSONObject v = new JSONObject(u.exec("GET_GOOGLE_APPS_VERSIONS").last().getStrMessage());
        // '23.1.2 (190400-123456789)' comes back as '23.1.2' with the bracketed build part
        // dropped, while the store version has no such part and is returned whole, hyphen
        // included.
        assertEquals("23.1.2", v.getString("com.google.android.gms"));
        assertEquals("39.4.16-21", v.getString("com.android.vending"));
        // A listed package that is not installed still gets its key, holding an empty string
        // rather than being left out.
        assertEquals("", v.getString("com.google.android.apps.maps"));
    }

    @Test
    public void softPosVersionIsTheFirstInstalledWithoutItsSuffix() throws Exception {
        UtilsFront u = new UtilsFront();
        // With none of the packages installed both answers are empty strings, not errors.
        assertEquals("", u.exec("GET_SOFTPOS_APP_VERSION").last().getStrMessage());
        assertEquals("", u.exec("GET_SOFTPOS_PIN_VERSION").last().getStrMessage());

        u.install("com.fdi.softpos", "9.0.0");
        u.install("com.fdi.softpos.int", "3.2.1-int-b7");
        u.install("com.fdi.softpos.pin", "1.0.3");
        // The plain package is installed first and has the highest version, yet the answer comes
        // from the .int package, so the plugin's own lookup order decides; '3.2.1-int-b7' is cut
        // back to '3.2.1'.
        assertEquals("3.2.1", u.exec("GET_SOFTPOS_APP_VERSION").last().getStrMessage());
        assertEquals("1.0.3", u.exec("GET_SOFTPOS_PIN_VERSION").last().getStrMessage());
    }

    @Test
    public void versionOfAnApkFile() throws Exception {
        UtilsFront u = new UtilsFront();
        PackageInfo apk = new PackageInfo();
        apk.packageName = "at.torvivan.fahrerapp";
        apk.versionName = "2.7.0";
        apk.versionCode = 270;
        // The shadow returns this PackageInfo only for this exact path, so any other path reads as
        // a missing archive.
        shadowOf(u.activity.getPackageManager()).setPackageArchiveInfo("/sdcard/Download/fahrerapp.apk", apk);

        assertEquals("2.7.0", u.exec("GET_APP_VERSION_OF_PASSED_APK_FULL_PATH", "/sdcard/Download/fahrerapp.apk").last().getStrMessage());
        assertEquals("270", u.exec("GET_APP_VERSION_CODE_OF_PASSED_APK_FULL_PATH", "/sdcard/Download/fahrerapp.apk").last().getMessage());
        WebFront.Calls missing = u.exec("GET_APP_VERSION_CODE_OF_PASSED_APK_FULL_PATH", "/sdcard/Download/none.apk");
        assertEquals(ERROR, missing.last().getStatus());
        assertEquals("APK not found or invalid", missing.last().getStrMessage());
    }

    @Test
    public void openAppByPackageNameOrByAction() throws Exception {
        UtilsFront u = new UtilsFront();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.navi";
        launcher.activityInfo.name = "com.example.navi.Main";
        shadowOf(u.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.navi"), launcher);

        assertEquals(OK, u.exec("OPEN_APP_BY_PACKAGE_NAME", "com.example.navi").last().getStatus());
        Intent started = u.shadowActivity().getNextStartedActivity();
        assertEquals("com.example.navi", started.getComponent().getPackageName());
        // Masking the flags checks that no-history and exclude-from-recents are both set, whatever
        // other flags the launch adds.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));

        // Given a settings action string instead of a package name, the same command starts an
        // activity with that action.
        assertEquals(OK, u.exec("OPEN_APP_BY_PACKAGE_NAME", "android.settings.WIFI_SETTINGS").last().getStatus());
        assertEquals("android.settings.WIFI_SETTINGS", u.shadowActivity().getNextStartedActivity().getAction());

        WebFront.Calls unknown = u.exec("OPEN_APP_BY_PACKAGE_NAME", "com.example.none");
        assertEquals("packagename not found", unknown.last().getStrMessage());
        // An unknown name starts nothing and answers a fixed message.
        assertNull(u.shadowActivity().getNextStartedActivity());
    }

    @Test
    public void homeScreenMemoryAndKill() throws Exception {
        UtilsFront u = new UtilsFront();
        assertEquals(OK, u.exec("EXIT_TO_HOME_SCREEN").last().getStatus());
        assertTrue(u.shadowActivity().getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(OK, u.exec("FREE_MEMORY").last().getStatus());
        assertEquals(OK, u.exec("BILDSCHIRMAUSRICHTUNG", 1).last().getStatus());

        // KILL_APP both starts the home screen in a new task and kills the app's own process;
        // ShadowProcess only records the kill, so the test keeps running.
        assertEquals(OK, u.exec("KILL_APP").last().getStatus());
        Intent home = u.shadowActivity().getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void nokiaAutobookerShowsItsOwnLauncher() throws Exception {
        // Manufacturer and model are set before the front is built, so every read the plugin makes
        // sees this device.
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setModel("Nokia 1.3");
        UtilsFront u = new UtilsFront();
        assertEquals(OK, u.exec("EXIT_TO_HOME_SCREEN").last().getStatus());
        // On this device going home starts no activity and sends a broadcast instead.
        assertNull(u.shadowActivity().getNextStartedActivity());
        Intent last = null;
        // Only the last broadcast matters, so the loop overwrites last until the list ends; with
        // no broadcasts last stays null and the assertion below fails.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            last = i;
        }
        assertEquals("at.torvivan.app.SHOW_LAUNCHER", last.getAction());
    }

    @Test
    public void deleteAppDataClearsTheUserDataAndTheSmartPlugChoice() throws Exception {
        UtilsFront u = new UtilsFront();
        SharedPreferences plug = u.activity.getSharedPreferences("MokosmartPlugin", Context.MODE_PRIVATE);
        plug.edit().putInt("usage", 1).putString("mac", "C4:7C:8D:6A:11:22").commit();

        assertEquals(OK, u.exec("DELETE_APP_DATA").last().getStatus());
        // The plug keys are reset rather than removed: usage becomes -1 and mac an empty string,
        // values the defaults 0 and null would not give.
        assertEquals(-1, plug.getInt("usage", 0));
        assertEquals("", plug.getString("mac", null));
        ActivityManager am = (ActivityManager) u.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Besides the preference reset, the shadow records that clearing the application user data
        // was requested.
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
