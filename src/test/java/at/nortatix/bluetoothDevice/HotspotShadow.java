package at.nortatix.bluetoothDevice;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's local-only hotspot, which Robolectric's ShadowWifiManager doesn't play: a start is
 * answered on the caller's handler with a reservation for a WPA2 network, a stop ends it.
 */
@Implements(WifiManager.class)
public class HotspotShadow extends ShadowWifiManager {

    static final String SSID = "AndroidShare_4711";
    static final String PASS = "k3yT5dMini";

    /** Hotspots started and stopped since the test began. */
    static int started;
    static int stopped;
    /** A start fails with this reason when it is not -1. */
    static int failReason;

    @RealObject
    private WifiManager manager;

    static void reset() {
        started = 0;
        stopped = 0;
        failReason = -1;
    }

    @Implementation
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        if (failReason != -1) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.onFailed(failReason));
            return;
        }
        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(SSID)
                .setPassphrase(PASS, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        final WifiManager.LocalOnlyHotspotReservation reservation = manager.new LocalOnlyHotspotReservation(config);
        started++;
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.onStarted(reservation));
    }

    @Implementation
    protected void stopLocalOnlyHotspot() {
        stopped++;
    }
}
