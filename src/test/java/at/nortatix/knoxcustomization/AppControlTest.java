/*
 * Checks the Knox plugin's stopAddApps action with four installed packages, three of them with a
 * launcher activity. Only launchable apps outside the given allow list end up disabled. The
 * allowed app, the package without a launcher and the app itself stay enabled. The YouTube package
 * also stays enabled but is put on the prevent-start and notification block lists.
 */
package at.nortatix.knoxcustomization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {

    @Before
    public void setUp() {
        // Every test runs with the app as the active device admin, so the plugin's Knox calls act
        // on this device.
        KnoxTestDevice.makeAdmin();
    }

    @Test
    public void stopAddAppsDisablesLaunchableAppsThatAreNotAllowed() throws Exception {
        KnoxTestDevice.install("com.example.game", true);
        KnoxTestDevice.install("com.waze", true);
        KnoxTestDevice.install("com.google.android.youtube", true);
        KnoxTestDevice.install("com.example.service", false);
        WebFront front = new WebFront();

        WebFront.Calls c = front.exec("KnoxCustomizationPlugin", "stopAddApps", "com.waze");

        assertTrue(c.returned);
        assertEquals(PluginResult.Status.OK.ordinal(), c.last().getStatus());
        // exec returns before the policy is applied, so the test waits, for up to about 5 seconds,
        // until an allow list appears before it checks the disabled apps.
        assertTrue(KnoxTestDevice.await(() -> KnoxTestDevice.appPolicy().getAppPackageNamesAllWhiteLists().size() > 0));
        assertTrue(KnoxTestDevice.disabledApps().contains("com.example.game"));
        assertFalse(KnoxTestDevice.disabledApps().contains("com.waze"));
        assertFalse(KnoxTestDevice.disabledApps().contains("com.example.service"));
        assertFalse(KnoxTestDevice.disabledApps().contains("at.torvivan.fahrerapp"));
        // google apps stay enabled, but may neither start nor notify
        assertFalse(KnoxTestDevice.disabledApps().contains("com.google.android.youtube"));
        assertTrue(KnoxTestDevice.appPolicy().getPackagesFromPreventStartBlackList().contains("com.google.android.youtube"));
        assertTrue(KnoxTestDevice.appPolicy().getPackagesFromNotificationBlackList().contains("com.google.android.youtube"));
        assertTrue(KnoxTestDevice.appPolicy().getAppPackageNamesAllWhiteLists().get(0).entries.contains("com.waze"));
    }
}
