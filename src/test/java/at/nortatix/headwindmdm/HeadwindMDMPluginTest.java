/*
 * Checks on a Robolectric device how the Headwind MDM plugin learns the device's identity at app
 * start. installAgent makes the agent's connect intent resolve to a service and makes bindService
 * with it connect to the Binder that agent builds. Each test then starts WebFront and idles the
 * main looper so the bind and the config query finish before the asserts. Without an installed
 * agent the plugin reports itself unmanaged and has no IMEI.
 */
package at.nortatix.headwindmdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.hmdm.HeadwindMDM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.torvivan.fahrerapp.WebFront;

@RunWith(RobolectricTestRunner.class)
public class HeadwindMDMPluginTest {

    /**
     * Set by each test; tearDown still checks for null so that a test failing before it is set
     * does not also fail in tearDown.
     */
    private WebFront front;

    @After
    public void tearDown() {
        if (front != null) {
            // Takes the activity through pause, stop and destroy so it does not outlive the test.
            front.controller.pause().stop().destroy();
        }
    }

    /** The Headwind agent's service: answers the config query with the values it holds for this device. */
    private static Binder agent(final Bundle config) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Any other transaction code is refused with false, as a Binder does for codes it
                // does not handle.
                if (code != HeadwindMDM.QUERY_CONFIG) {
                    return false;
                }
                // Reads must follow the caller's write order: the interface token first, then one
                // string argument, which this fake skips. The reply starts with the no-exception
                // marker before the bundle.
                data.enforceInterface(HeadwindMDM.DESCRIPTOR);
                data.readString();
                reply.writeNoException();
                reply.writeBundle(config);
                return true;
            }
        };
    }

    private static void installAgent(Binder binder) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(HeadwindMDM.ACTION_CONNECT).setPackage(HeadwindMDM.AGENT_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = HeadwindMDM.AGENT_PACKAGE;
        info.serviceInfo.name = "com.hmdm.launcher.AgentService";
        // The resolve info lets the intent resolve to a service; the next call makes bindService
        // with that intent connect to the given binder.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(HeadwindMDM.AGENT_PACKAGE, info.serviceInfo.name), binder);
    }

    @Test
    public void managedDeviceGivesTheAgentsIdentityOnStart() throws Exception {
        Bundle config = new Bundle();
        config.putString("IMEI", "356938035643809");
        config.putString("DEVICE_ID", "taxi-17");
        installAgent(agent(config));

        front = new WebFront();
        // The service connection and the query go through the main looper, so it is drained before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(HeadwindMDMPlugin.isManaged());
        assertEquals("356938035643809", HeadwindMDMPlugin.getImei());
        assertTrue(front.exec("HeadwindMDMPlugin", "initStatusCallback").returned);
    }

    @Test
    public void withoutAgentTheDeviceIsUnmanagedAndHasNoImei() throws Exception {
        front = new WebFront();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(HeadwindMDMPlugin.isManaged());
        assertNull(HeadwindMDMPlugin.getImei());
    }
}
