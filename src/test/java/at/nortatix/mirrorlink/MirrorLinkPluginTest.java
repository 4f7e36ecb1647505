/*
 * Tests the MirrorLink plugin against HeadUnit, a fake of the server's common API service.
 * startBound makes one service match the bind intent, hands HeadUnit out as its binder, runs
 * ML_INIT_INTERFACE and idles the looper so the connection completes. Later actions go through
 * front.exec, and their answers are read as JSON from the PluginResult messages. HeadUnit records
 * what the plugin sends it and keeps the listeners the plugin registers, so tests can fire server
 * events at them.
 */
package at.nortatix.mirrorlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.mirrorlink.android.commonapi.ICertificationListener;
import com.mirrorlink.android.commonapi.ICertificationManager;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IContextListener;
import com.mirrorlink.android.commonapi.IContextManager;
import com.mirrorlink.android.commonapi.IDeviceInfoListener;
import com.mirrorlink.android.commonapi.IDeviceInfoManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;
import com.mirrorlink.android.commonapi.IDisplayListener;
import com.mirrorlink.android.commonapi.IDisplayManager;
import com.mirrorlink.android.commonapi.IEventMappingListener;
import com.mirrorlink.android.commonapi.IEventMappingManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import at.torvivan.fahrerapp.WebFront;

@RunWith(RobolectricTestRunner.class)
public class MirrorLinkPluginTest {

    private static final String ML = "MirrorLinkPlugin";
    private static final String BIND = "com.mirrorlink.android.service.BIND";
    /**
     * The recorded results report their status as an int, so the expected values are the enum
     * ordinals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private static final int NO_RESULT = PluginResult.Status.NO_RESULT.ordinal();

    /**
     * Set by startBound or directly by a test; tearDown skips destroying it when no test created
     * it.
     */
    private WebFront front;

    @After
    public void tearDown() {
        if (front != null) {
            front.controller.pause().stop().destroy();
        }
    }

    /** The head unit's side as the MirrorLink server app serves it: values it holds and calls it received. */
    static class HeadUnit extends ICommonAPIService.Stub {
        /**
         * The package name passed to applicationStarted; the plugin is expected to pass the app's
         * own.
         */
        String startedPackage;
        boolean mic;
        /**
         * One entry per setAudioContextInformation call, made of the on flag, a colon, then each
         * category followed by a comma. For example, on with categories 1 and 2 gives "true:1,2,".
         */
        final List<String> audioContexts = new ArrayList<>();
        /**
         * Kept from the manager getters so tests can call the plugin's listeners as if the head
         * unit raised the events. Null until the plugin asks for that manager.
         */
        IDeviceStatusListener statusListener;
        IContextListener contextListener;

        /**
         * Level 2 is what ML_COMMONAPI_GETAPILEVEL must report as VERSION "2".
         */
        @Override public int getCommonAPIServiceApiLevel() { return 2; }
        @Override public void applicationStarted(String pkg, int level) { startedPackage = pkg; }

        @Override
        public IDeviceInfoManager getDeviceInfoManager(String pkg, IDeviceInfoListener l) {
            return new IDeviceInfoManager() {
                @Override public int getMirrorLinkSessionVersionMajor() { return 1; }
                @Override public int getMirrorLinkSessionVersionMinor() { return 2; }
                @Override public Bundle getMirrorLinkClientInformation() { return null; }
                @Override public Bundle getServerVirtualKeyboardSupport() { return null; }
                @Override public void unregister() { }
                @Override public IBinder asBinder() { return null; }
            };
        }

