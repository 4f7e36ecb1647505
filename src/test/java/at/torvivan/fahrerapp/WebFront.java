package at.torvivan.fahrerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the web front end's part and no more: starts MainActivity, takes a plugin from the activity's
 * PluginManager by its service name and calls execute with a CallbackContext that records each result.
 */
public class WebFront {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public WebFront() {
        // setup drives the activity through create, start and resume, so the plugins exist before
        // any exec.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The activity's web view, as CordovaActivity made it (a protected field). */
    public CordovaWebView webView() {
        return (CordovaWebView) field("appView");
    }

    /** The features that config.xml names, as CordovaActivity read them. */
    @SuppressWarnings("unchecked")
    public List<PluginEntry> pluginEntries() {
        return (List<PluginEntry>) field("pluginEntries");
    }

    public String launchUrl() {
        return (String) field("launchUrl");
    }

    private Object field(String name) {
        try {
            // getDeclaredField does not search superclasses, so the lookup has to name
            // CordovaActivity, where these fields are declared.
            Field field = CordovaActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plugin that config.xml names under this service name, as Cordova creates it. */
    public CordovaPlugin plugin(String service) {
        return webView().getPluginManager().getPlugin(service);
    }

    /** Calls an action as cordova.exec(service, action, args) would. */
    public Calls exec(String service, String action, Object... args) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        return exec(service, action, array);
    }

    public Calls exec(String service, String action, JSONArray args) throws JSONException {
        // The callback id is service.action, e.g. FahrerappUtils.GET_DEVICE_INFO.
        Calls calls = new Calls(service + "." + action);
        // Keeps execute's own return value apart from the results the plugin sends.
        calls.returned = plugin(service).execute(action, args, calls);
        return calls;
    }

    /** A CallbackContext that keeps every PluginResult that the plugin sends. */
    public static class Calls extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean returned;

        public Calls(String callbackId) {
            // No web view is given: sendPluginResult is overridden below, so results stay in this
            // list.
            super(callbackId, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // Plugins may answer from their own threads, so every access to the list takes its
            // lock.
            synchronized (results) {
                results.add(result);
            }
        }

        public int count() {
            synchronized (results) {
                return results.size();
            }
        }

        /** The newest result, or null. */
        public PluginResult last() {
            synchronized (results) {
                return results.isEmpty() ? null : results.get(results.size() - 1);
            }
        }

        /** Runs the main looper until more than {@code known} results have come, or the time is up. */
        public PluginResult awaitMore(int known, long millis) {
            long end = System.currentTimeMillis() + millis;
            // The deadline runs on wall time; each round idles the main looper and sleeps 10 ms,
            // so work on other threads can post meanwhile.
            while (count() <= known && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keeps the interrupt for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Returns the first result after the known ones, not the newest: with known = 2 it is
            // results.get(2).
            return count() > known ? results.get(known) : null;
        }

        /** Waits for the first result. */
        public PluginResult await(long millis) {
            return awaitMore(0, millis);
        }
    }
}
