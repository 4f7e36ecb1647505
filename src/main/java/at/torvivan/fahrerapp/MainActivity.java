package at.torvivan.fahrerapp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    /** Set by BackgroundPlugin when it starts or stops MaintenanceService. */
    public boolean isServiceStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
