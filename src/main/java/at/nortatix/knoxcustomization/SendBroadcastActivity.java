package at.nortatix.knoxcustomization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the "power off" custom item of the Knox power dialog: it passes the press on as the broadcast
 * that HardKeyReceiver handles, and closes again.
 */
public class SendBroadcastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPackage keeps the broadcast inside this app, so only its own receivers get it; finish
        // closes the activity before anything is drawn.
        sendBroadcast(new Intent(KnoxCustSdkProKioskMode.ACTION_FAKE_POWER_OFF).setPackage(getPackageName()));
        finish();
    }
}
