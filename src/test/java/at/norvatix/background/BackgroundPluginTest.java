/*
 * Runs BackgroundPlugin actions through WebFront and checks the system side effects: starting and
 * stopping MaintenanceService along with its wake lock, broadcasts and CheckAppRunning alarm;
 * disabling launcher apps through the enterprise application policy on stop; answering the
 * GET_APP_STATUS broadcast; and window flags and wake locks that turn the screen on, off or keep
 * it on. call runs one action, idles the main looper and returns the last result; the other
 * helpers set or read shadow state for the assertions.
 */
package at.norvatix.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import at.torvivan.fahrerapp.WebFront;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPluginTest {

    private static final int OK = PluginResult.Status.OK.ordinal();
    /**
     * The three flags are set and cleared together; tests mask windowFlags() with them to check
     * all on or all off.
     */
    private static final int SCREEN_FLAGS = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    private WebFront front;

    @Before
    public void setUp() {
        front = new WebFront();
    }

    /**
     * Requires Calls.returned, then idles the main looper so results posted there exist before
     * last() is read.
     */
    private PluginResult call(String action, Object... args) throws Exception {
        WebFront.Calls c = front.exec("BackgroundPlugin", action, args);
        assertTrue(c.returned);
        shadowOf(Looper.getMainLooper()).idle();
        return c.last();
    }

    /**
     * Replaces the running services reported by the ActivityManager shadow with one
     * MaintenanceService entry or none.
     */
    private void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(front.activity, MaintenanceService.class);
        shadowOf((ActivityManager) front.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /**
     * Action of the newest broadcast the app sent; with none sent, get(-1) throws.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(front.activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private int windowFlags() {
        return front.activity.getWindow().getAttributes().flags;
    }

    private AlarmManager alarms() {
        return (AlarmManager) front.activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void aliveServiceStartsAndStops() throws Exception {
        assertEquals(OK, call("START_APP_ALIVE_SERVICE", 0).getStatus());
        assertTrue(front.activity.isServiceStarted);
        assertEquals(MaintenanceService.class.getName(),
                shadowOf(front.activity).getNextStartedService().getComponent().getClassName());
        assertEquals("at.torvivan.app.APP_STARTED", lastBroadcast());
        // The newest wake lock is the one acquired by the start action.
        PowerManager.WakeLock keepAlive = ShadowPowerManager.getLatestWakeLock();
        assertTrue(keepAlive.isHeld());
        // The next scheduled alarm's PendingIntent must target CheckAppRunning.
        assertEquals(CheckAppRunning.class.getName(), shadowOf(shadowOf(alarms()).peekNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());

        // The service is reported as running before stop.
        setServiceRunning(true);
        assertEquals(OK, call("STOP_APP_ALIVE_SERVICE").getStatus());
        assertFalse(front.activity.isServiceStarted);
        Intent stopped = null;
        // Drains every stopped-service intent and keeps the last.
        for (Intent i; (i = shadowOf(front.activity).getNextStoppedService()) != null; ) {
            stopped = i;
        }
        assertEquals(MaintenanceService.class.getName(), stopped.getComponent().getClassName());
        assertEquals("at.torvivan.app.APP_STOPED", lastBroadcast());
        assertFalse(keepAlive.isHeld());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aliveServiceStartedTwiceReleasesItsWakeLockOnStop() throws Exception {
        call("START_APP_ALIVE_SERVICE", 0);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // The second start acquires a further wake lock; stop must still release the first one.
        call("START_APP_ALIVE_SERVICE", 0);
        call("STOP_APP_ALIVE_SERVICE");
        assertFalse(first.isHeld());
    }

    @Test
    public void stoppingTheServiceDisablesTheAddedAppsThroughKnox() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) front.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An active admin plus an installed app with a MAIN/LAUNCHER activity, which stop is
        // expected to disable.
        shadowOf(dpm).setActiveAdmin(new ComponentName(front.activity, "at.nortatix.knoxcustomization.DevAdminReceiver"));
        ShadowPackageManager spm = shadowOf(front.activity.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        spm.installPackage(game);
        ActivityInfo main = new ActivityInfo();
        main.packageName = game.packageName;
        main.name = "com.example.game.Main";
        spm.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(new ComponentName(game.packageName, main.name), launcher);

        assertEquals(OK, call("STOP_APP_ALIVE_SERVICE").getStatus());
        List<String> disabled = null;
        // Polls for up to 3 s in 20 ms wall-clock steps without idling the looper; the state list
        // read with false is taken here as the disabled apps.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            disabled = Arrays.asList(EnterpriseDeviceManager.getInstance(front.activity).getApplicationPolicy()
                    .getApplicationStateList(false));
            if (disabled.contains(game.packageName)) {
                break;
            }
        }
        assertTrue(disabled.contains(game.packageName));
    }

    @Test
    public void appStatusRequestIsAnsweredFromTheRunningServices() {
        // Creating the plugin lets it answer the broadcast; with no service running, the reply is
        // APP_STOPED.
        front.plugin("BackgroundPlugin");
        front.activity.sendBroadcast(new Intent("at.torvivan.app.GET_APP_STATUS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("at.torvivan.app.APP_STOPED", lastBroadcast());

        setServiceRunning(true);
        front.activity.sendBroadcast(new Intent("at.torvivan.app.GET_APP_STATUS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("at.torvivan.app.APP_STARTED", lastBroadcast());
    }

    @Test
    public void screenIsTurnedOnAndOffAndKeptOn() throws Exception {
        // With the screen interactive, the action answers "0" and sets no wake flags.
        assertEquals("0", call("BRING_APP_TO_FOREGROUND").getMessage());
        assertEquals(0, windowFlags() & SCREEN_FLAGS);

        shadowOf(front.activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        // With the screen off, it answers "1", sets all three flags and holds a new wake lock,
        // which TURN_SCREEN_OFF later releases and clears.
        assertEquals("1", call("BRING_APP_TO_FOREGROUND").getMessage());
        assertEquals(SCREEN_FLAGS, windowFlags() & SCREEN_FLAGS);
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());

        assertEquals(OK, call("TURN_SCREEN_OFF").getStatus());
        assertFalse(screen.isHeld());
        assertEquals(0, windowFlags() & SCREEN_FLAGS);

        // The boolean argument sets or clears FLAG_KEEP_SCREEN_ON.
        call("KEEP_SCREEN_ON", true);
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("KEEP_SCREEN_ON", false);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void appInTheBackgroundIsBroughtToTheFront() throws Exception {
        front.plugin("BackgroundPlugin");
        // With the activity paused, the plugin starts it again with REORDER_TO_FRONT; the answer
        // stays "0" because the screen is on.
        front.controller.pause();
        assertEquals("0", call("BRING_APP_TO_FOREGROUND").getMessage());
        Intent started = shadowOf(front.activity.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(front.activity.getComponentName(), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void startWithScreenOffWakesTheAppAndTurnsTheScreenOffAfterThreeSeconds() throws Exception {
        shadowOf(front.activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        call("START_APP_ALIVE_SERVICE", 0);
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());
        assertEquals(SCREEN_FLAGS, windowFlags() & SCREEN_FLAGS);

        // The wake lock is released between 2.9 s and 3.1 s of looper time, and the flags are
        // cleared with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(screen.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(screen.isHeld());
        assertEquals(0, windowFlags() & SCREEN_FLAGS);
    }
}
