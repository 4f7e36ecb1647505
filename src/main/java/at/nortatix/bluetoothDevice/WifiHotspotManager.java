/*
 * Starts and stops an Android local-only Wi-Fi hotspot and reports the result to a listener given
 * at construction. turnOnHotspot asks WifiManager for the hotspot, and the system answers through
 * the anonymous callback. The stored reservation is the only shared state: isHotspotStarted tests
 * it, and turnOffHotspot closes and clears it.
 */
package at.nortatix.bluetoothDevice;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

public class WifiHotspotManager {
    private WifiManager wifiManager;
    private WifiManager.LocalOnlyHotspotReservation hotspotReservation;
    private WifiHotspotCallbacks wifiHotspotCallbacks;
    private static final String TAG = "WifiHotspotManager";

    /**
     * The listener may be null, and each call site checks it first.
     */
    WifiHotspotManager(Context appContext, WifiHotspotCallbacks wifiHotspotCallbacks) {
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        this.wifiHotspotCallbacks = wifiHotspotCallbacks;
    }

    public void turnOnHotspot(){

        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread that has one, and the callbacks below run there.
        wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                // Keeping the reservation is what makes isHotspotStarted true and lets
                // turnOffHotspot close it later.
                hotspotReservation = reservation;

                //Get SSID and password here
                WifiConfiguration currentConfig = hotspotReservation.getWifiConfiguration();
                printCurrentConfig(currentConfig);

                Log.v(TAG, "Local Hotspot Started");
                if(wifiHotspotCallbacks != null){
                    wifiHotspotCallbacks.OnWifiHotspotStarted(currentConfig);
                }
            }

            @Override
            public void onStopped() {
                // hotspotReservation stays set here, so isHotspotStarted keeps returning true
                // until turnOffHotspot runs.
                super.onStopped();
                Log.v(TAG, "Local Hotspot Stopped");
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Log.v(TAG, "Local Hotspot failed to start");
                if(wifiHotspotCallbacks != null){
                    // Failure reuses the start callback with a null config, and the reason code is
                    // not passed on.
                    wifiHotspotCallbacks.OnWifiHotspotStarted(null);
                }
            }
        }, new Handler());
    }


    public void turnOffHotspot(){
        if (hotspotReservation != null) {
            hotspotReservation.close();
            // Clearing the field after close makes a second call do nothing.
            hotspotReservation = null;
            Log.v(TAG, "Turned off hotspot");
        }
    }

    public boolean isHotspotStarted()
    {
        return hotspotReservation != null;
    }

    private void printCurrentConfig(WifiConfiguration WiFiConfig) {
        Log.v(TAG, "SSID is : " + WiFiConfig.SSID);
    }

    public interface WifiHotspotCallbacks {
        // currentConfig is null when the hotspot failed to start
        void OnWifiHotspotStarted(WifiConfiguration currentConfig);
    }

}
