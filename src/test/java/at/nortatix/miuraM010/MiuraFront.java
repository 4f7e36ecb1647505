package at.nortatix.miuraM010;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The front end's calls to MiuraM010Plugin, and the waiting for its results while the main looper
 * and its clock run along with real time.
 */
class MiuraFront {
    /**
     * The service name passed with every exec.
     */
    static final String SERVICE = "MiuraM010Plugin";
    // The TYPE of each result (eTransCbCont)
    static final int STAT_MSG = 0, PRINT_TXT = 1, TRANS_RES = 2, SIGN_REQ = 3, MAG_CARD = 4, STATUS_CHK = 5;

    final WebFront front = new WebFront();

    WebFront.Calls exec(String action, JSONObject options) throws JSONException {
        // Null options select the two-argument exec, so the action is called with no options
        // argument at all.
        return options == null ? front.exec(SERVICE, action) : front.exec(SERVICE, action, options);
    }

    /** Runs the main looper for the given time of its clock, in steps of 10 ms. */
    static void run(long millis) {
        // Each step moves the looper clock by 10 ms and also sleeps 10 ms of real time, so the
        // SDK's and the sockets' own threads keep pace. For example, run(50) is 5 steps and about
        // 50 ms of each clock.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until the call has more than {@code known} results; returns result number known, or null. */
    static PluginResult await(WebFront.Calls calls, int known, long millis) {
        // millis is a budget spent in 10 ms steps. With 0 it only looks at the results already
        // present. The return is the result at index known, counting from 0.
        for (long t = 0; t < millis && calls.count() <= known; t += 10) {
            run(10);
        }
        return calls.count() > known ? calls.results.get(known) : null;
    }

    /** Waits for the first result from the given position on that carries this TYPE. */
    static JSONObject awaitType(WebFront.Calls calls, int from, int type, long millis) throws JSONException {
        // Every index gets the full millis again, so results of other types that keep arriving can
        // stretch the total wait. The loop ends with null once no further result comes in time.
        for (int i = from; await(calls, i, millis) != null; i++) {
            JSONObject json = json(calls.results.get(i));
            if (json != null && json.getInt("TYPE") == type) {
                return json;
            }
        }
        return null;
    }

    /** The JSON object of a result, or null for a result without one. */
    static JSONObject json(PluginResult result) throws JSONException {
        String text = result.getStrMessage();
        // Plain strings, including the text "null", give null here.
        return text != null && text.startsWith("{") ? new JSONObject(text) : null;
    }

    /** The ids stored in filesDir/trans.data, by entry name (REGISTRATION, COMPLETITION, FAILURE). */
    Map<String, String> transData() throws IOException, ClassNotFoundException {
        Map<String, String> ids = new HashMap<>();
        File file = new File(front.activity.getFilesDir(), "trans.data");
        // File.length is 0 for a file that does not exist as well, so no file gives an empty map.
        if (file.length() == 0) {
            return ids;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The file holds one serialized Map. Keys are taken by toString and values are cast to
            // String.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) in.readObject()).entrySet()) {
                ids.put(e.getKey().toString(), (String) e.getValue());
            }
        }
        return ids;
    }
}