        @Override
        public ICertificationManager getCertificationManager(String pkg, ICertificationListener l) {
            return new ICertificationManager() {
                @Override public Bundle getApplicationCertificationStatus() {
                    Bundle b = new Bundle();
                    // The true and false flags are expected back as 1 and 0 in the plugin's JSON.
                    b.putBoolean("HAS_VALID_CERTIFICATE", true);
                    b.putBoolean("ADVERTISED_AS_CERTIFIEDAPP", false);
                    return b;
                }
                // A null answer is expected to reach the page as an empty ENTITIES string.
                @Override public String getApplicationCertifyingEntities() { return null; }
                @Override public void unregister() { }
                @Override public IBinder asBinder() { return null; }
            };
        }

        /**
         * Both managers are null; this is the case in which the plugin's display getters answer
         * ERROR.
         */
        @Override public IDisplayManager getDisplayManager(String pkg, IDisplayListener l) { return null; }
        @Override public IConnectionManager getConnectionManager(String pkg, IConnectionListener l) { return null; }

        @Override
        public IEventMappingManager getEventMappingManager(String pkg, IEventMappingListener l) {
            return new IEventMappingManager() {
                @Override public Bundle getEventConfiguration() { return null; }
                @Override public List<Bundle> getEventMappings() {
                    Bundle b = new Bundle();
                    // One mapping whose local event 66 the getter test reads back; the test does
                    // not check the remote value.
                    b.putInt("LOCAL_EVENT", 66);
                    b.putInt("REMOTE_EVENT", 0x30000300);
                    return Collections.singletonList(b);
                }
                @Override public void unregister() { }
                @Override public IBinder asBinder() { return null; }
            };
        }

        @Override
        public IContextManager getContextManager(String pkg, IContextListener l) {
            contextListener = l;
            return new IContextManager() {
                @Override public void setAudioContextInformation(boolean on, int[] categories, boolean block) {
                    StringBuilder s = new StringBuilder(on + ":");
                    for (int c : categories) {
                        s.append(c).append(',');
                    }
                    audioContexts.add(s.toString());
                }
                @Override public void unregister() { }
                @Override public IBinder asBinder() { return null; }
            };
        }

        @Override
        public IDeviceStatusManager getDeviceStatusManager(String pkg, IDeviceStatusListener l) {
            statusListener = l;
            return new IDeviceStatusManager() {
                @Override public boolean isInDriveMode() { return true; }
                @Override public boolean isInNightMode() { return false; }
                @Override public boolean isMicrophoneOn() { return mic; }
                // Records only the microphone flag and ignores voice input; isMicrophoneOn then
                // reports it.
                @Override public boolean setMicrophoneOpen(boolean micInput, boolean voiceInput) {
                    mic = micInput;
                    return true;
                }
                @Override public void unregister() { }
                @Override public IBinder asBinder() { return null; }
            };
        }
    }

