/*
 * Checks that NotificationListener cancels notifications from packages other than
 * at.norvatix.a3customlauncher when Build reports the manufacturer and model set in the first
 * test, and cancels nothing under the default Build values. postAll builds and binds the service,
 * swaps its private mNoMan for a recording proxy, connects it and posts one notification from each
 * package. Each test then compares the recorded requests.
 */
package at.norvatix.autobooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.INotificationManager;
import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.service.notification.INotificationListener;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    /**
     * Every notification gets the tag "tag" and the given id, which the recorded cancel request is
     * expected to carry.
     */
    private static StatusBarNotification posted(String pkg, int id) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "default").build();
        return new StatusBarNotification(pkg, pkg, id, "tag", 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    /** Binds and connects the listener as the system does, posts two notifications and returns the
     *  requests that reach the system's notification service (the listener's INotificationManager). */
    private static List<String> postAll() throws Exception {
        List<String> requests = new ArrayList<>();
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        IBinder binder = listener.onBind(new Intent(NotificationListener.SERVICE_INTERFACE));
        // Set after onBind but before connecting, so all calls the listener makes to mNoMan reach
        // the proxy. The proxy requires the listener's binder as first argument and records the
        // method name with the next three arguments.
        ReflectionHelpers.setField(listener, "mNoMan", Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                new Class<?>[] {INotificationManager.class}, (proxy, method, args) -> {
                    assertSame(binder, args[0]);
                    requests.add(method.getName() + " " + args[1] + " " + args[2] + " " + args[3]);
                    return null;
                }));
        INotificationListener.Stub.asInterface(binder)
                .onListenerConnected(new NotificationRankingUpdate(new NotificationListenerService.Ranking[0]));
        // Runs work posted to the main looper by the connection before any notification is posted.
        shadowOf(Looper.getMainLooper()).idle();
        listener.onNotificationPosted(posted("com.other", 5));
        listener.onNotificationPosted(posted("at.norvatix.a3customlauncher", 6));
        return requests;
    }

    @Test
    public void autobookerKeepsOnlyTheLaunchersNotifications() throws Exception {
        ShadowBuild.setManufacturer("intel");
        ShadowBuild.setModel("anzhen4_mrd8_w");
        List<String> requests = postAll();
        // Only com.other is cancelled; the launcher package's notification is kept.
        assertEquals(1, requests.size());
        assertEquals("cancelNotificationFromListener com.other tag 5", requests.get(0));
    }

    @Test
    public void otherDevicesKeepAllNotifications() throws Exception {
        assertEquals(0, postAll().size());
    }
}
