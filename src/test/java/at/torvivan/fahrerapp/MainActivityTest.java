/*
 * Starts MainActivity through WebFront and checks that its launch URL ends in index.html. It also
 * checks that each feature config.xml names resolves to a plugin whose class is the one
 * configured.
 */
package at.torvivan.fahrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void everyFeatureInConfigYieldsItsPlugin() throws Exception {
        // A device always has an ANDROID_ID (FirebasePlugin's start reads it); Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        WebFront front = new WebFront();
        assertTrue(front.launchUrl().endsWith("index.html"));
        Collection<PluginEntry> entries = front.pluginEntries();
        assertTrue(entries.size() > 0);
        for (PluginEntry entry : entries) {
            CordovaPlugin plugin = front.plugin(entry.service);
            assertNotNull(entry.service, plugin);
            // The service name is the failure message, so a mismatch names the feature; the class
            // is compared by its fully qualified name.
            assertEquals(entry.service, entry.pluginClass, plugin.getClass().getName());
        }
    }
}
