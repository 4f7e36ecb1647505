package at.torvivan.fahrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void everyFeatureInConfigYieldsItsPlugin() throws Exception {
        WebFront front = new WebFront();
        assertTrue(front.launchUrl().endsWith("index.html"));
        Collection<PluginEntry> entries = front.pluginEntries();
        assertTrue(entries.size() > 0);
        for (PluginEntry entry : entries) {
            CordovaPlugin plugin = front.plugin(entry.service);
            assertNotNull(entry.service, plugin);
            assertEquals(entry.service, entry.pluginClass, plugin.getClass().getName());
        }
    }
}
