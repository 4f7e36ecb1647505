/*
 * Checks the taximeter licence actions against a local licence server started for each test and
 * named to the plug-in in conf.ini as haleLicSrv. A model with a licence function asks the server,
 * reports its refusal as an error, and sends nothing licence-related to the taximeter; a model
 * without one answers error 5 without asking. The server records each request so the test can read
 * the device data the plug-in sent.
 */
package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.nortatix.licenceserver.LicenceServer;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The taximeter licence comes only from the licence server, whose stand-in refuses every device. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterLicenceTest {

    private LicenceServer server;
    private TaxiRig taxi;

    @Before
    public void setUp() throws Exception {
        server = new LicenceServer();
        server.start();
    }

    @After
    public void tearDown() {
        if (taxi != null)
            taxi.close();
        // Stopped after the rig is closed, and on every test, since setUp always starts it.
        server.stop();
    }

    private void connect(int taxId) throws Exception {
        taxi = new TaxiRig("[TAXAMETER]\nid=" + taxId + "\nhaleLicSrv=" + server.url() + "\n");
        taxi.rig.connect(0, null);
        assertTrue(taxi.hubGot("[CTRLCNT]", 30000));
    }

    @Test
    public void refusedLicenceIsReportedAndNothingReachesTheTaximeter() throws Exception {
        // Id 143 is the model the hub tests call MCT07; the model name and serial sent to the
        // server come from this taximeter.
        connect(143);
        WebFront.Calls set = taxi.exec("TAXMTR_SET_LICENSE", new JSONObject());
        PluginResult refused = TaxiRig.answer(set);
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertTrue(refused.getStrMessage(), refused.getStrMessage().startsWith("LicenseRequest onFailure() "));
        Map<String, String> asked = server.requests().get(0);
        assertEquals("MCT-07", asked.get("deviceModelName"));
        assertEquals("07123456", asked.get("deviceSerialNo"));

        // showing the licence reports the refusal as text
        PluginResult shown = TaxiRig.answer(taxi.exec("TAXMTR_SHOW_LICENSE", new JSONObject()));
        assertEquals(PluginResult.Status.OK.ordinal(), shown.getStatus());
        assertTrue(shown.getStrMessage(), shown.getStrMessage().startsWith("Taxameter License Request onFailure() "));

        // After a second exactly two requests exist, one for setting and one for showing the
        // licence, and neither a licence nor a signature frame went to the hub.
        HubRig.await(() -> false, 1000);
        assertEquals(2, server.requests().size());
        assertEquals(0, taxi.frames("[TAXLIC]") + taxi.frames("[TAXSIGN]"));
    }

    /** Models without a licence function answer error 5 and ask no server. */
    @Test
    public void modelWithoutLicenceFunctionAnswersError5() throws Exception {
        connect(132);
        PluginResult r = TaxiRig.answer(taxi.exec("TAXMTR_SET_LICENSE", new JSONObject()));
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        // The error's message is the bare number "5", not JSON.
        assertEquals("5", r.getMessage());
        assertEquals(0, server.requests().size());
    }
}
