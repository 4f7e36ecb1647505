package at.nortatix.mokosmartplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import at.norvatix.utils.NoShell;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MokosmartPluginTest {

    private static final int OK = PluginResult.Status.OK.ordinal();

    @Rule
    public final NoShell noShell = new NoShell();

    private final Application app = RuntimeEnvironment.getApplication();
    private WebFront front;

    @After
    public void tearDown() {
        if (front != null) {
            front.controller.pause().stop().destroy();
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MokosmartPlugin", Context.MODE_PRIVATE);
    }

    private static JSONObject status(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    @Test
    public void statusCallbackGetsTheStoredPlugAtOnce() throws Exception {
        prefs().edit().putInt("usage", 1).putString("mac", "C4:7C:8D:6A:11:22").putString("name", "MK117").commit();
        front = new WebFront();
        WebFront.Calls c = front.exec("MokosmartPlugin", "initStatusCallback");
        assertTrue(c.returned);
        PluginResult r = c.last();
        assertEquals(OK, r.getStatus());
        assertTrue(r.getKeepCallback());
        JSONObject s = status(r);
        assertEquals(0, s.getInt("STATUS"));
        assertEquals("MK117", s.getString("NAME"));
        assertEquals(0, s.getInt("PIN"));
        assertEquals("C4:7C:8D:6A:11:22", s.getString("MAC"));
        assertEquals("MK117", s.getString("FULLNAME"));
    }

    @Test
    public void deleteAppDataForgetsThePlug() throws Exception {
        prefs().edit().putInt("usage", 0).putString("mac", "C4:7C:8D:6A:11:22").putString("name", "MK117").commit();
        front = new WebFront();
        WebFront.Calls c = front.exec("FahrerappUtils", "DELETE_APP_DATA");
        assertEquals(OK, c.last().getStatus());
        assertEquals(-1, prefs().getInt("usage", 0));
        assertEquals("", prefs().getString("mac", null));
        assertEquals("", prefs().getString("name", null));

        WebFront.Calls direct = front.exec("MokosmartPlugin", "clearAppData");
        assertTrue(direct.returned);
        assertEquals(0, direct.count());
    }
}
