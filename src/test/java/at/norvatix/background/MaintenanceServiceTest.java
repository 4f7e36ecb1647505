/*
 * Robolectric tests that drive MaintenanceService and the CheckAppRunning receiver through the
 * same WebFront plugin bridge the web page calls. Before each check, the shadow ActivityManager's
 * task list is set to say whether MainActivity is running. The service posts its ongoing
 * notification with id 1. It restarts MainActivity when the app is not running, and also when the
 * activity pauses after the keep-alive service was requested. The receiver opens the app only when
 * it is not running, and it keeps one alarm scheduled while the app runs. Results are read from
 * Robolectric shadows, not from real system services.
 */
package at.norvatix.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import at.torvivan.fahrerapp.MainActivity;
import at.torvivan.fahrerapp.R;
import at.torvivan.fahrerapp.WebFront;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

/** MaintenanceService and CheckAppRunning. No test here sends service.shutdown (it runs su -c "reboot -p"). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceServiceTest {

    /**
     * The application context that every helper uses; its system services are Robolectric shadows,
     * so state set on them here is what the code under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With running true the task list holds one task whose base activity is MainActivity;
     * otherwise the list is empty and the app looks gone.
     */
    private void setAppRunning(boolean running) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(running ? Collections.singletonList(task) : Collections.emptyList());
    }

    /**
     * Starts the keep-alive service as the page does, builds the service from exactly the intent
     * the plugin started, and requires onStartCommand to answer START_STICKY. It then sets the
     * permanent notification and idles the main looper, so any work the plugin queued there runs
     * before notification 1 is read.
     */
    private Notification startServiceAndSetNotification(int occupied, String text) throws Exception {
        WebFront front = new WebFront();
        setAppRunning(true);
        front.exec("BackgroundPlugin", "START_APP_ALIVE_SERVICE", 0);
        Intent start = shadowOf(front.activity).getNextStartedService();
        ServiceController<MaintenanceService> service = Robolectric.buildService(MaintenanceService.class, start).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(start, 0, 1));

        front.exec("BackgroundPlugin", "SET_PERMANENT_NOTIFICATION", occupied, text);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void permanentNotificationShowsTheOccupiedState() throws Exception {
        // Occupied state 1 with text "Fahrt 12" is checked for title, text, the occupied icon,
        // opaque red and the ongoing flag.
        Notification n = startServiceAndSetNotification(1, "Fahrt 12");
        assertEquals("Driver App", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fahrt 12", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_occupied_lollipop, n.getSmallIcon().getResId());
        assertEquals(0xFFFF0000, n.color);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A second WebFront, with no service start of its own, still replaces notification 1. Free
        // state 0 gives the free icon and opaque green.
        new WebFront().exec("BackgroundPlugin", "SET_PERMANENT_NOTIFICATION", 0, "frei");
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(R.drawable.ic_free_lollipop, n.getSmallIcon().getResId());
        assertEquals(0xFF00FF00, n.color);
    }

    @Test
    public void autobookerNotificationHasItsTitleAndNoText() throws Exception {
        // Manufacturer PIPO with model X8 turns the title into "Autobooker" and leaves the text
        // empty, even though "frei" is passed.
        ShadowBuild.setManufacturer("PIPO");
        ShadowBuild.setModel("X8");
        Notification n = startServiceAndSetNotification(0, "frei");
        assertEquals("Autobooker", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void serviceRestartsTheAppWhenItIsNotRunningOrPaused() throws Exception {
        // With no running task, creating the service alone starts MainActivity, and the intent
        // carries FLAG_ACTIVITY_NEW_TASK because it is started from outside an activity.
        setAppRunning(false);
        ServiceController<MaintenanceService> service = Robolectric.buildService(MaintenanceService.class).create();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.destroy();

        // While the keep-alive service has not been requested and the app is running, neither
        // creating the service nor pausing and resuming the activity starts anything.
        WebFront front = new WebFront();
        setAppRunning(true);
        service = Robolectric.buildService(MaintenanceService.class).create();
        assertNull(shadowOf(app).getNextStartedActivity());
        front.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // After START_APP_ALIVE_SERVICE, a pause makes MainActivity start again once the main
        // looper runs.
        front.exec("BackgroundPlugin", "START_APP_ALIVE_SERVICE", 0);
        front.controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the service destroyed, a pause no longer restarts the app, so the restart needs a
        // live service.
        service.destroy();
        front.controller.resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkAppRunningAlarmOpensTheAppOnlyWhenItIsNotRunning() throws Exception {
        // The keep-alive request schedules the alarm. Clearing started activities afterwards means
        // only what the receiver starts is checked below.
        WebFront front = new WebFront();
        front.exec("BackgroundPlugin", "START_APP_ALIVE_SERVICE", 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).clearNextStartedActivities();

        // While the app runs, the receiver opens nothing and exactly one alarm stays scheduled.
        setAppRunning(true);
        new CheckAppRunning().onReceive(app, new Intent(app, CheckAppRunning.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // When the app is not running, the receiver opens the WebFront activity's component and no
        // alarm remains scheduled.
        setAppRunning(false);
        new CheckAppRunning().onReceive(app, new Intent(app, CheckAppRunning.class));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(front.activity.getComponentName(), open.getComponent());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
