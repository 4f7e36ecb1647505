/*
 * Delivers the broadcasts the app's receivers handle and checks their effects. An update of the
 * app itself sets KnoxCustomizationPlugin.isFirstRunAfterUpdate and starts MainActivity, and
 * MY_PACKAGE_REPLACED also leaves a sticky reboot request. Enabling the device admin lets the
 * plugin put the camera on the focus monitoring list, and completed provisioning starts
 * MainActivity. Started activities are taken one by one from the shadow application's queue.
 */
package at.nortatix.knoxcustomization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import at.torvivan.fahrerapp.MainActivity;
import at.torvivan.fahrerapp.WebFront;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private WebFront front;

    @Before
    public void setUp() {
        // The flag is static and would carry over from an earlier test, so each test starts with
        // it set to false.
        KnoxCustomizationPlugin.isFirstRunAfterUpdate = false;
    }

    @After
    public void tearDown() {
        // Each of the four tests assigns front, so it is closed here without a null check.
        KnoxTestDevice.close(front);
    }

    /** Sends the broadcast as the system would; the manifest's receivers get it. */
    private static void broadcast(Intent intent) {
        KnoxTestDevice.app().sendBroadcast(intent);
        // The receivers run on the main looper; idling it delivers the broadcast before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ComponentName nextStarted() {
        Intent intent = shadowOf(KnoxTestDevice.app()).getNextStartedActivity();
        // Returns null when no further activity start is queued; each call takes the next start
        // from the queue.
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void ownUpdateRelaunchesTheApp() {
        front = new WebFront();
        // (Robolectric does not match the manifest's data scheme, so the receiver gets the intent directly)
        new StdAppUpdateReceiver().onReceive(KnoxTestDevice.app(),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.waze")));
        // A replaced package other than the app itself neither sets the flag nor starts an
        // activity. Only the app's own package name does both.
        assertFalse(KnoxCustomizationPlugin.isFirstRunAfterUpdate);
        assertNull(nextStarted());

        new StdAppUpdateReceiver().onReceive(KnoxTestDevice.app(),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:at.torvivan.fahrerapp")));
        assertTrue(KnoxCustomizationPlugin.isFirstRunAfterUpdate);
        assertEquals(MainActivity.class.getName(), nextStarted().getClassName());
    }

    @Test
    public void myPackageReplacedLeavesTheRebootRequestAndRelaunches() {
        front = new WebFront();
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertTrue(KnoxCustomizationPlugin.isFirstRunAfterUpdate);
        assertEquals(MainActivity.class.getName(), nextStarted().getClassName());
        // sticky: a receiver registered later still gets it
        assertNotNull(KnoxTestDevice.app().registerReceiver(null, new IntentFilter("at.torvivan.app.REBOOT_DEVICE")));
    }

    @Test
    public void enabledAdminLetsThePluginAskForTheFocusChanges() {
        front = new WebFront();
        // without the admin Knox refused the plugin's start-up settings
        KnoxTestDevice.makeAdmin();
        // The list is empty before the admin-enabled broadcast, so the camera entry checked
        // afterwards comes from handling that broadcast.
        assertTrue(KnoxTestDevice.appPolicy().getPackagesFromFocusMonitoringList().isEmpty());

        broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(KnoxTestDevice.app(), DevAdminReceiver.class)));

        assertTrue(KnoxTestDevice.appPolicy().getPackagesFromFocusMonitoringList().contains("com.sec.android.app.camera"));
    }

    @Test
    public void provisioningCompleteStartsTheApp() {
        front = new WebFront();
        // The app is made the profile owner before the provisioning-complete broadcast is sent.
        shadowOf(KnoxTestDevice.app().getSystemService(android.app.admin.DevicePolicyManager.class))
                .setProfileOwner(new ComponentName(KnoxTestDevice.app(), DevAdminReceiver.class));

        broadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                .setComponent(new ComponentName(KnoxTestDevice.app(), DevAdminReceiver.class)));

        assertEquals(MainActivity.class.getName(), nextStarted().getClassName());
    }
}
