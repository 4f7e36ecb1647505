/*
 * Listens for Knox hard-key broadcasts, app focus changes and a custom power-off action, and
 * responds by notifying a Cordova callback, sending the device home, stopping apps or toggling
 * home-key and settings policies. The last two key presses are kept in a two-slot ring so that a
 * focus gain can detect a quick double press of Home or Power. registerHardKeyReceiver creates and
 * registers one shared instance, and unregisterHardKeyReceiver releases it. setVisibility and
 * setCallbackContext fill static state that onReceive reads.
 */
package at.nortatix.knoxcustomization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;

public class HardKeyReceiver extends BroadcastReceiver
{
    /**
     * Shared instance; while it is non-null, registerHardKeyReceiver does nothing, and
     * unregisterHardKeyReceiver resets it to null.
     */
    private static HardKeyReceiver hardKeyReceiver = null;

    private static CordovaInterface cordova = null;

    /**
     * Holds the allow-edit-settings value saved when a matched app gains focus, so it can be put
     * back when that app loses focus.
     */
    private boolean setSettings = false;

    /**
     * Two-slot ring of recent presses indexed by cnt % 2; seeded with keys 0 and 1 so the slots
     * differ and no double press is seen before two real presses.
     */
    private HardKeyEvent keyEventList[] = new HardKeyEvent[2];

    private Handler handler;

    private static boolean isVisible = false;

    private static CallbackContext showMainScreenCbCtx;

    private static class HardKeyEvent {
        public static int cnt = 0;
        private int key;
        private long time;

        public HardKeyEvent(int key, long time) {
            this.key = key;
            this.time = time;
        }
    }

    public HardKeyReceiver()
    {
        keyEventList[0] = new HardKeyEvent(0, 0);
        keyEventList[1] = new HardKeyEvent(1, 0);
        handler = new Handler();
    }

    @Override
    public void onReceive( final Context context, Intent intent )
    {
        String action = intent.getAction();
        if( action.equals( "com.samsung.android.knox.intent.action.HARD_KEY_PRESS" ) || action.equals( "com.sec.action.HARD_KEY_PRESS" ) ) {
            Bundle extra = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key, so the legacy extra is read only when the
            // newer one is absent or zero.
            int keyCode = extra.getInt("com.samsung.android.knox.intent.extra.KEY_CODE");
            if (keyCode == 0) {
                keyCode = extra.getInt("com.sec.intent.extra.KEY_CODE");
            }

            // Home pressed while visible sends OK with keepCallback set, so the same JavaScript
            // callback can fire again on later presses.
            if (keyCode == 3 && isVisible && showMainScreenCbCtx != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(true);
                showMainScreenCbCtx.sendPluginResult(result);
            }

            // Overwrites the older slot; for example, with cnt at 5 the press goes into slot 1.
            keyEventList[HardKeyEvent.cnt % 2] = new HardKeyEvent(keyCode, System.currentTimeMillis());
            HardKeyEvent.cnt++;
        }
        else if( action.equals( "com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE" ) ) {
            Bundle extra = intent.getExtras();
            String status = extra.getString("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS");
            String componentName = extra.getString("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_COMPONENT_NAME");

            if (status.toUpperCase().equals("GAINED")) {
                // A double press needs both stored presses to be the same key, and that key must
                // be Home or Power.
                if (keyEventList[0].key == keyEventList[1].key &&
                        (keyEventList[0].key == 3 || // Home
                                keyEventList[0].key == 26) // Power
                ) {
                    long now = System.currentTimeMillis();
                    // Takes the earlier of the two press times.
                    long lastKeyTime = (keyEventList[0].time < keyEventList[1].time) ? keyEventList[0].time : keyEventList[1].time;
                    // Example: presses at 10000 and 10300 ms with focus gained at 10800 give 800 <
                    // 1000 and a gap of 300 < 500, so the device goes home and the camera app is
                    // stopped.
                    if ((now - lastKeyTime) < 1000 && Math.abs(keyEventList[0].time - keyEventList[1].time) < 500) {
                        Log.d("KnoxCustomization", "Double Click");
                        showHomeScreen(context);
                        KnoxStandardSDK.stopApp("com.sec.android.app.camera");
                    }
                }
                // Any focus on the function-key settings screen sends the device home and stops
                // the settings app.
                if (componentName.equals("com.android.settings/.Settings$FunctionKeySettingsActivity")) {
                    showHomeScreen(context);
                    KnoxStandardSDK.stopApp("com.android.settings");
                }
                // Saves the current edit-settings policy before enabling it; the loss branch below
                // restores it.
                if (componentName.contains("com.fdi.softpos") || componentName.contains("com.mypos.top")) {
                    KnoxStandardSDK.setHomeKeyEnabledState(false);
                    setSettings = KnoxStandardSDK.getAllowEditSettings();
                    KnoxStandardSDK.setAllowEditSettings(true);
                }
            }
            else {
                // Any status other than GAINED is handled as focus loss.
                if (componentName.contains("com.fdi.softpos") || componentName.contains("com.mypos.top")) {
                    KnoxStandardSDK.setHomeKeyEnabledState(true);
                    KnoxStandardSDK.setAllowEditSettings(setSettings);
                }
            }
        }
        else if( action.equals( "at.nortatix.intent.action.FAKE_POWER_OFF" ) ) {
            // Up to API 29 the screen is locked directly; otherwise a local broadcast is sent,
            // which needs cordova to have been set by registerHardKeyReceiver.
            if (Build.VERSION.SDK_INT <= 29) {
                KnoxStandardSDK.lockScreen();
            }
            else {
                LocalBroadcastManager.getInstance(cordova.getContext()).sendBroadcast(new Intent("fake_pwr_off_bttn_pressed"));
            }
        }

    }

