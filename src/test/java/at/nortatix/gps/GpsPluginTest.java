/*
 * Robolectric tests of GpsPlugin through WebFront: start() sets the phone's maker and model,
 * optionally grants location rights, turns GPS on and creates the plug-in, which then takes its
 * fixes from LocationManager or from the fused provider, depending on the phone and on whether
 * Play services are installed. Fixes come in three ways: through the shadow LocationManager,
 * through direct onLocationChanged calls standing for Play services, and as app-internal hub
 * broadcasts. Callbacks are read from WebFront.Calls. Further tests cover mock-location detection
 * from running services and processes, the GPS switch, the refusal of location rights up to the
 * app settings, and the position telegram sent to a local DispatchServer through MessageLayer.
 */
package at.nortatix.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import at.norvatix.dispatchserver.DispatchServer;
import at.torvivan.fahrerapp.R;
import at.torvivan.fahrerapp.WebFront;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsPluginTest {

    /**
     * Both are compared with PluginResult.getStatus(), which gives the status as an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * The order in which the rights are granted; the plug-in requests them as coarse, fine,
     * background.
     */
    private static final String[] LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"};

    private final Application app = RuntimeEnvironment.getApplication();
    private WebFront front;
    private LocationManager lm;

    @After
    public void tearDown() {
        if (front != null) {
            front.controller.pause().stop().destroy();
        }
    }

    /** Starts the app on a phone of this maker and model, GPS on; with or without location rights. */
    private GpsPlugin start(String maker, String model, boolean granted) {
        // Maker and model are set before WebFront creates the plug-in, which reads them to pick
        // its position source.
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setModel(model);
        if (granted) {
            shadowOf(app).grantPermissions(LOCATION);
        }
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on so the plug-in does not start out reporting it off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        front = new WebFront();
        return (GpsPlugin) front.plugin("GpsPlugin");
    }

    /** A myPOS terminal: the plugin takes its positions from Android's LocationManager. */
    private GpsPlugin startOnLocationManager() {
        return start("PAX", "A920", true);
    }

    /** Any other phone with Play services: the plugin takes its positions from the fused provider. */
    private GpsPlugin startOnFusedProvider() {
        installPlayServices();
        return start("robolectric", "robolectric", true);
    }

    /** Play services as installed on a phone, unsigned here, so that Google's check calls them invalid. */
    private void installPlayServices() {
        // Package without signatures, version code 250000000, enabled.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 250000000;
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private static Location fix(String provider, double lat, double lon, float accuracy, long ageMs) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(accuracy);
        // The fix's time lies ageMs before now; getLocation's age check works on this.
        loc.setTime(System.currentTimeMillis() - ageMs);
        return loc;
    }

    private static JSONObject coords(PluginResult r) throws Exception {
        return new JSONObject(r.getMessage()).getJSONObject("coords");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** addWatch(priority, interval, fastestInterval, mustGpsEnable, pwrSafe, source, enableMinHDOP). */
    private WebFront.Calls watch(int source, boolean minHdop) throws Exception {
        // c.returned is exec's boolean answer; idle() then lets the plug-in's posted setup run.
        WebFront.Calls c = front.exec("GpsPlugin", "addWatch", 100, 5000, 1000, false, false, source, minHdop);
        assertTrue(c.returned);
        idle();
        return c;
    }

    private void sendHubFix(Location loc, int satellites) {
        Bundle extras = new Bundle();
        // The key is spelled as the plug-in reads it; the count comes back as coords.satelite.
        extras.putInt("satelite", satellites);
        loc.setExtras(extras);
        // The broadcast is delivered on the main looper, so idle() is needed before results are
        // checked.
        app.sendBroadcast(new Intent(GpsPlugin.ACTION_SHX_GPS_LOCATION).putExtra("location", loc));
        idle();
    }

    @Test
    public void watchOnLocationManagerStreamsFixesUntilCleared() throws Exception {
        startOnLocationManager();
        WebFront.Calls watch = watch(0, false);

        // The fix carries no satellite extra, yet the result reports 7.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.2, 16.37, 5f, 0));
        idle();
        PluginResult r = watch.last();
        assertEquals(OK, r.getStatus());
        assertTrue(r.getKeepCallback());
        JSONObject c = coords(r);
        assertEquals(48.2, c.getDouble("latitude"), 1e-9);
        assertEquals(16.37, c.getDouble("longitude"), 1e-9);
        assertEquals(7, c.getInt("satelite"));
        assertEquals("gps", c.getString("origin"));

        WebFront.Calls clear = front.exec("GpsPlugin", "clearWatch");
        assertEquals(OK, clear.last().getStatus());
        // After clearWatch, a further fix adds no result to the old watch.
        int known = watch.count();
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.3, 16.4, 5f, 0));
        idle();
        assertEquals(known, watch.count());
    }

    @Test
    public void phoneWithoutPlayServicesUsesTheLocationManager() throws Exception {
        start("robolectric", "robolectric", true);
        // Without Play services no update dialog is shown, and exactly one listener is registered
        // on the GPS provider.
        assertNull(ShadowAlertDialog.getLatestDialog());
        WebFront.Calls watch = watch(0, false);
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.8, 13.04, 4f, 0));
        idle();
        assertEquals(47.8, coords(watch.last()).getDouble("latitude"), 1e-9);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void getLocationOnLocationManagerAnswersOnlyARecentLastFix() throws Exception {
        startOnLocationManager();
        // No last known fix yet, so the answer is ERROR.
        assertEquals(ERROR, front.exec("GpsPlugin", "getLocation").last().getStatus());

        // A fix 60 000 ms (1 min) old is still answered.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 47.07, 15.44, 8f, 60_000));
        PluginResult r = front.exec("GpsPlugin", "getLocation").last();
        assertEquals(OK, r.getStatus());
        assertEquals(47.07, coords(r).getDouble("latitude"), 1e-9);

        // A fix 5 000 000 ms (about 83 min) old is refused, so the age limit lies between these
        // two.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 47.07, 15.44, 8f, 5_000_000));
        assertEquals(ERROR, front.exec("GpsPlugin", "getLocation").last().getStatus());
    }

    @Test
    public void watchOnFusedProviderForwardsItsFixesAsGps() throws Exception {
        GpsPlugin gps = startOnFusedProvider();
        WebFront.Calls watch = watch(0, false);

        // Play services calls the plugin as its LocationListener
        gps.onLocationChanged(fix("fused", 48.21, 16.36, 12f, 0));
        PluginResult r = watch.last();
        assertEquals(OK, r.getStatus());
        assertEquals(48.21, coords(r).getDouble("latitude"), 1e-9);
        // A fused fix is still reported with origin gps.
        assertEquals("gps", coords(r).getString("origin"));

        assertEquals(OK, front.exec("GpsPlugin", "clearWatch").last().getStatus());
    }

    @Test
    public void invalidPlayServicesAskForAnUpdateAndFailPendingCallsWhenRefused() throws Exception {
        startOnFusedProvider();
        // The installed Play services have no signatures, so the check shows the update dialog at
        // start.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        WebFront.Calls get = front.exec("GpsPlugin", "getLocation");
        // While Play services are invalid, getLocation fails at once; the cancelled install
        // answers the pending call once more with ERROR and finishes the activity.
        assertEquals(ERROR, get.last().getStatus());
        int known = get.count();
        // the driver leaves the Play services installation without installing them
        front.plugin("GpsPlugin").onActivityResult(GpsPlugin.REQUEST_GOOGLE_PLAY_SERVICES,
                android.app.Activity.RESULT_CANCELED, null);
        assertEquals(known + 1, get.count());
        assertEquals(ERROR, get.last().getStatus());
        assertTrue(front.activity.isFinishing());
    }

    @Test
    public void playServicesUpdateIsReported() throws Exception {
        startOnFusedProvider();
        // Replacing any other package shows no toast; only com.google.android.gms triggers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.maps")));
        idle();
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.google.android.gms")));
        idle();
        assertEquals("GooglePlayService Update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mockFixesAreReportedAndKeptFromTheWatchUnlessAsked() throws Exception {
        GpsPlugin gps = startOnFusedProvider();
        WebFront.Calls mock = front.exec("GpsPlugin", "gpsMockupActive");
        WebFront.Calls watch = watch(0, false);

        // A mock fix reaches only the mock callback, kept open; the normal watch gets nothing.
        Location fake = fix("fused", 10.0, 10.0, 3f, 0);
        fake.setMock(true);
        gps.onLocationChanged(fake);
        assertEquals(1, mock.count());
        assertEquals(OK, mock.last().getStatus());
        assertTrue(mock.last().getKeepCallback());
        assertEquals(0, watch.count());

        // enableMinHDOP: the watch takes only mock fixes and the alarm stays quiet
        WebFront.Calls hdop = watch(0, true);
        gps.onLocationChanged(fix("fused", 48.2, 16.3, 3f, 0));
        assertEquals(0, hdop.count());
        Location fake2 = fix("fused", 10.0, 10.0, 3f, 0);
        fake2.setMock(true);
        gps.onLocationChanged(fake2);
        assertEquals(1, hdop.count());
        assertEquals(10.0, coords(hdop.last()).getDouble("latitude"), 1e-9);
        assertEquals(1, mock.count());
    }

    private void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningServiceInfo service(String pkg) {
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        // The service's component lies in the given package, and its class name is that package
        // plus ".Service".
        s.service = new ComponentName(pkg, pkg + ".Service");
        return s;
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = name;
        return p;
    }

    @Test
    public void mockLocationAppsAreFoundAmongRunningServicesAndProcesses() throws Exception {
        startOnFusedProvider();
        String mockPerm = "android.permission.ACCESS_MOCK_LOCATION";
        // MirrorLink holds the mock right and runs as a service, Navi runs without it; with only
        // this app as a process the check answers OK.
        install("com.example.mirrorlinkserver", "MirrorLink", mockPerm);
        install("com.example.navi", "Navi", "android.permission.ACCESS_FINE_LOCATION");
        install("com.example.fakegps", "Fake GPS", mockPerm);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(service(app.getPackageName()),
                service("com.example.mirrorlinkserver"), service("com.example.navi")));
        shadowOf(am).setProcesses(Collections.singletonList(process(app.getPackageName())));

        WebFront.Calls c = front.exec("GpsPlugin", "isGPSMockupDisabled");
        // The answer comes from another thread, so await() is used.
        assertEquals(OK, c.await(5000).getStatus());

        // Fake GPS, holding the mock right, running as a process gives ERROR with its label.
        shadowOf(am).setProcesses(Arrays.asList(process(app.getPackageName()), process("com.example.fakegps")));
        c = front.exec("GpsPlugin", "isGPSMockupDisabled");
        PluginResult r = c.await(5000);
        assertEquals(ERROR, r.getStatus());
        assertEquals("Fake GPS", r.getStrMessage());

        // The same app found only among the running services is reported too.
        shadowOf(am).setServices(Collections.singletonList(service("com.example.fakegps")));
        shadowOf(am).setProcesses(Collections.singletonList(process(app.getPackageName())));
        r = front.exec("GpsPlugin", "isGPSMockupDisabled").await(5000);
        assertEquals("Fake GPS", r.getStrMessage());
    }

    @Test
    public void gpsSwitchIsReportedAndWatchedOnlyOnChange() throws Exception {
        startOnFusedProvider();
        assertEquals(OK, front.exec("GpsPlugin", "isGpsEnabled").last().getStatus());
        WebFront.Calls switchWatch = front.exec("GpsPlugin", "isGpsEnabledWatcher");
        WebFront.Calls watch = watch(0, false);

        // Turning GPS off reports "0" to the switch watcher once and sends ERROR with keepCallback
        // to the position watch.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(1, switchWatch.count());
        assertEquals("0", switchWatch.last().getMessage());
        assertEquals(ERROR, watch.last().getStatus());
        assertTrue(watch.last().getKeepCallback());
        assertEquals(ERROR, front.exec("GpsPlugin", "isGpsEnabled").last().getStatus());

        // another provider change with GPS still off says nothing
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(1, switchWatch.count());

        // Turning it on again gives the second switch report, "1".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(2, switchWatch.count());
        assertEquals("1", switchWatch.last().getMessage());

        assertEquals(OK, front.exec("GpsPlugin", "goToGpsSettings").last().getStatus());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(front.activity).getNextStartedActivity().getAction());
        // startNavigation is not handled, so exec returns false.
        assertFalse(front.exec("GpsPlugin", "startNavigation").returned);
    }

    private boolean promptShown() {
        // The location prompt is told apart from other dialogs by its message text.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && front.activity.getString(R.string.set_gps_permission)
                .equals(String.valueOf(shadowOf(d).getMessage()));
    }

    /** The driver refuses every right of the request, answered as Android's permission dialog does. */
    private void refuse(ShadowActivity.PermissionsRequest request) throws Exception {
        // Fills the extras Android's permission dialog returns and calls the hidden Activity
        // method with the request's code, so the plug-in gets its refusal as from the real dialog.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(front.activity, request.requestCode, answer);
    }

    @Test
    public void refusedLocationRightsLeadToTheAppSettingsUnlessAndroidMayAskAgain() throws Exception {
        installPlayServices();
        start("robolectric", "robolectric", false);
        ShadowActivity activity = shadowOf(front.activity);
        watch(0, false);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // The request is ordered coarse, fine, background.
        assertEquals(Arrays.asList(LOCATION[1], LOCATION[0], LOCATION[2]), Arrays.asList(request.requestedPermissions));

        // Android may still ask: the plugin asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[1], true);
        refuse(request);
        ShadowActivity.PermissionsRequest again = activity.getLastRequestedPermission();
        // A new request object shows that the plug-in asked again.
        assertTrue(again != request);
        assertFalse(promptShown());

        // Android no longer asks: the prompt leads to the app's settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[1], false);
        refuse(again);
        // The same last request means no new ask; the prompt appears instead.
        assertTrue(activity.getLastRequestedPermission() == again);
        assertTrue(promptShown());
        // The positive button leads to the settings; other intents the activity started are
        // skipped until the app-details one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = activity.getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = activity.getNextStartedActivity();
        }
        assertNotNull(settings);
        // The settings open on this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void hubFixesReplaceTheInternalOnesWhileValid() throws Exception {
        GpsPlugin gps = startOnFusedProvider();
        WebFront.Calls watch = watch(2, false);   // SHX_BU_INT: the hub's GPS, the phone's as backup
        Intent enable = null;
        // The last enable broadcast the plug-in sent for the hub.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (GpsPlugin.ACTION_SHX_GPS_ENABLE.equals(i.getAction())) {
                enable = i;
            }
        }
        assertNotNull(enable);
        // the hub's fixes come from the app itself (GpsLocation): other apps' broadcasts are not taken
        ShadowApplication.Wrapper hubReceiver = null;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver == gps.mGpsReceiver) {
                hubReceiver = w;
            }
        }
        // Checks only the not-exported bit of the receiver's flags.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, hubReceiver.flags & Context.RECEIVER_NOT_EXPORTED);

        // Valid hub fix (10 m, 9 satellites): it is forwarded with origin hub, and the following
        // fused fix is dropped.
        sendHubFix(fix("hub", 48.1, 16.1, 10f, 0), 9);
        assertEquals(1, watch.count());
        assertEquals("hub", coords(watch.last()).getString("origin"));
        assertEquals(9, coords(watch.last()).getInt("satelite"));

        gps.onLocationChanged(fix("fused", 48.2, 16.2, 5f, 0));
        assertEquals(1, watch.count());

        // the hub's fix gets inaccurate: the phone's GPS takes over
        sendHubFix(fix("hub", 48.1, 16.1, 150f, 0), 2);
        assertEquals(1, watch.count());
        gps.onLocationChanged(fix("fused", 48.3, 16.3, 5f, 0));
        assertEquals(2, watch.count());
        assertEquals("gps", coords(watch.last()).getString("origin"));

        // a valid hub fix again: the hub is used again
        sendHubFix(fix("hub", 48.4, 16.4, 10f, 0), 8);
        assertEquals(3, watch.count());
        assertEquals(48.4, coords(watch.last()).getDouble("latitude"), 1e-9);
    }

    @Test
    public void positionTelegramGoesToTheDispatchServerThroughMessageLayer() throws Exception {
        GpsPlugin gps = startOnLocationManager();
        DispatchServer server = new DispatchServer();
        try {
            // Host and port lists of the local DispatchServer, then further string settings as
            // given.
            JSONArray args = new JSONArray().put(new JSONArray().put("127.0.0.1"))
                    .put(new JSONArray().put(String.valueOf(server.getPort()))).put("42").put("2").put("3").put("1").put("3");
            front.exec("MessageLayer", "initMessageLayer", args);
            front.exec("MessageLayer", "startPinging");
            // One ping within 3 s shows that the link is up before the telegram is sent.
            server.await("ping", 1, 3000);

            // nothing in the code calls createGpsTgm or sets its station id and callback: the test does
            set(gps, "stationid", 42);
            set(gps, "msgLayerSendGpsCbCtxt", new WebFront.Calls("gps.tgm"));
            Location loc = fix("gps", 48.2, -16.37, 5f, 0);
            loc.setSpeed(13.9f);
            loc.setBearing(270f);
            Method tgm = GpsPlugin.class.getDeclaredMethod("createGpsTgm", Location.class);
            tgm.setAccessible(true);
            String telegram = (String) tgm.invoke(gps, loc);
            // Coordinates are degrees and minutes: 48.2 gives 48° 12.000' N, and -16.37 gives 016°
            // 22.200' W (0.37 × 60 = 22.2).
            assertEquals("{90042049K4812.000,N,01622.200,W,003,1,07,01,0,13,270,0005\r", telegram);
            // The server receives exactly the string createGpsTgm returned.
            assertEquals(telegram, server.await("msg", 1, 3000).get(0).body);
        } finally {
            front.plugin("MessageLayer").onDestroy();
            server.close();
        }
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // The field is looked up on GpsPlugin itself, so only fields declared there can be set.
        java.lang.reflect.Field f = GpsPlugin.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
