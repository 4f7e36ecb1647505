/*
 * Implements the ILockedMode contract on top of the ProKioskManager, SettingsManager and
 * SystemManager obtained from CustomDeviceManager: it switches kiosk mode on and off and shapes
 * the power dialog, the enabled settings items, the passcode string, the boot and shutdown
 * animations and the radio settings. The constructor stores the Cordova interface and ParamStore
 * in static fields that the static helpers read, so an instance must exist before any helper
 * touching cordova or paramStore runs. The interface methods delegate to private static helpers.
 * setLockedMode reads the kiosk state before and after the change, applies dialog and lock
 * settings whenever the mode ends up on, and applies the animations only on an off-to-on switch.
 * Most helpers catch and log exceptions (some only SecurityException) and return a default such as
 * -1, false or an empty string.
 */
package at.nortatix.knoxcustomization;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import at.torvivan.fahrerapp.R;

import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.PowerItem;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.custom.SettingsManager;
import com.samsung.android.knox.custom.SystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CordovaInterface;

public class KnoxCustSdkProKioskMode implements ILockedMode {

	private static final String TAG = "KnoxCustomization";
	public static final String ACTION_FAKE_POWER_OFF = "at.nortatix.intent.action.FAKE_POWER_OFF";
	/**
	 * Static and shared by every instance; each construction replaces both references.
	 */
	private static CordovaInterface cordova;
	private static ParamStore paramStore;

	public KnoxCustSdkProKioskMode(CordovaInterface cordova, ParamStore paramStore) {
		// Overwrites the shared static field, so the most recently constructed instance decides
		// which activity and store every helper uses.
		this.cordova = cordova;
		this.paramStore = paramStore;
	}

	@Override
	public boolean isModeSupported() {
		return isProKioskModeSupported();
	}

	@Override
	public boolean getLockedMode() {
		return getProKioskMode();
	}

	@Override
	public int setLockedMode(boolean enable, String passCode, String passCodeId) {
		// Read before the change so the transition check below can tell a fresh enable from a
		// repeated one.
		boolean oldMode = getProKioskMode();
		int rv = setProKioskMode(enable, passCode, passCodeId);
		boolean newMode = getProKioskMode();
		// Runs whenever the mode is on afterwards, including a repeated enable and a failed
		// disable, so these settings are reapplied each time.
		if (newMode) {
			setPowerDialogItems();
			setPowerDialogOptionMode();
			setProKioskModeString();
			KnoxStandardSDK.removeLockScreen();
			KnoxStandardSDK.setMobileDataState();
		}
		// Animation files are copied and registered only when kiosk mode was off and is now on,
		// not on every enable call.
		if (newMode && !oldMode) {
			setBootAnimation();
			setShutdownAnimation();
		}
		return rv;
	}



	@Override
	public boolean hidePwrDialogCustomItems() {
		return hidePowerDialogCustomItems();
	}

	@Override
	public boolean setPwrDialogCustomItems(boolean allwaysShow) {
		return setPowerDialogCustomItems(allwaysShow);
	}

	@Override
	public int changePassword(String oldPwd, String newPwd1, String newPwd2) {
		return changePassCode(oldPwd, newPwd1, newPwd2);
	}

	@Override
	public boolean setSettingEnabledItems(int item) {
		return setSettingsEnabledItems(item);
	}


