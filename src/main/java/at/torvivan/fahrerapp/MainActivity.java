/*
 * Cordova host activity: it loads the launch page, sends a broadcast when paused while the
 * keep-alive service runs, and lets one registered MirrorLink callback see every key event before
 * normal dispatch.
 */
package at.torvivan.fahrerapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import at.nortatix.mirrorlink.IMirrorLinkKeyEventCb;
import at.nortatix.mirrorlink.IMirrorLinkRegisterKeyEventCb;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements IMirrorLinkRegisterKeyEventCb {

    /** Set by BackgroundPlugin when it starts or stops MaintenanceService. */
    public boolean isServiceStarted = false;

    private IMirrorLinkKeyEventCb mlKeyEventCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MaintenanceService brings the app back while the keep-alive service is started
        if (isServiceStarted) {
            sendBroadcast(new Intent("main.app.paused"));
        }
    }

    @Override
    public void registerMlKeyEvent(IMirrorLinkKeyEventCb event) {
        // Only one callback is held; a later registration replaces the earlier one.
        mlKeyEventCb = event;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mlKeyEventCb != null) {
            // The callback only observes: nothing it does is checked, and super still dispatches
            // the event, so the page gets the key too.
            mlKeyEventCb.keyEventCallback(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
