package com.pritavel.mpt5lib;

import android.os.SystemClock;

public class BluetoothModeManager {
	/***
	 * z nej vytahuju stavove informace
	 */
	MPT5 mpt5;
	/***
	 * Cas posledni kontroly.
	 */
	long dtLastCheck;
	public BluetoothModeManager(MPT5 mpt5){
		this.mpt5=mpt5;
	}
	
	/***
	 * metoda slouzi k ukonceni API.
	 */
	void ExitApi(){
		MPT5.InternalExit();
	}
	/***
	 * Pravidelne kontroluje parametr BluetoothForService a pokud je vypnuty,
	 * ukonci API.
	 */
	void DoOperations(){
		// Success stays false until the parameter read sets it, so the API exits only on a value
		// that was actually read and is false.
		boolean[] Success=new boolean[1];
		
		// The parameter is re-requested at most once per second; the value is read again on every
		// call.
		if (Utils.Timeout(dtLastCheck, 1000)){
			Success[0]=false;
			mpt5.T_Parameters.UpdateParameter_BluetoothForService();
			dtLastCheck=SystemClock.elapsedRealtime();
		}
		boolean data;
		data=mpt5.T_Parameters.Get_BluetoothForService(Success);
		if ((data==false) && (Success[0]==true)){
			ExitApi();
		}
	}
	
}
