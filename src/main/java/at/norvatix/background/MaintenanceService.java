/*
 * Long-lived service that keeps the app in view and shows its ongoing status notification.
 * onCreate creates a low-importance channel and registers two receivers: one relaunches
 * MainActivity on a pause broadcast, the other handles notification updates and shutdown. It then
 * relaunches the app at once if none of its tasks is running. Broadcasts from
 * BackgroundPlugin.setPermanentNotification reach showNormalNotification, which rebuilds the
 * single notification with id 1 using one shared builder. onDestroy unregisters both receivers.
 */
package at.norvatix.background;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import at.torvivan.fahrerapp.MainActivity;
import at.torvivan.fahrerapp.R;

import java.util.List;

public class MaintenanceService extends Service {
    private static final String TAG = MaintenanceService.class.getSimpleName();

    private NotificationManager notifManager;
    private Notification note;
    /**
     * Created once in onCreate and reused by every showNormalNotification call, so settings from
     * earlier calls carry over unless they are set again.
     */
    private Notification.Builder builder;
    private BroadcastReceiver notification_action;
    private BroadcastReceiver restart_action;

    @Override
    public void onCreate() {
        super.onCreate();
        String CHANNEL_ID = "default";

        Log.i(TAG, "onCreate");
        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the notification silent. Channels exist only from API 26, and
            // the id "default" must match setChannelId in showNormalNotification.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);
            notifManager.createNotificationChannel(notificationChannel);
        }
        restart_action = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartApp();
            }
        };
        // Any broadcast with this action relaunches MainActivity.
        IntentFilter mIntentFilter = new IntentFilter("main.app.paused");
        MaintenanceService.this.registerReceiver(restart_action, mIntentFilter);
        this.builder = new Notification.Builder(getApplicationContext());
        registerBroadcastReceiver();
        // Relaunches at once when no task of this package is found, so starting the service also
        // brings the app back.
        if (!checkIfAppIsRunning(getBaseContext())) {
            restartApp();
        }
    }

    public void registerBroadcastReceiver() {
        notification_action = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, intent.getAction());
                if (intent.getAction().equals("service.notification")) {
                    String text = intent.getStringExtra("text");
                    // A missing text extra yields null content text, and a missing isOccupied
                    // extra counts as free.
                    boolean isOccupied = intent.getBooleanExtra("isOccupied", false);
                    showNormalNotification(isOccupied, text);
                } else if (intent.getAction().equals("service.shutdown")) {
                    try {
                        // Runs a power-off reboot through su. It only succeeds where su is
                        // available, and any failure is ignored.
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot -p"});
                    } catch (Exception e) {
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("service.notification");
        filter.addAction("service.shutdown");
        // From Android 13, dynamically registered receivers must declare whether they are
        // exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notification_action, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notification_action, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "MaintenanceService onStartCommand");
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and registers the receivers again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @SuppressWarnings("deprecation")
    public void showNormalNotification(boolean isOccupied, String text) {
        String subTitle = text;

        // On the two recognised devices the text is dropped, so only the title and the icon show.
        if (isAutobooker())
            subTitle = "";
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //set title
        builder.setContentTitle(isAutobooker() ? "Autobooker" : "Driver App");
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(bitmap);
        builder.setOngoing(true);
        //set the notification content
        builder.setContentText(subTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("default");
        //set icon depending on the occupied state
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (isOccupied) {
                builder.setSmallIcon(R.drawable.ic_occupied);
            } else {
                builder.setSmallIcon(R.drawable.ic_free);
            }
        } else {
            if (isOccupied) {
                builder.setSmallIcon(R.drawable.ic_occupied_lollipop);
                builder.setColor(0xFFFF0000);
            } else {
                builder.setSmallIcon(R.drawable.ic_free_lollipop);
                builder.setColor(0xFF00FF00);
            }
        }
        note = builder.build();
        // The fixed id 1 makes each call replace the previous notification rather than add another
        // one.
        notifManager.notify(1, note);
    }

    /**
     * Returns true if the base activity of any running task belongs to this package, compared
     * case-insensitively.
     */
    private boolean checkIfAppIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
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

    public void restartApp() {
        Log.i(TAG, "restartApp");
        Intent restartApp = new Intent(MaintenanceService.this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context.
        restartApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartApp);
    }

    private boolean isAutobooker() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        return (
                (manufacturer.equals("PIPO") && model.equals("X8")) ||
                        (manufacturer.equals("intel") && model.equals("anzhen4_mrd8_w"))
        );
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Unregisters both receivers from onCreate. Unregistering a receiver that is not
        // registered throws, so this relies on onCreate having completed.
        unregisterReceiver(restart_action);
        unregisterReceiver(notification_action);
        super.onDestroy();
    }
}
