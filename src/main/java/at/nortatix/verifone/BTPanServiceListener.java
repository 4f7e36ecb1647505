package at.nortatix.verifone;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Listener for the hidden android.bluetooth.BluetoothPan proxy that E355Plugin.enableBtTethering
 * creates by reflection. When the proxy connects it switches Bluetooth tethering on (the pinpad
 * reaches the phone over Bluetooth PAN); isTethOn asks the proxy whether tethering is on. Where
 * the platform refuses (no permission, no such method), tethering stays as it is and isTethOn
 * tells so, so the plugin falls back to the tethering settings screen.
 */
public class BTPanServiceListener implements BluetoothProfile.ServiceListener {

	private static final String TAG = "E355";

	private final Context context;
	/**
	 * Written by the profile callbacks and read by isTethOn, possibly from other threads.
	 */
	private volatile BluetoothProfile panProxy = null;

	public BTPanServiceListener(Context context) {
		this.context = context;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		Log.d(TAG, "BTPanServiceListener connected, profile " + profile);
		panProxy = proxy;
		try {
			// When isTethOn fails or reports false, switching on is attempted.
			if (!isTethOn()) {
				// The hidden method is looked up by name. If it is missing or refused, the
				// exception is logged and tethering is left unchanged.
				Method setTethering = proxy.getClass().getMethod("setBluetoothTethering", boolean.class);
				setTethering.invoke(proxy, true);
			}
		} catch (Exception e) {
			Log.e(TAG, "BTPanServiceListener setBluetoothTethering " + e);
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		Log.d(TAG, "BTPanServiceListener disconnected, profile " + profile);
		panProxy = null;
	}

	/**
	 * True when the PAN proxy is connected and reports Bluetooth tethering on.
	 */
	public boolean isTethOn() {
		// Read once into a local so that a disconnect cannot null it between the check and the
		// call.
		BluetoothProfile proxy = panProxy;
		if (proxy == null) {
			return false;
		}
		try {
			Method isTetheringOn = proxy.getClass().getMethod("isTetheringOn");
			// A null or failed answer ends in the catch and counts as off.
			return (Boolean) isTetheringOn.invoke(proxy);
		} catch (Exception e) {
			Log.e(TAG, "BTPanServiceListener isTetheringOn " + e);
			return false;
		}
	}
}