	private static boolean isProKioskModeSupported() {
		// Support is probed by a harmless getter: any exception from obtaining the manager or
		// calling it yields false, otherwise true.
		boolean isSupported = true;
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			proKioskManager.getPowerDialogCustomItemsState();
		} catch (Exception e) {
			Log.e(TAG, "getProKioskMode(): " + e);
			isSupported = false;
		}
		return isSupported;
	}

	private static int setHomeActivity() {
		int retCode=-1;
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			// Registers this app's package as the home activity; retCode stays -1 if the call
			// throws.
			retCode = proKioskManager.setHomeActivity(cordova.getActivity().getApplicationContext().getPackageName());
		} catch (Exception e) {
			Log.e(TAG, "getProKioskMode(): " + e);
		}
		return retCode;
	}

	private static String getHomeActivity() {
		String pkgName="";
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			// On an exception the empty string initialised above is returned.
			pkgName = proKioskManager.getHomeActivity();
		} catch (Exception e) {
			Log.e(TAG, "getHomeActivity(): " + e);
		}
		return pkgName;
	}

	private static boolean getProKioskMode() {
		boolean status = false;
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

			// Any exception leaves status false, so an unsupported device reads as kiosk mode off.
			status = proKioskManager.getProKioskState();
		} catch (Exception e) {
			Log.e(TAG, "getProKioskMode(): " + e);
		}
		return status;
	}

	private static int setProKioskMode(boolean enable, String passCode, String passCodeId) {
		int resultCode = -1;
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

			// Starting passes this app's package and the passcode; stopping passes only the
			// passcode, which must match the one set on the device.
			resultCode = enable ? proKioskManager.startProKioskMode(cordova.getActivity().getPackageName(), passCode)
					: proKioskManager.stopProKioskMode(passCode);
			// The store is touched only on result 0: enabling saves passCode and passCodeId,
			// disabling clears both, so the store tracks the device-side passcode. A non-zero
			// result or an exception leaves it unchanged.
			if (resultCode == 0) {
				// save passCode and passCodeId
				if (enable) {
					paramStore.setPassCode(passCode, passCodeId);
				} else {
					paramStore.setPassCode("", "");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "enableProKioskMode failed: " + e);
		}
		return resultCode;
	}

	public static void setPowerDialogOptionMode() {
		// Only SecurityException is caught here; any other exception reaches the caller,
		// setLockedMode included.
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

			proKioskManager.setPowerDialogOptionMode(3);
		} catch (SecurityException se) {
			Log.w(TAG, "SecurityException:" + se);
		}
	}

	public static void setPowerDialogItems() {
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			// This is the default layout that setLockedMode applies and that the two-argument
			// overload restores.
			proKioskManager.setPowerDialogItems(0x04); // shutdown
		}
		catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
		}
	}

	private static void deletePowerDialogItems() {
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			proKioskManager.setPowerDialogItems(0x0); // no items
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
		}
	}

	public static boolean setPowerDialogItems(boolean showFakePwrOff, boolean removeAllPwrDlgMenus) {
		// showFakePwrOff true clears the built-in items and adds the custom power-off item; false
		// removes that item and then either clears all built-in items or restores the shutdown
		// entry. The result is true regardless of what the helpers return.
		if (showFakePwrOff) {
			deletePowerDialogItems();
			addFakePowerOffButton();
		} else {
			deleteFakePowerOffButton();
			if (removeAllPwrDlgMenus)
				deletePowerDialogItems(); // alle Menüpunkte aus
			else
				setPowerDialogItems(); // shut down wieder einblenden
		}
		return true;
	}

	private static void setStatusBarMode() {
		CustomDeviceManager.getInstance().getProKioskManager();
	}


	private static void setProKioskModeString() {
		// Obtained outside the try, so a failure here reaches the caller rather than being logged.
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

		try {
			// Publishes the stored passCodeId under string id 112, the id getProKioskModeString
			// reads; the store must already hold the new id, which is why callers save it first.
			proKioskManager.setProKioskString(112, paramStore.getPassCodeId());
		}
		catch (SecurityException se) {
			Log.w(TAG, "SecurityException:" + se);
		}
	}

	public static String getProKioskModeString() {
		String pkForceStopMsg = "";
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
		try {
			// Returns the empty string when the read raises SecurityException.
			pkForceStopMsg = proKioskManager.getProKioskString(112);
		}
		catch (SecurityException se) {
			Log.w(TAG, "SecurityException:" + se);
		}
		return pkForceStopMsg;
	}

	private static boolean setSettingsEnabledItems(int item) {
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
		boolean isOk = false;
		try {
			// Items under mask 7 are disabled first so earlier enabled items there do not stay on
			// beside the new one; for example item 2 leaves only item 2 enabled.
			proKioskManager.setSettingsEnabledItems(false, 7);
			int resCode = proKioskManager.setSettingsEnabledItems(true, item);
			// true only for result 0; a SecurityException or any non-zero code yields false.
			if (resCode == 0) {
				isOk = true;
			}
		} catch (SecurityException se) {
			Log.w(TAG, "SecurityException:" + se);
		}
		return isOk;
	}

	public static boolean hidePowerDialogCustomItems() {
		boolean isOk = true;
		try {
			ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
			// Hiding means turning the custom items state off; the items themselves stay stored.
			proKioskManager.setPowerDialogCustomItemsState(false);
		} catch (Exception e) {
			Log.e(TAG, "hideDialogCustomItems()" + e);
			isOk = false;
		}
		return isOk;
	}

	/*
	 * set a 'Brightness' custom item in the power dialog
	 */
	public static boolean setPowerDialogCustomItems(boolean allwaysShow) {
		boolean isOk = false;
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

		Intent intentToFire = new Intent();
		intentToFire.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intentToFire.setClassName(cordova.getActivity().getPackageName(), SetBrightnessActivity.class.getName());

		// getIdentifier resolves resources by name at run time and returns 0 when none exists;
		// these lookups sit outside the try, so their exceptions reach the caller.
		int imageResId = cordova.getActivity().getResources().getIdentifier("ic_brightness_medium_white_24dp" , "drawable" , cordova.getActivity().getPackageName());
		Drawable d = ContextCompat.getDrawable(cordova.getActivity().getApplicationContext(), imageResId);

		int customItemStringResId = cordova.getActivity().getResources().getIdentifier("brightness", "string", cordova.getActivity().getPackageName());

		try {
			ArrayList<PowerItem> customItems = new ArrayList<PowerItem>();
			// The whole custom list is replaced by this single item with id 0x00, so an existing
			// power-off item with id 0x01 is dropped as well.
			customItems.add(new PowerItem(0x00, (BitmapDrawable)d ,new Intent("at.torvivan.app.OPEN_BRIGHTNESS"), 1 ,cordova.getActivity().getResources().getString(customItemStringResId)));

			int rc = proKioskManager.setPowerDialogCustomItems(customItems);
			if (rc !=0) {
				Log.d(TAG, "set custom items FAIL or INVALID_LENGTH");
			} else {
				isOk = true;
			}
			// The visibility state is applied even when the list update returned a non-zero code.
			proKioskManager.setPowerDialogCustomItemsState(allwaysShow);
		} catch (SecurityException se) {
			se.printStackTrace();
		}
		return isOk;
	}


	public static boolean addFakePowerOffButton () {
		boolean isOk = false;
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

		try {
			// The current list is read back so that other custom items, such as the 0x00 item,
			// survive the update.
			List<PowerItem> customItems = proKioskManager.getPowerDialogCustomItems();

			Intent intentToFire = new Intent();
			intentToFire.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intentToFire.setClassName(cordova.getActivity().getPackageName(), SendBroadcastActivity.class.getName());
			// Uses compiled resource ids, unlike the name lookups in setPowerDialogCustomItems.
			Drawable d = cordova.getActivity().getResources().getDrawable(R.drawable.ic_power_down);
			int customItemStringResId = R.string.power_off;

			PowerItem fakePwrOffItem = new PowerItem(0x01, (BitmapDrawable)d ,intentToFire, 4 ,cordova.getActivity().getResources().getString(customItemStringResId));

			// replace an already existing fake power off item
			for (Iterator<PowerItem> it = customItems.iterator(); it.hasNext(); ) {
				if (it.next().getId() == 0x01) it.remove();
			}
			customItems.add(fakePwrOffItem);

			int rtnCode = proKioskManager.setPowerDialogCustomItems(customItems);
			if (rtnCode !=0) {
				Log.d(TAG, "set custom items FAIL or INVALID_LENGTH");
			} else {
				isOk = true;
			}
			// Custom items are forced visible after every attempt, including a failed update.
			proKioskManager.setPowerDialogCustomItemsState(true);
		} catch (Exception se) {
			// Any exception, such as one from the resource or SDK calls, is logged and gives
			// false.
			Log.e(TAG, "addFakePowerOffButton "+se);
		}
		return isOk;
	}

	public static boolean deleteFakePowerOffButton () {
		boolean isOk = false;
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
		try {
			// Only entries with id 0x01 are filtered out; all other custom items are written back
			// unchanged.
			List<PowerItem> customItems = proKioskManager.getPowerDialogCustomItems();
			for (Iterator<PowerItem> it = customItems.iterator(); it.hasNext(); ) {
				if (it.next().getId() == 0x01) it.remove();
			}

			int rtnCode = proKioskManager.setPowerDialogCustomItems(customItems);
			if (rtnCode != 0) {
				Log.d(TAG, "set custom items FAIL or INVALID_LENGTH");
			} else {
				isOk = true;
			}
			// Keeps custom items visible so the remaining entries still show in the dialog.
			proKioskManager.setPowerDialogCustomItemsState(true);

		} catch (Exception e) {
			Log.e(TAG, "deleteFakePowerOffButton() " + e);
		}
		return isOk;
	}


	private static int changePassCode(String oldPwd, String newPwd1, String newPwd2) {
		int ret = -1;
		ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();

		try {
			// The device must accept oldPwd; only result 0 updates the store and the kiosk string,
			// otherwise the SDK code or -1 on SecurityException is returned.
			ret = proKioskManager.setPassCode(oldPwd, newPwd1);
			if (ret==0) {
				// save passCode and passCodeId
				paramStore.setPassCode(newPwd1, newPwd2);
				// Runs after the store update because it reads the passcode id from the store.
				setProKioskModeString();
			}
		} catch (SecurityException se) {
			Log.w(TAG, "SecurityException:" + se);
		}
		return ret;
	}


	// I/O
	public static File copyInputStreamToFile(InputStream in, String fn) throws IOException {
		// The buffer is sized from available() and filled by a single read.
		int count = in.available();
		byte[] outByte = new byte[count];
		in.read(outByte);
		File file = new File(fn);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(outByte);
		// ownerOnly false makes the file readable by all users, not just this app.
		file.setReadable(true, false);
		return file;
	}


	/*
		return value:
			0: success
			-1: fail or model not handled
	*/
	private static int setBootAnimation() {

		// The asset set is chosen by Build.MODEL; a model not listed leaves result at -1, and any
		// exception is logged and also returns -1.
		String model = Build.MODEL;
		int result = -1;
		try {
			if (model.equals("SM-T365")) {
				int knoxSdkLevel = KnoxCustomizationPlugin.getKnoxCustomSdkVersion();
				if (knoxSdkLevel == 17 || knoxSdkLevel == 18) {               // --------- GALAXY TAB E 8.0 -----------
					InputStream inAni = cordova.getActivity().getAssets().open("knox/bootup_SMT365.qmg");
					InputStream inLoop = cordova.getActivity().getAssets().open("knox/bootloop_SMT365.qmg");
					InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

					File dir = cordova.getActivity().getFilesDir();
					// Every branch writes to the same three names in the app's files directory, so
					// each run overwrites the earlier copies.
					File aniFile = copyInputStreamToFile(inAni, dir + "/animation.qmg");
					File loopFile = copyInputStreamToFile(inLoop, dir + "/loopsrc.qmg");
					File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");
				}
			}
			else if (model.equals("SM-G389F")) {                           // --------- GALAXY XCOVER 4 ------------
				InputStream inAni = cordova.getActivity().getAssets().open("knox/bootup_SMG389.qmg");
				InputStream inLoop = cordova.getActivity().getAssets().open("knox/bootloop_SMG389.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(inAni, dir + "/animation.qmg");
				File loopFile = copyInputStreamToFile(inLoop, dir + "/loopsrc.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");

				// The SDK receives read-only descriptors of the copied files rather than asset
				// streams.
				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(loopFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desC = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				result = CustomDeviceManager.getInstance().getSystemManager().setBootingAnimation(desA, desB, desC, 1000);
			}
			else if (model.equals("SM-G390F") || model.equals("SM-A530F") ||
					 model.equals("SM-G398FN") || model.equals("SM-G525F") || model.equals("SM-G715FN")) {
				// This model group reuses the same asset files as the previous branch.
				InputStream inAni = cordova.getActivity().getAssets().open("knox/bootup_SMG389.qmg");
				InputStream inLoop = cordova.getActivity().getAssets().open("knox/bootloop_SMG389.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(inAni, dir + "/animation.qmg");
				File loopFile = copyInputStreamToFile(inLoop, dir + "/loopsrc.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");

				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(loopFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desC = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				result = CustomDeviceManager.getInstance().getSystemManager().setBootingAnimation(desA, desB, desC, 1000);
			}
			else if (model.equals("SM-T395") || model.equals("SM-T575") || model.equals("SM-X306B") ) {           // SM-T395 / SM-T575 / SM-X306B
				// These models reuse the tablet asset set from the first branch.
				InputStream inAni = cordova.getActivity().getAssets().open("knox/bootup_SMT365.qmg");
				InputStream inLoop = cordova.getActivity().getAssets().open("knox/bootloop_SMT365.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(inAni, dir + "/animation.qmg");
				File loopFile = copyInputStreamToFile(inLoop, dir + "/loopsrc.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");

				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(loopFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desC = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				result = CustomDeviceManager.getInstance().getSystemManager().setBootingAnimation(desA, desB, desC, 1000);
			}
		} catch (Exception e) {
			Log.e(TAG, "setBootAnimation() failed: " + e);
		}
		Log.d(TAG, "setBootAnimation() rtn = " + result);
		return result;
	}


	private static int setShutdownAnimation() {
		// Follows the boot animation pattern with one animation plus the shared sound file, which
		// overwrites the sound.ogg copy written there.
		String model = Build.MODEL;
		int result = -1;
		try {
			if (model.equals("SM-T365")) {
				int knoxSdkLevel = KnoxCustomizationPlugin.getKnoxCustomSdkVersion();
				if (knoxSdkLevel == 17 || knoxSdkLevel == 18) {               // --------- GALAXY TAB E 8.0 -----------
					InputStream in2 = cordova.getActivity().getAssets().open("knox/shutdown_SMT365.qmg");
					InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

					File dir = cordova.getActivity().getFilesDir();
					File aniFile = copyInputStreamToFile(in2, dir + "/shutdown.qmg");
					File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");
					CustomDeviceManager.getInstance();
				}
			} else if (model.equals("SM-G389F")) {                           // --------- GALAXY XCOVER 4 ------------
				InputStream in2 = cordova.getActivity().getAssets().open("knox/shutdown_SMG389.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(in2, dir + "/shutdown.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");
				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				// Returns the SDK result; models not listed keep -1.
				result = CustomDeviceManager.getInstance().getSystemManager().setShuttingDownAnimation(desA, desB);
			} else if (model.equals("SM-G390F") || model.equals("SM-A530F") ||
					  model.equals("SM-G398FN") || model.equals("SM-G525F") || model.equals("SM-G715FN")) {
				InputStream in2 = cordova.getActivity().getAssets().open("knox/shutdown_SMG389.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(in2, dir + "/shutdown.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");
				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				result = CustomDeviceManager.getInstance().getSystemManager().setShuttingDownAnimation(desA, desB);
			}
			else if (model.equals("SM-T395") || model.equals("SM-T575") || model.equals("SM-X306B") ) {            // SM-T395 / SM-T575 / SM-X306B
				InputStream in2 = cordova.getActivity().getAssets().open("knox/shutdown_SMT365.qmg");
				InputStream inAudio = cordova.getActivity().getAssets().open("knox/sound.ogg");

				File dir = cordova.getActivity().getFilesDir();
				File aniFile = copyInputStreamToFile(in2, dir + "/shutdown.qmg");
				File audioFile = copyInputStreamToFile(inAudio, dir + "/sound.ogg");
				ParcelFileDescriptor desA = ParcelFileDescriptor.open(aniFile, ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor desB = ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
				result = CustomDeviceManager.getInstance().getSystemManager().setShuttingDownAnimation(desA, desB);
			}
		} catch (Exception e) {
			Log.e(TAG, "setBootAnimation() failed: " + e);
		}
		Log.d(TAG, "setShutdownAnimation() rtn = " + result);
		return result;
	}


	public static int setFlightMode(boolean on) {
		// err is never changed, so the method returns 0 even on failure; errors appear only in the
		// log.
		int err = 0;
		try {
			SettingsManager sm = CustomDeviceManager.getInstance().getSettingsManager();
			// true maps to flight mode state 1 and false to 0.
			if (on)
				sm.setFlightModeState(1);
			else
				sm.setFlightModeState(0);
		} catch (Exception e) {
			Log.w(TAG, "Exception:" + e);
		} catch (NoSuchMethodError nsme) {
			Log.e(TAG, "setFlightMode() Error:" + nsme);
		}
		return err;
	}


	// Enable or disable 2G Data Service

	public static int setDataMode2G(boolean enable) {
		// Returns 0 in every case; failures are only logged.
		int err = 0;
		try {
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			Log.d(TAG, "type = " + systemManager.getMobileNetworkType());
			if (enable) {
				// Enabling sets network type 1, disabling sets 9; get2GDataMode treats any type
				// other than 9 as enabled.
				systemManager.setMobileNetworkType(1);
			} else {
				systemManager.setMobileNetworkType(9);
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception:" + e);
		} catch (NoSuchMethodError nsme) {
			Log.e(TAG, "setDataMode2G() Error:" + nsme);
		}
		return err;
	}

	public static boolean get2GDataMode() {
		boolean is2GEnabled = false;
		try {
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int type = systemManager.getMobileNetworkType();
			// Only type 9 counts as disabled; any failure leaves the result false.
			if (type != 9)
				is2GEnabled = true;
			Log.d(TAG, "type = " + type);
		} catch (Exception e) {
			Log.w(TAG, "Exception:" + e);
		} catch (NoSuchMethodError nsme) {
			Log.e(TAG, "get2GDataMode() Error:" + nsme);
		}
		return is2GEnabled;
	}


	// Workaround 4 Android 14
	public static void enableBluetoothPairing(final Context context, Handler handler, int delayMs) {

		// Acts only on API 34 and above and only while the plugin reports the locked state;
		// otherwise it returns without changes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // 34
			return;
		}
		if (!KnoxCustomizationPlugin.isInLockedState()) {
			return;
		}
		// Settings are unlocked and narrowed to item 2 before the Settings screen opens, so the
		// screen starts with that access in place.
		KnoxCustomizationPlugin.enableAllSettings();
		setSettingsEnabledItems(2);

		Intent i = new Intent(Settings.ACTION_SETTINGS);
		// The Settings screen opens in a new task that is kept out of history and recents.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(i);

		// After delayMs the handler's thread sends a HOME intent to leave Settings; the unlocked
		// settings items are not reset here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// back to the home app
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}, delayMs);
	}

}
