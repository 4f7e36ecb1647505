/*
 * Device admin receiver that reports admin lifecycle events to the plugin and, when allowed, shows
 * a toast for each one. The system creates receivers through the no-argument constructor, so the
 * Cordova interface and callback are kept in static fields. The two-argument constructor fills
 * these fields, and every instance shares them. When profile provisioning completes, it names the
 * profile after the app and opens MainActivity.
 */
package at.nortatix.knoxcustomization;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import at.torvivan.fahrerapp.MainActivity;

import com.hmdm.R;

import org.apache.cordova.CordovaInterface;

public class DevAdminReceiver extends DeviceAdminReceiver {
    /**
     * Static so that instances the system creates later still see the values set by the
     * two-argument constructor; the most recent assignment wins.
     */
    private static CordovaInterface cordova = null;
    private static KnoxCustomizationPlugin.ReceiverCallback callback = null;

    public DevAdminReceiver() {
    }

    public DevAdminReceiver(CordovaInterface cordova, KnoxCustomizationPlugin.ReceiverCallback callback) {
        DevAdminReceiver.cordova = cordova;
        DevAdminReceiver.callback = callback;
    }

    private void showToast(final String txt) {
        // A toast appears only when there is a live activity and getAdbSetting returns true.
        if (cordova != null && cordova.getActivity() != null && KnoxCustomizationPlugin.getAdbSetting(cordova)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the activity may be gone by the time
                    // the runnable runs.
                    if (cordova.getActivity() != null) {
                        Toast.makeText(cordova.getActivity().getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DevAdminReceiver.class);
        dpm.setProfileName(admin, context.getString(R.string.app_name));
        Intent recoveryIntent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        recoveryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(recoveryIntent);
        showToast("DeviceAdminReceiver: onProfileProvisioningComplete");
    }
    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast("DeviceAdminReceiver: onEnabled");
        // Without a registered callback the event only produces the toast.
        if (callback != null) {
            callback.result(KnoxCustomizationPlugin.eRecvRes.ADMIN_ENABLED, null);
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        showToast("DeviceAdminReceiver: onDisableRequested");
        return super.onDisableRequested( context, intent );
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast("DeviceAdminReceiver: AdminDisabled");
        if (callback != null) {
            callback.result(KnoxCustomizationPlugin.eRecvRes.ADMIN_DISABLED, null);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast("DeviceAdminReceiver: onPasswordChanged");
        if (callback != null) {
            callback.result(KnoxCustomizationPlugin.eRecvRes.PASSWORD_CHANGED, null);
        }
    }
}
