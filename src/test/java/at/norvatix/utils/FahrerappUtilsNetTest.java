/*
 * Checks the plugin's network commands: whether the user switched data off, a timer that turns
 * WiFi off some seconds after it comes on, opening network settings, and two long-lived callbacks.
 * One callback carries debug messages to the server and the other the WebRTC status. Time advances
 * through UtilsFront.idleFor in milliseconds. Network changes are driven by calling the plugin's
 * registered NetworkCallback directly after setting the active network and the telephony type on
 * the shadows.
 */
package at.norvatix.utils;

import static at.norvatix.utils.UtilsFront.ERROR;
import static at.norvatix.utils.UtilsFront.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Mobile data state, the WiFi switch-off timer, the WebRTC status and the debug messages to the server. */
@RunWith(RobolectricTestRunner.class)
public class FahrerappUtilsNetTest {

    @Rule
    public final NoShell noShell = new NoShell();

    @After
    public void tearDown() {
        UtilsFront.destroyAll();
    }

    @Test
    public void userDisabledDataByAirplaneModeOrSetting() throws Exception {
        UtilsFront u = new UtilsFront();
        assertEquals("0", u.exec("USER_DISABLED_DATA").last().getMessage());
        Settings.Global.putInt(u.resolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Airplane mode alone makes the answer "1".
        assertEquals("1", u.exec("USER_DISABLED_DATA").last().getMessage());
        Settings.Global.putInt(u.resolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // On a device Secure reads of mobile_data go to Global (MOVED_TO_GLOBAL); Robolectric keeps
        // the tables apart, so the value is put where the code reads it.
        Settings.Secure.putInt(u.resolver(), "mobile_data", 0);
        assertEquals("1", u.exec("USER_DISABLED_DATA").last().getMessage());
    }

    @Test
    public void wifiIsSwitchedOffSomeSecondsAfterItComesOn() throws Exception {
        UtilsFront u = new UtilsFront();
        WifiManager wifi = (WifiManager) u.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        u.phone().setSimState(TelephonyManager.SIM_STATE_READY);

        // The delay is in seconds: with 30, WiFi is still on after 29000 ms and off once the full
        // 30000 ms have passed.
        assertEquals(OK, u.exec("TURN_WIFI_OFF", 30).last().getStatus());
        UtilsFront.idleFor(29000);
        assertTrue(wifi.isWifiEnabled());
        UtilsFront.idleFor(1000);
        assertFalse(wifi.isWifiEnabled());

        // Switched on again, the network broadcast arms the timer once more.
        wifi.setWifiEnabled(true);
        // The network-state broadcast, not the switch itself, re-arms the timer here.
        u.activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        UtilsFront.idleFor(30000);
        assertFalse(wifi.isWifiEnabled());

        // -1 switches WiFi on, without an answer.
        assertEquals(0, u.exec("TURN_WIFI_OFF", -1).count());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void networkSettingsOpenWithoutAnAnswer() throws Exception {
        UtilsFront u = new UtilsFront();
        // Both commands only start a settings screen and send no result.
        assertEquals(0, u.exec("GO_TO_WLAN_SETTINGS").count());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, u.shadowActivity().getNextStartedActivity().getAction());
        assertEquals(0, u.exec("GO_TO_ETHERNET_SETTINGS").count());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, u.shadowActivity().getNextStartedActivity().getAction());
    }

    @Test
    public void withoutSimTheWifiTimerIsRefused() throws Exception {
        UtilsFront u = new UtilsFront();
        u.phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(ERROR, u.exec("TURN_WIFI_OFF", 30).last().getStatus());
    }

    @Test
    public void debugMessagesReachTheServerCallback() throws Exception {
        UtilsFront u = new UtilsFront();
        // A message sent before INIT_SEND_SRV_DEBUGMSG is dropped rather than queued, so the
        // server callback is still empty right after init.
        FahrerappUtils.sendDebugMsgToServer("lost before init");
        WebFront.Calls server = u.exec("INIT_SEND_SRV_DEBUGMSG");
        assertEquals(0, server.count());

        FahrerappUtils.sendDebugMsgToServer("Taxameter License Request");
        assertEquals("Taxameter License Request", server.last().getStrMessage());
        // keepCallback leaves the server callback open for later messages.
        assertTrue(server.last().getKeepCallback());
        assertEquals(1, server.count());
    }

    @Test
    public void webRtcStatusFollowsTheNetwork() throws Exception {
        UtilsFront u = new UtilsFront();
        ConnectivityManager cm = (ConnectivityManager) u.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        u.phone().setNetworkOperatorName("A1");
        WebFront.Calls server = u.exec("INIT_SEND_SRV_DEBUGMSG");
        ConnectivityManager.NetworkCallback callback = utilsCallback(cm);

        // The Network argument is null, so the status must come from the shadowed active network
        // info and telephony network type.
        callback.onAvailable(null);
        WebFront.Calls rtc = u.exec("GET_WEBRTC_STATUS");
        assertEquals("1", rtc.last().getStrMessage());
        assertTrue(rtc.last().getKeepCallback());
        assertEquals("DATA CONNECTION: WIFI", server.last().getStrMessage());

        // WiFi to 2G: WebRTC is off and the server hears of the mobile network.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        u.phone().setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        callback.onAvailable(null);
        assertEquals("0", rtc.last().getStrMessage());
        // The change from WiFi to mobile sends the server the network kind followed by the
        // operator name.
        assertEquals("DATA CONNECTION: MOBILE NETWORK A1", server.last().getStrMessage());

        // 2G to 4G: WebRTC is on again; mobile to mobile tells the server nothing.
        int told = server.count();
        u.phone().setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        callback.onAvailable(null);
        assertEquals("1", rtc.last().getStrMessage());
        assertEquals(told, server.count());
        // Each onAvailable sent one WebRTC result, each kept open for the next.
        assertEquals(3, rtc.count());
    }

    private static NetworkInfo network(int type) {
        // A connected, available NetworkInfo of the given type, subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static ConnectivityManager.NetworkCallback utilsCallback(ConnectivityManager cm) {
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // startsWith also matches nested and anonymous classes such as FahrerappUtils$1.
            if (cb.getClass().getName().startsWith(FahrerappUtils.class.getName())) {
                return cb;
            }
        }
        throw new AssertionError("FahrerappUtils registered no network callback");
    }
}
