package at.nortatix.knoxcustomization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

//Only for Oreo and up
public class StdAppUpdateRecvOreo extends BroadcastReceiver {
	
  private boolean getAdbSetting(Context context) {
	    //returns true if ADB is enabled	    
	    boolean result = false;
	    
        // Same check as in StdAppUpdateReceiver: false on a null context or any failure.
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
	    // MY_PACKAGE_REPLACED is delivered only to the app that was replaced, so no package name
	    // check is needed.
	    if (intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          Log.d("KnoxCustomization", "ACTION_MY_PACKAGE_REPLACED");
          if(getAdbSetting(context)) Toast.makeText(context, "ACTION_MY_PACKAGE_REPLACED", Toast.LENGTH_SHORT).show();
          
	      // A sticky broadcast is kept after delivery, so receivers registered later still get it.
	      context.sendStickyBroadcast(new Intent("at.torvivan.app.REBOOT_DEVICE"));

	      KnoxCustomizationPlugin.isFirstRunAfterUpdate = true;
	      context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	    }
	  }	  

}
