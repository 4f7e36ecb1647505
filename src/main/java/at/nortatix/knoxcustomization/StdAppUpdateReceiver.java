/*
 * Reacts to package-replaced broadcasts: when the replaced package is this app, it sets the
 * plugin's static first-run-after-update flag and relaunches the app's launch activity. Toasts
 * echo broadcasts only while ADB is enabled. Private helpers read and disable this receiver's
 * component state through the package manager.
 */
package at.nortatix.knoxcustomization;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class StdAppUpdateReceiver extends BroadcastReceiver {
  
  /**
   * API 17 and up reads Settings.Global, which throws if the setting is absent; older levels read
   * Settings.Secure with default 0. A null context or any exception yields false.
   */
  private boolean getAdbSetting(Context context) {
	    //returns true if ADB is enabled	    
	    boolean result = false;
	    
        try {
	      if(context != null) {
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					//if the Android API-level is high enough, check this setting:
					if(Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED) == 1) {
						//ADB is enabled
						result = true;
					}
			    } else {
					//It will have to be the older method then
					if(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1) {
						//ADB is enabled
						result = true;
					}				    	
			    }
	      }
	    } catch(Exception ex) {
			Log.e("KnoxCustomization", "getAdbSetting() failed: " + ex);
	    }
	
	    return result;
	}  
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String message = "intent:"+intent+" action:"+intent.getAction();
    // This toast shows for every received intent, before the action is checked.
    if(getAdbSetting(context)) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    // Package broadcasts carry a package:<name> data URI, so the scheme-specific part is the
    // replaced package's name.
    if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) &&
            intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
      // Re-open the app only if this app (not other apps) was upgraded
      
      Log.d("KnoxCustomization", "ACTION_PACKAGE_REPLACED");
      if(getAdbSetting(context)) Toast.makeText(context, "ACTION_PACKAGE_REPLACED", Toast.LENGTH_SHORT).show();
      
      //mark the first run after the update and relaunch the app
      KnoxCustomizationPlugin.isFirstRunAfterUpdate = true;
      context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }
  }
  
  private boolean isReceiverRegistered(Context context) {
    ComponentName receiver = new ComponentName(context, StdAppUpdateReceiver.class);
    
    boolean enabled = false;

    PackageManager pm = context.getPackageManager();    
    // A state other than explicitly enabled or disabled, such as the manifest default, leaves
    // enabled false without logging.
    int state = pm.getComponentEnabledSetting(receiver);
    if(state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
      enabled = true;
      Log.d("KnoxCustomization", "receiver is enabled");
    } else if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
      enabled = false;
      Log.d("KnoxCustomization", "receiver is disabled");
    }    

    return enabled;
  }
  
  private void unregisterReceiver(Context context) {
	    ComponentName receiver = new ComponentName(context, StdAppUpdateReceiver.class);
	    PackageManager pm = context.getPackageManager();

	    // DONT_KILL_APP keeps the running process alive while the component is disabled.
	    pm.setComponentEnabledSetting(receiver,
	            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	            PackageManager.DONT_KILL_APP);
  }  

}
