package at.norvatix.autobooker;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private static StatusBarNotification posted(String pkg, int id) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "default").build();
        return new StatusBarNotification(pkg, pkg, id, "tag", 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    /** The listener's cancel goes to the system's notification service; its decision shows in its log. */
    private static List<String> deleted() {
        List<String> res = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NotificationListener")) {
            if (item.msg.startsWith("deleteNotification")) {
                res.add(item.msg);
            }
        }
        return res;
    }

    private static void postAll() {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onBind(new Intent(NotificationListener.SERVICE_INTERFACE));
        listener.onNotificationPosted(posted("com.other", 5));
        listener.onNotificationPosted(posted("at.norvatix.a3customlauncher", 6));
    }

    @Test
    public void autobookerKeepsOnlyTheLaunchersNotifications() {
        ShadowBuild.setManufacturer("intel");
        ShadowBuild.setModel("anzhen4_mrd8_w");
        postAll();
        List<String> deleted = deleted();
        assertEquals(1, deleted.size());
        assertEquals("deleteNotification getPackageNamecom.other getTag:tag getId:5", deleted.get(0));
    }

    @Test
    public void otherDevicesKeepAllNotifications() {
        postAll();
        assertEquals(0, deleted().size());
    }
}
