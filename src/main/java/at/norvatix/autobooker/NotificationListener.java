/*
 * Listens to every notification posted on the device. Only when the hardware matches one of two
 * hard-coded manufacturer and model pairs, it cancels each one whose package differs from the
 * launcher package; on other devices every notification is left alone.
 */
package at.norvatix.autobooker;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationListener extends NotificationListenerService {
    /**
     * The only package whose notifications survive the filter; it is matched by exact,
     * case-sensitive string equality against each posted notification's package.
     */
    private String launcherPackageName = "at.norvatix.a3customlauncher";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NotificationListener", "onCreate");
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        return super.onBind(mIntent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // removes all notifications except the launcher's on autobooker devices
        if (isAutobooker()) {
            Log.i("NotificationListener", "onNotificationPosted getPackageName" + notification.getPackageName() + " getTag:" + notification.getTag() + " getId:" + notification.getId());
            if (!launcherPackageName.equals(notification.getPackageName())) {
                Log.i("NotificationListener", "deleteNotification getPackageName" + notification.getPackageName() + " getTag:" + notification.getTag() + " getId:" + notification.getId());
                // Cancels by package, tag and id, so only this one notification is removed and not
                // the poster's others.
                this.cancelNotification(notification.getPackageName(), notification.getTag(), notification.getId());
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
    }

    /**
     * Reads the build constants on every call. Returns true only for the two exact manufacturer
     * and model pairs; matching is case-sensitive, so any other spelling gives false.
     */
    private boolean isAutobooker() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        return (
                (manufacturer.equals("PIPO") && model.equals("X8")) ||
                        (manufacturer.equals("intel") && model.equals("anzhen4_mrd8_w"))
        );
    }
}
