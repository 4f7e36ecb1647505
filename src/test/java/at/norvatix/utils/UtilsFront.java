/*
 * Wraps one WebFront per instance for the FahrerappUtils tests and records each instance in a
 * static list, so destroyAll can end every activity at teardown. exec sends actions to the
 * FahrerappUtils service. Helpers expose the activity's content resolver, telephony shadow,
 * package manager and activity shadow. idle and idleFor drive Robolectric's paused main looper, so
 * that posted work and timed callbacks run only when a test asks.
 */
package at.norvatix.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import at.torvivan.fahrerapp.WebFront;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

/** What the FahrerappUtils tests share: the front, the device's telephony and the looper clock. */
class UtilsFront {

    /**
     * Cordova's PluginResult.getStatus returns the status ordinal as an int, so the tests compare
     * against these ints.
     */
    static final int OK = PluginResult.Status.OK.ordinal();
    static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * Shared by every test in the JVM; a test that builds fronts relies on destroyAll in its
     * teardown to empty it.
     */
    private static final List<UtilsFront> started = new ArrayList<>();

    final WebFront front;
    final Activity activity;

    UtilsFront() {
        front = new WebFront();
        activity = front.activity;
        started.add(this);
    }

    /** Ends the test's activities, so each plugin's onDestroy runs (Headwind disconnects its agent). */
    static void destroyAll() {
        for (UtilsFront u : started) {
            // Pause, stop and destroy follow the lifecycle order, so each activity reaches
            // onDestroy.
            u.front.controller.pause().stop().destroy();
        }
        started.clear();
    }

    WebFront.Calls exec(String action, Object... args) throws JSONException {
        return front.exec("FahrerappUtils", action, args);
    }

    JSONObject deviceInfo() throws JSONException {
        // Parses the newest result's string as JSON; if the action sent no result, last() is null
        // and this throws.
        return new JSONObject(exec("GET_DEVICE_INFO").last().getStrMessage());
    }

    ContentResolver resolver() {
        return activity.getContentResolver();
    }

    ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    ShadowActivity shadowActivity() {
        return shadowOf(activity);
    }

    void install(String pkg, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Answers the activity that the plugin started for a result, as the system would. */
    void answer(int resultCode, Intent data) {
        // Robolectric returns null when no activity was started for a result, and the next line
        // then throws.
        ShadowActivity.IntentForResult started = shadowActivity().getNextStartedActivityForResult();
        shadowActivity().receiveResult(started.intent, resultCode, data);
    }

    static void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward and runs every task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
