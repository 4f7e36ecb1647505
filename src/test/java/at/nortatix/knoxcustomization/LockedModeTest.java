/*
 * Exercises the Knox plugin's locked (pro-kiosk) mode through the ILockedMode object that the
 * plugin keeps in a static field. The tests cover turning the mode on and off with a pass code,
 * changing that code, the power dialog's custom items and the brightness slider activity. They
 * also cover the rule that a new SIM may edit settings until it has mobile data. setUp makes the
 * app the device admin and creates a fresh WebFront, and tearDown destroys it.
 */
package at.nortatix.knoxcustomization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.SeekBar;

import at.torvivan.fahrerapp.WebFront;

import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.PowerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockedModeTest {

    private WebFront front;
    private ILockedMode lockedMode;

    @Before
    public void setUp() {
        KnoxTestDevice.makeAdmin();
        front = new WebFront();
        // Read from the plugin's static field only after WebFront has been built.
        lockedMode = KnoxCustomizationPlugin.lockedMode;
    }

    @After
    public void tearDown() {
        KnoxTestDevice.close(front);
    }

    @Test
    public void lockedModeOnAndOff() {
        // setLockedMode answers 0 on success and -1 when the pass code does not match. Here "1234"
        // is refused and the device stays locked, while "4711" unlocks it and clears the stored
        // pass code id.
        assertEquals(0, lockedMode.setLockedMode(true, "4711", "Taxi 12"));
        assertTrue(KnoxCustomizationPlugin.isInLockedState());
        assertEquals("Taxi 12", KnoxStandardSDK.getProKioskString());
        // Locked mode must leave the mobile_data global setting at 1. The default of 0 makes the
        // check fail if the setting is missing.
        assertEquals(1, Settings.Global.getInt(KnoxTestDevice.app().getContentResolver(), "mobile_data", 0));

        assertEquals(-1, lockedMode.setLockedMode(false, "1234", ""));
        assertTrue(KnoxCustomizationPlugin.isInLockedState());

        assertEquals(0, lockedMode.setLockedMode(false, "4711", ""));
        assertFalse(KnoxCustomizationPlugin.isInLockedState());
        assertEquals("", KnoxTestDevice.plugin(front).paramStore.getPassCodeId());
    }

    @Test
    public void passwordChangesOnlyWithTheOldOne() {
        lockedMode.setLockedMode(true, "4711", "Taxi 12");

        // changePassword needs the current code. With a wrong one it answers -1 and leaves the
        // kiosk string unchanged. With the right one it sets both the new code and the new string,
        // and the new code "1234" then stops the kiosk.
        assertEquals(-1, lockedMode.changePassword("0000", "1234", "Taxi 7"));
        assertEquals("Taxi 12", KnoxStandardSDK.getProKioskString());

        assertEquals(0, lockedMode.changePassword("4711", "1234", "Taxi 7"));
        assertEquals("Taxi 7", KnoxStandardSDK.getProKioskString());
        assertTrue(KnoxStandardSDK.stopProKioskMode("1234"));
        assertFalse(KnoxCustomizationPlugin.isInLockedState());
    }

    private static List<Integer> powerItemIds() {
        List<Integer> ids = new ArrayList<>();
        for (PowerItem item : CustomDeviceManager.getInstance().getProKioskManager().getPowerDialogCustomItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void powerDialogKeepsOneFakePowerOffBesideTheOtherItems() {
        // Turning custom items on gives the id list [0]. Two adds of the fake power-off button
        // give [0, 1], so the second add does not duplicate it, and one delete brings the list
        // back to [0].
        assertTrue(lockedMode.setPwrDialogCustomItems(true));
        assertEquals(List.of(0), powerItemIds());

        assertTrue(KnoxCustSdkProKioskMode.addFakePowerOffButton());
        assertTrue(KnoxCustSdkProKioskMode.addFakePowerOffButton());
        assertEquals(List.of(0, 1), powerItemIds());

        assertTrue(KnoxCustSdkProKioskMode.deleteFakePowerOffButton());
        assertEquals(List.of(0), powerItemIds());
    }

    @Test
    public void brightnessItemOpensTheSlider() {
        SetBrightnessActivity activity = Robolectric.buildActivity(SetBrightnessActivity.class).setup().get();
        // The slider is the first child of the content view. The test calls its change listener
        // directly instead of moving the bar.
        SeekBar bar = (SeekBar) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Progress 4, reported as coming from the user, must store 127 as the system screen
        // brightness.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);

        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void newSimMayEditSettingsUntilItHasMobileData() throws Exception {
        Context app = KnoxTestDevice.app();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is ready with serial "8943001" and the active network is Wi-Fi. Settings stay
        // editable and no last-connected serial is stored, because no mobile data has been seen
        // yet.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimSerialNumber("8943001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        ParamStore ps = KnoxTestDevice.plugin(front).paramStore;

        // Each call is joined so that its background work is done before the asserts.
        KnoxStandardSDK.setLockedModeRestrictions(true, ps).join();
        assertTrue(KnoxStandardSDK.getAllowEditSettings());
        assertEquals("", ps.getLastConSimSerial());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // Once the active network is mobile, settings are locked and the current serial is stored
        // as the last SIM that had data.
        KnoxStandardSDK.setLockedModeRestrictions(true, ps).join();
        assertFalse(KnoxStandardSDK.getAllowEditSettings());
        assertEquals("8943001", ps.getLastConSimSerial());

        // the known SIM stays locked without data; a new one opens the settings again
        shadowOf(cm).setActiveNetworkInfo(null);
        KnoxStandardSDK.setLockedModeRestrictions(true, ps).join();
        assertFalse(KnoxStandardSDK.getAllowEditSettings());
        shadowOf(tm).setSimSerialNumber("8943002");
        KnoxStandardSDK.setLockedModeRestrictions(true, ps).join();
        assertTrue(KnoxStandardSDK.getAllowEditSettings());

        KnoxStandardSDK.setAllowEditSettings(false);
        // Turning the restrictions off allows editing settings again, even though editing was
        // switched off on the line just before.
        KnoxStandardSDK.setLockedModeRestrictions(false, ps).join();
        assertTrue(KnoxStandardSDK.getAllowEditSettings());
    }
}