    private static ComponentName installServer(String cls) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.mlserver";
        info.serviceInfo.name = cls;
        // Each call adds another resolve entry for the same bind intent, so calling it twice makes
        // two services match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(BIND), info);
        return new ComponentName(info.serviceInfo.packageName, cls);
    }

    /** Starts MainActivity with one MirrorLink server installed and lets the plugin bind to it. */
    private WebFront.Calls startBound(HeadUnit unit) throws Exception {
        ComponentName cn = installServer("com.example.mlserver.CommonApiService");
        // Binding with the bind action and the installed component yields unit as the service
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setComponent(cn), cn, unit);
        front = new WebFront();
        WebFront.Calls init = front.exec(ML, "ML_INIT_INTERFACE");
        // The connection arrives through the main looper; init's result list is read only after
        // this idle, so it includes the answer sent after connecting.
        shadowOf(Looper.getMainLooper()).idle();
        return init;
    }

    private static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    @Test
    public void gettersAnswerFromTheBoundService() throws Exception {
        HeadUnit unit = new HeadUnit();
        WebFront.Calls init = startBound(unit);
        // The init callback reports OK once connected, and by then HeadUnit has recorded the app's
        // package from applicationStarted.
        assertEquals(OK, init.last().getStatus());
        assertEquals("at.torvivan.fahrerapp", unit.startedPackage);

        assertEquals("2", json(front.exec(ML, "ML_COMMONAPI_GETAPILEVEL").last()).getString("VERSION"));
        JSONObject version = json(front.exec(ML, "ML_DEVINFO_GETVERSION").last());
        assertEquals("1.2", version.getString("VERSIONMAJOR") + "." + version.getString("VERSIONMINOR"));
        JSONObject cert = json(front.exec(ML, "ML_CERTINFO_CERTSTATUS").last());
        // The certificate flags true and false come back as 1 and 0.
        assertEquals(1, cert.getInt("HAS_VALID_CERTIFICATE"));
        assertEquals(0, cert.getInt("ADVERTISED_AS_CERTIFIEDAPP"));
        assertEquals("", json(front.exec(ML, "ML_CERTINFO_CERTENTITIES").last()).getString("ENTITIES"));
        JSONArray mappings = new JSONArray(front.exec(ML, "ML_EVENTINFO_GETEVENTMAPPING").last().getStrMessage());
        assertEquals(66, mappings.getJSONObject(0).getInt("LOCAL_EVENT"));
        assertEquals(1, json(front.exec(ML, "ML_DEVSTATUS_ISINDRIVEMODE").last()).getInt("ISINDRIVEMODE"));
        // The server handed out no display manager: its getters answer an error.
        assertEquals(ERROR, front.exec(ML, "ML_DISPLINFO_DISPLAYCONF").last().getStatus());
    }

    @Test
    public void serverEventsReachTheirKeptCallbacks() throws Exception {
        HeadUnit unit = new HeadUnit();
        WebFront.Calls init = startBound(unit);
        // Before the page registers its channel, events are dropped.
        unit.statusListener.onDriveModeChange(false);

        // Both registrations answer NO_RESULT with the callback kept, so later events use the same
        // callback. The drive-mode change fired before this was not queued for it.
        WebFront.Calls status = front.exec(ML, "ML_DEVSTATUS_INIT_CB");
        WebFront.Calls context = front.exec(ML, "ML_CONTEXTINFO_INIT_CB");
        assertEquals(NO_RESULT, status.last().getStatus());
        assertTrue(status.last().getKeepCallback());

        unit.statusListener.onDriveModeChange(true);
        unit.contextListener.onAudioBlocked(3);
        unit.contextListener.onFramebufferUnblocked();
        unit.contextListener.onAudioUnblocked();

        // status holds the registration reply and the one drive-mode event, function 902 with
        // DRIVEMODE 1. context holds three results: its reply, the audio-blocked event (function
        // 804, reason 3) and one event with function 806. So one of the two last listener calls
        // added no result.
        assertEquals(2, status.count());
        JSONObject drive = json(status.last());
        assertEquals("902", drive.getString("FUNCTION"));
        assertEquals(1, drive.getInt("DRIVEMODE"));
        assertEquals(3, context.count());
        assertEquals("804", json(context.results.get(1)).getString("FUNCTION"));
        assertEquals(3, json(context.results.get(1)).getInt("REASON"));
        assertEquals("806", json(context.last()).getString("FUNCTION"));

        // Losing the service is told on the kept init callback.
        ((MirrorLinkPlugin) front.plugin(ML)).onServiceDisconnected(null);
        // Losing the service adds an ERROR result to the ML_INIT_INTERFACE callback, which was
        // kept open for this.
        assertEquals(2, init.count());
        assertEquals(ERROR, init.last().getStatus());
    }

    @Test
    public void keyDownEventsOfMainActivityReachTheKeyCallback() throws Exception {
        startBound(new HeadUnit());
        WebFront.Calls keys = front.exec(ML, "ML_KEYEVENT_INIT_CB");

        // The down event carries the shift meta state, which the callback reports as
        // ISMETAPRESSED. The up event adds no result, so the count of 2 is the registration reply
        // plus the down event.
        front.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0,
                KeyEvent.META_SHIFT_ON));
        front.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

        assertEquals(2, keys.count());
        JSONObject key = json(keys.last());
        assertEquals(KeyEvent.ACTION_DOWN, key.getInt("ACTION"));
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, key.getInt("KEYCODE"));
        assertEquals(KeyEvent.META_SHIFT_ON, key.getInt("ISMETAPRESSED"));
        assertTrue(keys.last().getKeepCallback());
    }

    @Test
    public void audioContextIsSentAsTheFullListOfActiveCategories() throws Exception {
        HeadUnit unit = new HeadUnit();
        startBound(unit);
        // The calls switch category 1 on, category 2 on, then 1 off and 2 off. Each time the
        // plugin sends the full set still active, so the server sees 1, then 1 and 2, then 2, and
        // finally off with no categories.
        JSONObject[] calls = {
                new JSONObject("{category:1, audioOn:1, handleBlock:1}"),
                new JSONObject("{category:2, audioOn:1, handleBlock:1}"),
                new JSONObject("{category:1, audioOn:0, handleBlock:1}"),
                new JSONObject("{category:2, audioOn:0, handleBlock:0}")};
        for (JSONObject call : calls) {
            // Setting audio info sends no result to the page on success.
            assertEquals(0, front.exec(ML, "ML_CONTEXTINFO_SETAUDIOINFO", call).count());
        }
        assertArrayEquals(new String[]{"true:1,", "true:1,2,", "true:2,", "false:"}, unit.audioContexts.toArray());
    }

    @Test
    public void foregroundOpensTheMicrophoneAndClosesItASecondLater() throws Exception {
        HeadUnit unit = new HeadUnit();
        startBound(unit);

        WebFront.Calls fg = front.exec(ML, "ML_SET_APP_TO_FOREGROUND");
        // RTN 1 reports that the move to the foreground succeeded, and the microphone reads as
        // open right after it.
        assertEquals(1, json(fg.last()).getInt("RTN"));
        assertEquals(1, json(front.exec(ML, "ML_DEVSTATUS_ISMICROPHONEON").last()).getInt("ISMICROON"));

        // Advancing the looper clock by one second runs the delayed close of the microphone; the
        // foreground callback gets no further result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(unit.mic);
        assertEquals(1, fg.count());
    }

    @Test
    public void withoutServiceTheInterfaceAndEveryManagerAnswerError() throws Exception {
        // No server is installed here, so there is nothing to bind to.
        front = new WebFront();
        WebFront.Calls init = front.exec(ML, "ML_INIT_INTERFACE");
        // Init fails without any idling, and its callback is kept.
        assertEquals(ERROR, init.last().getStatus());
        assertTrue(init.last().getKeepCallback());
        assertEquals(ERROR, front.exec(ML, "ML_DEVINFO_GETVERSION").last().getStatus());
        assertEquals(ERROR, front.exec(ML, "ML_DEVSTATUS_SETMICROPHONEOPEN",
                new JSONObject("{micInput:1, voiceInput:0}")).last().getStatus());
        assertEquals(ERROR, front.exec(ML, "ML_CONTEXTINFO_SETAUDIOINFO",
                new JSONObject("{category:1, audioOn:1, handleBlock:0}")).last().getStatus());
        // A malformed argument is an error too.
        assertEquals(ERROR, front.exec(ML, "ML_DEVSTATUS_SETMICROPHONEOPEN", new JSONObject()).last().getStatus());
    }

    @Test
    public void twoMatchingServersCountAsNotSupported() throws Exception {
        // Two services match the bind intent, and the plugin does not pick one of them: init
        // answers ERROR.
        installServer("com.example.mlserver.A");
        installServer("com.example.mlserver.B");
        front = new WebFront();
        assertEquals(ERROR, front.exec(ML, "ML_INIT_INTERFACE").last().getStatus());
    }
}
