/*
 * Repeating alarm receiver that reopens the app when no task of this package is found. start
 * schedules a broadcast to this class every given number of seconds. Each broadcast checks the
 * running tasks and, if the app is absent, cancels the alarm and sends the launch intent. stop
 * cancels a matching PendingIntent built the same way, so both methods must keep the same request
 * code 0 and target class.
 */
package at.norvatix.background;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class CheckAppRunning extends BroadcastReceiver {
    private static final String TAG = CheckAppRunning.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!checkIfAppIsRunning(context)) {
            // The alarm is cancelled before relaunching, so checks stay stopped until start is
            // called again.
            stop(context);
            openApp(context);
        }
    }

    private boolean checkIfAppIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A task counts as the app's when its base activity belongs to this package, compared
        // case-insensitively. An empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        Boolean isActivityFound = false;

        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            ComponentName componentInfo = task.baseActivity;
            String packageName = componentInfo.getPackageName();
            if (context.getPackageName().equalsIgnoreCase(packageName)) {
                isActivityFound = true;
            }
        }
        return isActivityFound;
    }

    public boolean openApp(Context context) {
        String packageName = context.getPackageName();
        // Returns false without acting when the package has no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) {
            Log.d(TAG, "app not installed: " + packageName);
            return false;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
        return true;
    }

    public void start(Context context, int timeSeconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, CheckAppRunning.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        // Fires first at the current time, then every timeSeconds*1000 ms (60 gives 60000).
        // RTC_WAKEUP wakes the device to deliver the broadcast.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timeSeconds * 1000, pendingIntent);
    }

    public void stop(Context context) {
        Intent alarmIntent = new Intent(context, CheckAppRunning.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }
}
