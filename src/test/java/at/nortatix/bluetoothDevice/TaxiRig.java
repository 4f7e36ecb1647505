package at.nortatix.bluetoothDevice;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/** A hub rig whose conf.ini names the devices behind the hub (taximeter, pin pad). */
class TaxiRig {

    final HubRig rig;

    TaxiRig(String sections) throws Exception {
        rig = new HubRig();
        // The given sections are appended to the base conf.ini text in HubRig.CONF.
        rig.hub.setConfigFile((HubRig.CONF + sections).getBytes());
    }

    WebFront.Calls exec(String action, JSONObject arg) throws Exception {
        return rig.front.exec("BluetoothDevicePlugin", action, arg);
    }

    /** The first result whose message holds the text, waited for; null if none came. */
    static JSONObject result(WebFront.Calls c, String text) throws Exception {
        // A one-element array lets the lambda hand back the match.
        PluginResult[] found = new PluginResult[1];
        HubRig.await(() -> {
            // The list is locked while it is iterated, so a result added in the meantime does not
            // break the loop.
            synchronized (c.results) {
                for (PluginResult r : c.results) {
                    if (r.getStrMessage() != null && r.getStrMessage().contains(text)) {
                        found[0] = r;
                        return true;
                    }
                }
            }
            return false;
        }, 30000);
        // The result of the wait is not checked; null means no match came within 30 s.
        return found[0] == null ? null : new JSONObject(found[0].getStrMessage());
    }

    /** Waits for the job's answer and gives it. */
    static PluginResult answer(WebFront.Calls c) {
        // If nothing came within 60 s, last() gives whatever an empty list yields, which callers
        // must handle.
        HubRig.await(() -> c.count() > 0, 60000);
        return c.last();
    }

    /** How many frames the hub took that contain the text. */
    int frames(String text) {
        // This counts frames that contain the text, not how often the text occurs.
        return (int) rig.hub.received().stream().filter(p -> p.contains(text)).count();
    }

    boolean hubGot(String text, long ms) {
        return HubRig.await(() -> frames(text) > 0, ms);
    }

    void close() {
        rig.close();
    }
}
