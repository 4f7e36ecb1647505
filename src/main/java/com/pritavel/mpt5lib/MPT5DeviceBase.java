/*
 * Static entry points over the shared MPT5.Instance. Most calls first run CheckMPT5Instance, which
 * throws a plain Exception when no instance exists. Calls that talk to the taximeter return early
 * when the Bluetooth link is down. Otherwise they delegate to the instance's parameterOfDrive,
 * T_Identification or T_TariffListModule. The listener setters only store the listener in a field
 * of MPT5.
 */
package com.pritavel.mpt5lib;

public class MPT5DeviceBase {
        
	public static void CheckMPT5Instance()throws Exception{
		
		if(MPT5.Instance == null){
			
			throw new Exception();
		}
		
	}
	
	public static void SetOnCurrentStateListener(
			TaximeterState.OnCurrentStateListener listener)throws Exception{
		
		CheckMPT5Instance();

		MPT5.Instance.aktStav.CurrentStateListener = listener;
	}
	
	public static void SetOnApiExitListener(
			MPT5.OnApiExitListener listener)throws Exception{
		
		CheckMPT5Instance();

		MPT5.ApiExitListener = listener;
	}
	
	public static MPT5 GetMPT5(){
		
		return MPT5.Instance;
	}
	
	/**
	 * Returns false without sending when not connected. Otherwise it blocks inside SetParameter
	 * until an answer arrives, the two-second answer timeout passes or the wait gives up, and
	 * returns whether the device accepted the value.
	 */
	public static boolean SetParameterOfDrive(int value, 
			ParameterOfDrive.ParameterType Type,String descriptiveText) throws Exception{
		
		CheckMPT5Instance();
		
		if(!MyBluetoothSocket.IsConnected()) return false;//nepripojeno k taxi
		
		return 
				MPT5.Instance.parameterOfDrive.SetParameter(Type, value, descriptiveText);
	}
	
	public static boolean SetParameterOfDrive(double value, 
			ParameterOfDrive.ParameterType Type,String descriptiveText) throws Exception{
		
		CheckMPT5Instance();
		
		if(!MyBluetoothSocket.IsConnected()) return false;//nepripojeno k taxi
		
		return 
				MPT5.Instance.parameterOfDrive.SetParameter(Type, value, descriptiveText);
	}
	
	/**
	 * Blocks the same way, and returns false when not connected or when the device does not
	 * confirm the new state.
	 */
	public static boolean SetChangeState(ParameterOfDrive.TaxiState newTaxiState) 
			throws Exception{
		
		CheckMPT5Instance();
		
		if(!MyBluetoothSocket.IsConnected()) return false;//nepripojeno k taxi
		
		return MPT5.Instance.parameterOfDrive.SetChangeState(newTaxiState);

	}
	
	public static Identification.IdentificationMPT5 GetIdentification() 
			throws Exception{
		
		CheckMPT5Instance();
		
		Identification.IdentificationMPT5 ret = MPT5.Instance.T_Identification.GetIdentificationMPT5();
		
		return ret;
		
	}
	
	public static boolean GetTariffList(GeneralTypes.TariffList tariffList) 
			throws Exception{
		
		if(!MyBluetoothSocket.IsConnected()) return true;//nepripojeno k taxi
		
		return MPT5.Instance.T_TariffListModule.GetList(tariffList);
	}

};
