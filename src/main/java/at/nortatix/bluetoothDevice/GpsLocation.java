/*
 * Holds one position source per process that parses comma-separated telegrams into Android
 * Location objects and broadcasts each one under the SHX_GPS_LOCATION action. Every telegram
 * restarts a three-second countdown. When the countdown ends, the last location is broadcast again
 * and the countdown restarts, so resends repeat every three seconds until new telegrams arrive. An
 * SHX_GPS_ENABLE broadcast also restarts the countdown. While a hardware test info object is set,
 * a short position text is shown through it.
 */
package at.nortatix.bluetoothDevice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.Timer;

public class GpsLocation implements IHwKonfigTestDevice {

	private static GpsLocation gpsLocation = null;
	private Activity activity = null;
	private boolean gpsPosAvailable = false;
	private Timer mTimer = null;
	
	//if there is no GPS update within this period, the last received location is sent again
	CountDownTimer mCountDownTimer = new CountDownTimer(3000,1000)
	{
	  public void onTick(long millisUntilFinished) 
	  {
		  Log.d("GPS", "onTick()");
	  }
	
	  // Clears the flag before restartTimer so that restartTimer takes its start branch and the
	  // cycle continues.
	  public void onFinish() 
	  {
		  isCounterRunning = false;
		  Log.d("GPS", "onFinish()");
		  restartTimer();
		  sendLocBroadcast(lastLocation);	// resend last position
	  }
	};
	/**
	 * Tells restartTimer whether it must cancel a running countdown first.
	 */
	boolean isCounterRunning = false;
	private Location lastLocation;
	
	IHwKonfigTestInfo iHwTestInfo;
	
	/**
	 * Internal broadcast receiver, for in and out intents
	 */	
	  public final BroadcastReceiver mExtGpsSettingsReceiver = new BroadcastReceiver() { // Handle intents
		  @Override
		  public void onReceive(Context context, Intent intent) {
			if ("at.nortatix.SHX_GPS_ENABLE".equals(intent.getAction())) {
			   Log.d("BTPlugin","ACTION_EXT_GPS_ENABLE" + Long.valueOf(intent.getLongExtra("interval",5000L)).toString());
			   //restart timer
			   restartTimer();
			}
		  }
	  };
	  
	/**
	 * Example: "4812.5" with "N" gives 48 + 12.5/60 = 48.2083, and with "S" it gives -48.2083.
	 */
	double latitude2Decimal(String degMin, String NS)
	{
		//latitude like: 131234.2568 and NS=N
		double latitude = (Double.parseDouble(degMin.substring(2)) / 60.0) + Double.parseDouble(degMin.substring(0, 2));
		if (NS.startsWith("S")) return -latitude;
		return latitude;
	}
	/**
	 * Uses three degree digits. Example: "01630.0" with "E" gives 16.5.
	 */
	double longitude2Decimal(String degMin, String WE)
	{
		//longitude like: 0164845.9371 and WE=E
		double longitude = (Double.parseDouble(degMin.substring(3)) / 60.0) + Double.parseDouble(degMin.substring(0, 3));
		if (WE.startsWith("W")) return -longitude;
		return longitude;
	}

	/**
	 * Throws if no Activity is set, because the broadcast needs it. A short or non-numeric field
	 * makes the array index or the number parsing throw.
	 */
	public void parseShxGpsTgm (String message)
	{
		Location pos = new Location("hub");
		String[] values;
		if (activity != null)
		{
			values = message.split(",");
			//from app: <latitude,N/S,longitude,W/E,age[sec],PDOP,#sat in view,GPS accuracy,status,speed[knots],heading,year,month,day,hour,minute,second>0x0d0x0a
			pos.setLatitude(latitude2Decimal(values[0], values[1]));
			pos.setLongitude(longitude2Decimal(values[2], values[3]));
			// The age field is in seconds, so the fix time is the current time minus the age in
			// milliseconds.
			long age = Long.valueOf(values[4]) * 1000;
			pos.setTime(System.currentTimeMillis() - age);
			int sat = Integer.valueOf(values[6]);
			Bundle b = new Bundle();
			b.putInt("satelite", sat);
			pos.setExtras(b);
			//accuracy estimated from the number of satellites and the accuracy value of the message
			pos.setAccuracy((200.0f / sat) * Integer.valueOf(values[7]));
			pos.setSpeed(Float.valueOf(values[9]) * 0.514f); //convert from knot to m/s
			pos.setBearing(Float.valueOf(values[10]));
			Log.d("GPS", "pos = " + pos.toString());
			lastLocation = pos;
			sendLocBroadcast(pos);
			restartTimer();
			if (iHwTestInfo != null)
			{
				String POStxt = String.format("POS: %02.02f %03.02f\n",pos.getLatitude(), pos.getLongitude());
				String txt = "SAT: " + sat + "\n"; //show number of satellites
				txt += "AGE: " + age/1000 + " SEC\n"; //show age of the GPS position
			    showHwTestMsg(POStxt+txt);
			}
		}
		else
			throw new NullPointerException("GpsLocation activity = null!");
	}
	  /**
	   * Cancelling and then starting again resets the full three-second window.
	   */
	  private void restartTimer()
	  {
		  if(isCounterRunning != true)
		  {
			  isCounterRunning = true;
	       	  mCountDownTimer.start();
		  }
		  else
		  {
			  mCountDownTimer.cancel();
			  
        	  mCountDownTimer.start();
		  }
	  }
	  private void sendLocBroadcast(Location location)
	  {
		Intent res = new Intent();
        res.setAction("at.nortatix.SHX_GPS_LOCATION");
        res.putExtra("location", location);
        activity.sendBroadcast(res);
	  }
	  protected void registerExtGpsSettingsReceiver() {
		    Log.d("BTPlugin","registerExtGpsSettingsReceiver()");
		    IntentFilter ifex = new IntentFilter();
		    ifex.addAction("at.nortatix.SHX_GPS_ENABLE");
		    activity.getApplicationContext().registerReceiver(mExtGpsSettingsReceiver, ifex);
		  }
	  /**
	   * Creates the single instance of GpsLocation, use getInstance() to obtain it.
	   */
 	 private GpsLocation(Activity a)
	 {
		 activity = a;
		 // Gives the first resend a placeholder with the current time and 100 m accuracy; it has
		 // no coordinates set yet.
		 lastLocation = new Location("hub");
		 lastLocation.setTime(System.currentTimeMillis());
		 lastLocation.setAccuracy(100);
		 registerExtGpsSettingsReceiver();
	 }
	  public static GpsLocation getInstance(Activity a)
	  {
		  // Only the first call creates the instance, so the Activity passed in any later call is
		  // ignored.
		  if(gpsLocation == null)
		  {
			  gpsLocation = new GpsLocation(a);
		  }
		  return gpsLocation;
	  }

	@Override
	public void startHwTest(IHwKonfigTestInfo iinfo, int mode, int option) {
		this.iHwTestInfo = iinfo;
	}

	@Override
	public void stopHwTest(IHwKonfigTestInfo iinfo) {
		this.iHwTestInfo = iinfo;
	}
	
	public void showHwTestMsg(String msg) {
		if( iHwTestInfo!=null ) {
			iHwTestInfo.showMessage(msg, false);
		}
	}

}
