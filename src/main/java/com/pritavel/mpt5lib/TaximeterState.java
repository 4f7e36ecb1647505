/*
 * Turns the taximeter's 133-byte status block into a TaxiCurrentState snapshot.
 * ZpracovanaPrichoziData recognises an incoming frame, and SendMessage copies its data part into
 * an Android Message for the given Handler. NastavVypnuto posts a block that reads as OFF. Parse
 * decodes such a block, replaces ActualTaxiState under Lock and then tells the registered
 * listener.
 */
package com.pritavel.mpt5lib;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class TaximeterState {

    /**
     * Guards the swap of ActualTaxiState. Parse always builds a new object, so a reader holding a
     * reference keeps a consistent snapshot.
     */
    Object Lock = new Object();
    protected TaxiCurrentState ActualTaxiState = new TaxiCurrentState();
    /**
     * Called at the end of each Parse with the new state; null means no listener is registered.
     */
    OnCurrentStateListener CurrentStateListener = null;
    /**
     * Decoded fields of one status block; money amounts are divided by 100.
     */
    public class TaxiCurrentState
    {
        public int Hour;
        public int Minute;
        public int Second;
        public int Day;
        public int Month;
        public int Year;
        public int SerialNumber;
        public ParameterOfDrive.TaxiState State;
        public boolean IsFixedrice;
        public GeneralTypes.T_TimeDate BeginJourney;
        public GeneralTypes.T_TimeDate EndJourney;
        public int JourneyDistance_m;//  [m]
        public double InitialCharge;//         [Kc]
        public double Fare;//                  [Kc]
        public String FareName;         //long max. 11 znaku
        public double Supplement;//            [Kc]
        public String SupplementName;   //long max. 11 znaku
        public int CurrentTariff;
        public String CurrentTariffName;//     //long max. 11 znaku
        public double DiscountAbsolute;//      [Kc]
        public String DiscountAbsoluteName;//  //long max. 11 znaku
        public double DiscountPercent;//       [%]
        public byte DiscountPercentInPercent;// [%]
        public String DiscountPercentName;//   //long max. 11 znaku
        public int VehicleSpeedInJourney_kmh;// [km/h]
        public CalculationMethod_t CalculationMethod;
    }
    public enum CalculationMethod_t {NO_CALCULATION,BASED_ON_TIME,BASED_ON_DISTANCE,DOUBLE};

    MPT5 mpt5;
    public TaximeterState(MPT5 mains){
        mpt5 = mains;
    }
    
    
    /**
     * Size of the data part: SendMessage copies this many bytes, and Parse reads up to index 132.
     */
    int pocetB = 133;
    int POZ_StavTax = 10;
    /**
     * The state code for OFF, the same value NastavVypnuto writes at POZ_StavTax.
     */
    final int STAV_Tax_Vyp = 3;
        
//**************************************************************
//                    Zpracuje prichozi data
//**************************************************************
    
boolean ZpracovanaPrichoziData(ArrayList<Byte> buffer, int pocet, int pocet_nactenych_dat, byte BufferData, int Poz, Handler TaxData){
    // A frame is taken only when pocet is 8 and the byte before Poz is 0x01. In that case its
    // data, starting at Poz + 1, is sent with what = 1 and true is returned; anything else gives
    // false.
    if(pocet != 8) return false;
	//data FULL SATA
	if(buffer.get(Poz-1) == 0x01) {   SendMessage(TaxData,1,buffer,Poz+1); return true;}

    return false;
}
//---------------------------------------------------------------------------

//************************************************************************************
//                                     Odesle zpravu
//************************************************************************************

void SendMessage(Handler TaxData,int Identificator,ArrayList<Byte> buffer,int PozManualDriv){
		//vytvoreni Local_buffer zde se nacita jen datova cast! ostrana pro servisni zpravu!
		byte[] Local_Buffer = new byte[pocetB];
		// The buffer must hold pocetB bytes from PozManualDriv onwards, or get throws
		// IndexOutOfBoundsException.
		for(int i=0;i<pocetB;i++){
            Local_Buffer[i] = buffer.get(PozManualDriv+i);
        }
		Message S_Zpravu = new Message();
		S_Zpravu.what = Identificator;
		S_Zpravu.obj = Local_Buffer;
		TaxData.sendMessage(S_Zpravu);
}
//---------------------------------------------------------------------------

//************************************************************************************
//                                 Nastavy jizdomer do stavu vypnuto
//************************************************************************************
void NastavVypnuto(Handler TaxDat,int Identifikator){
	// Every byte except POZ_StavTax stays zero, so Parse reads state 3 from this block as OFF.
	byte[] Local_Buffer = new byte[pocetB];

	Local_Buffer[POZ_StavTax] = 3;
	Message S_Zpravu = new Message();
	S_Zpravu.what = Identifikator;
	S_Zpravu.obj = Local_Buffer;
	TaxDat.sendMessage(S_Zpravu);
}
//---------------------------------------------------------------------------

//***********************************************************************
//  metoda vytahne z bufferu byte data a preformatuje je do struktury
//***********************************************************************
    
void Parse(byte[] Data){
    // A fresh object is built on each call; fields not set below, such as IsFixedrice outside
    // HIRED, keep Java defaults.
    TaxiCurrentState data = new TaxiCurrentState();
    
    // Masking with 0xff keeps these values unsigned, 0..255, instead of negative for bytes above
    // 0x7f.
    data.Day   = Data[0] & 0xff;
    data.Month = Data[1] & 0xff;
    data.Year  = Data[2] & 0xff;
    data.Hour   = Data[3] & 0xff;
    data.Minute = Data[4] & 0xff;
    data.Second = Data[5] & 0xff;
    data.SerialNumber = Utils.getMSBLSB(Data,6,4);
    
    // 0x0A is a hired ride, 0x14 a hired ride at a fixed price, 0x02 free, 0x03 off, and 0x0B,
    // 0x0C, 0x15 and 0x16 KASA; any other code is UNKNOWN.
    switch(Data[POZ_StavTax]){
    case 0x0A:
        data.IsFixedrice = false;
        data.State = ParameterOfDrive.TaxiState.HIRED;
        break;
    case 0x14:
        data.IsFixedrice = true;
        data.State = ParameterOfDrive.TaxiState.HIRED;
        break;
    case 0x02:
        data.State = ParameterOfDrive.TaxiState.FREE;
        break;
    case 0x03:
        data.State = ParameterOfDrive.TaxiState.OFF;
        break;
    case 0x0B:
    case 0x0C:    
    case 0x15:
    case 0x16:
        data.State = ParameterOfDrive.TaxiState.KASA;
        break;
    default:
        data.State = ParameterOfDrive.TaxiState.UNKNOWN;
    }

    data.BeginJourney = new GeneralTypes().new T_TimeDate(Data,13);
    data.EndJourney   = new GeneralTypes().new T_TimeDate(Data,19);

    data.JourneyDistance_m = Utils.getMSBLSB(Data,42,4);
    data.InitialCharge     = Utils.getMSBLSB(Data,66,4)/100.0;
    data.Fare              = Utils.getMSBLSB(Data,70,4)/100.0;
    data.FareName          = Utils.PrekodujTtext(Data,74,11);
    data.Supplement        = Utils.getMSBLSB(Data,85,4)/100.0;
    data.SupplementName    = Utils.PrekodujTtext(Data,89,11);
    data.CurrentTariff     = Utils.getMSBLSB(Data,54,1);
    data.CurrentTariffName = Utils.PrekodujTtext(Data,55,11);
    data.DiscountAbsolute  = Utils.getMSBLSB(Data,100,4)/100.0;
    data.DiscountAbsoluteName   = Utils.PrekodujTtext(Data,104,11);
    data.DiscountPercent        = Utils.getMSBLSB(Data,115,4)/100.0;
    // Kept as a signed byte, not masked like the other single-byte fields.
    data.DiscountPercentInPercent = Data[119];
    data.DiscountPercentName    = Utils.PrekodujTtext(Data,120,11);
    data.VehicleSpeedInJourney_kmh = Data[131] & 0xff;
    
    // Bits 4 and 5 of byte 132 select the method: 0x25 & 0x30 is 0x20, which shifted gives 2,
    // BASED_ON_DISTANCE.
    if(((Data[132] & 0x30) >> 4) == 0)data.CalculationMethod = CalculationMethod_t.NO_CALCULATION;
    if(((Data[132] & 0x30) >> 4) == 1)data.CalculationMethod = CalculationMethod_t.BASED_ON_TIME;
    if(((Data[132] & 0x30) >> 4) == 2)data.CalculationMethod = CalculationMethod_t.BASED_ON_DISTANCE;
    if(((Data[132] & 0x30) >> 4) == 3)data.CalculationMethod = CalculationMethod_t.DOUBLE;
    
    synchronized (Lock){
        ActualTaxiState = data;
    }
    
    // Read once into a local, so a concurrent change of CurrentStateListener cannot null it
    // between the check and the call; the listener runs on the thread that called Parse.
    OnCurrentStateListener listener = CurrentStateListener;
    if(listener != null){
        listener.OnReceive(data);
    }
}
    
    public interface OnCurrentStateListener{
        void OnReceive(TaxiCurrentState Data); 
    }
    

}