    private void showHomeScreen(Context context) {
        Intent recoveryIntent = new Intent(Intent.ACTION_MAIN);
        recoveryIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the context here is the receiver's context, not an activity.
        recoveryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(recoveryIntent);
    }

    private static HardKeyReceiver getInstance()
    {
        if (hardKeyReceiver == null) {
            hardKeyReceiver = new HardKeyReceiver();
        }
        return hardKeyReceiver;
    }

    public static void setVisibility(boolean visibility)
    {
        isVisible = visibility;
    }

    public static void setCallbackContext(CallbackContext callbackContext)
    {
        showMainScreenCbCtx = callbackContext;
    }

    public static void registerHardKeyReceiver(Context context, CordovaInterface cordova)
    {
        if (hardKeyReceiver == null) {
            HardKeyReceiver.cordova = cordova;
            IntentFilter intentFilter = new IntentFilter();
            // Only one hard-key action is registered, depending on the Knox SDK version; onReceive
            // accepts both.
            if( KnoxCustomizationPlugin.getKnoxCustomSdkVersion() <= 19 ) {
                intentFilter.addAction("com.sec.action.HARD_KEY_PRESS");
            }
            else {
                intentFilter.addAction("com.samsung.android.knox.intent.action.HARD_KEY_PRESS");
            }
            intentFilter.addAction("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE");
            intentFilter.addAction("at.nortatix.intent.action.FAKE_POWER_OFF");
            // Android 13 and later require an export flag when registering at runtime; here the
            // receiver is marked not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(HardKeyReceiver.getInstance(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.registerReceiver(HardKeyReceiver.getInstance(), intentFilter);
            }
        }
    }

    public static void unregisterHardKeyReceiver(Context context)
    {
        // A failure is only logged, and the instance is cleared either way so that a later
        // registration can run again.
        try {
            if(hardKeyReceiver != null) {
                context.unregisterReceiver(hardKeyReceiver);
            }
        }
        catch(Exception e) {
            android.util.Log.e("KnoxCustomization", "unregisterHardKeyReceiver() failed " + e);
        }
        hardKeyReceiver = null;
    }
}
