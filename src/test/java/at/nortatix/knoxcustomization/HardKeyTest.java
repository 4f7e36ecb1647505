/*
 * Robolectric tests of the Knox hard-key and focus handling. Key presses and focus changes are
 * sent as app broadcasts, and the main looper is idled so the registered HardKeyReceiver handles
 * them before the assertions run. Results are read from the shadowed application, as the next
 * started activity carrying CATEGORY_HOME, and from the shadowed ActivityManager, as the package
 * that was killed. Each test gets a fresh WebFront from setUp and closes it in tearDown.
 */
package at.nortatix.knoxcustomization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.torvivan.fahrerapp.WebFront;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HardKeyTest {

    private static final String CAMERA = "com.sec.android.app.camera";
    private WebFront front;

    @Before
    public void setUp() {
        // Device admin and the installed camera must exist before the WebFront is made, because
        // the first test expects the camera to be in Knox's focus monitoring list right after
        // setUp.
        KnoxTestDevice.makeAdmin();
        KnoxTestDevice.install(CAMERA, true);
        // Drops any leftover receiver, so the registration checked in
        // receiverTakesNoBroadcastsOfOtherApps comes from the WebFront made next.
        HardKeyReceiver.unregisterHardKeyReceiver(KnoxTestDevice.app());
        front = new WebFront();
    }

    @After
    public void tearDown() {
        KnoxTestDevice.close(front);
    }

    private void send(Intent intent) {
        KnoxTestDevice.app().sendBroadcast(intent);
        // Robolectric queues broadcast delivery on the main looper, so without idling the receiver
        // would not have run when the assertions follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        send(new Intent("com.samsung.android.knox.intent.action.HARD_KEY_PRESS")
                .putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", keyCode));
    }

    private void focus(String status, String component) {
        send(new Intent("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE")
                .putExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS", status)
                .putExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_COMPONENT_NAME", component));
    }

    private ActivityManager activityManager() {
        return (ActivityManager) KnoxTestDevice.app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    public void doublePowerPressThenCameraGoesHomeAndStopsCamera() {
        // the plugin asked Knox for the focus changes of the camera
        assertTrue(KnoxTestDevice.appPolicy().getPackagesFromFocusMonitoringList().contains(CAMERA));
        // 26 is KeyEvent.KEYCODE_POWER. Two presses sent back to back form a double press, so the
        // camera gaining focus afterwards sends the user home and kills the camera.
        press(26);
        press(26);
        focus("GAINED", CAMERA + "/.Camera");

        Intent home = shadowOf(KnoxTestDevice.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Robolectric's ShadowActivityManager records the package given to
        // killBackgroundProcesses.
        assertEquals(CAMERA, shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void pressesTooFarApartOrOfDifferentKeysAreNoDoubleClick() throws InterruptedException {
        // Two cases must not trigger. In the first, two power presses come 600 ms apart. In the
        // second, key code 3 comes before a single power press. Each case ends with the camera
        // gaining focus.
        press(26);
        Thread.sleep(600); // the receiver times the presses with the wall clock
        press(26);
        focus("GAINED", CAMERA + "/.Camera");
        press(3);
        press(26);
        focus("GAINED", CAMERA + "/.Camera");

        assertNull(shadowOf(KnoxTestDevice.app()).getNextStartedActivity());
        assertNull(shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void oldKnoxKeyActionCountsToo() {
        // Uses the older com.sec action and extra names and calls the receiver directly, so no
        // looper idling is needed. Two presses of key code 3 still lead to the camera being
        // killed.
        Intent old = new Intent("com.sec.action.HARD_KEY_PRESS").putExtra("com.sec.intent.extra.KEY_CODE", 3);
        HardKeyReceiver receiver = new HardKeyReceiver();
        receiver.onReceive(KnoxTestDevice.app(), old);
        receiver.onReceive(KnoxTestDevice.app(), old);
        // A lower-case focus status is expected to be accepted like GAINED.
        receiver.onReceive(KnoxTestDevice.app(), new Intent("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE")
                .putExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS", "gained")
                .putExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_COMPONENT_NAME", CAMERA + "/.Camera"));

        assertEquals(CAMERA, shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void paymentAppInFrontMayEditSettingsUntilItLosesFocus() {
        // Forbids settings editing first, so the grant on focus can be seen.
        KnoxStandardSDK.setAllowEditSettings(false);

        focus("GAINED", "com.fdi.softpos/.MainActivity");
        assertTrue(KnoxStandardSDK.getAllowEditSettings());

        focus("LOST", "com.fdi.softpos/.MainActivity");
        assertFalse(KnoxStandardSDK.getAllowEditSettings());
    }

    @Test
    public void functionKeySettingsAreClosed() {
        // The settings app is installed before its function key screen gains focus. The test then
        // expects a home intent and the settings package killed.
        KnoxTestDevice.install("com.android.settings", true);
        focus("GAINED", "com.android.settings/.Settings$FunctionKeySettingsActivity");

        assertTrue(shadowOf(KnoxTestDevice.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.android.settings", shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void powerDialogItemPassesTheFakePowerOffOn() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(KnoxTestDevice.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("fake_pwr_off_bttn_pressed"));

        // setup() takes the activity through create, start and resume. The looper is idled because
        // local broadcasts are delivered through the main looper.
        SendBroadcastActivity activity = Robolectric.buildActivity(SendBroadcastActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(1, received.size());
    }

    @Test
    public void receiverTakesNoBroadcastsOfOtherApps() {
        // the fake power off comes from the app itself, the key and focus intents from the system
        for (ShadowApplication.Wrapper w : shadowOf(KnoxTestDevice.app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof HardKeyReceiver) {
                // The mask keeps only the RECEIVER_NOT_EXPORTED bit for the comparison.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                return;
            }
        }
        // Reached only when no registered receiver is a HardKeyReceiver.
        throw new AssertionError("HardKeyReceiver not registered");
    }
}
