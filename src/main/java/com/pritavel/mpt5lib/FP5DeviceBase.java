package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;
import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;
import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

import java.util.ArrayList;

/**
 * Static facade over MPT5.Instance. Almost every call first demands an instance, then returns a
 * per-method "not connected" value instead of touching the device when the Bluetooth socket is
 * down.
 */
public class FP5DeviceBase extends NationalParameters
{
    /**
     * Throws a plain Exception without a message when no MPT5 instance exists, so each caller
     * below fails before any device module is reached.
     */
    public static void CheckMPT5Instance() throws Exception
    {
        if( MPT5.Instance == null )
            throw new Exception();
    }
    
        // 1.	Get a global or local variable that expresses the state of the taxameter.
    //      The taxameter must be connected.
    public static Drivers.Driver GetLoggedDriver() throws Exception
    {
        // Unlike most methods here, no connection check is made; what happens when disconnected is
        // up to drivers.StartLoadDriver.
        CheckMPT5Instance();
        return MPT5.Instance.drivers.StartLoadDriver();
    }
        
        // 2.	Set a new taxameter variable and log-in the driver.
        //      The taxameter must be connected.
    public static Drivers.Driver SetCurrentDriver( String Password_7znaku
                                          , int i_CisloSkupinySRozhranim )
            throws Exception
    {
        CheckMPT5Instance();
        return MPT5.Instance.drivers.StartLoginDriver( Password_7znaku, i_CisloSkupinySRozhranim );        
    }
        
        // 2.	Log-out taxameter driver.
        //      The taxameter must be connected.
    public static boolean LogoutDriver() throws Exception
    {
        CheckMPT5Instance();
        // Returns false when disconnected, so callers cannot tell a failed logout from one that
        // was never tried.
        if( MyBluetoothSocket.IsConnected() == false )
            return false;
        
        return MPT5.Instance.drivers.LogoutDriver();
    }
    
        // 3.	Set GPS mode.
    public static void SetGpsMode( GPS.GpsMode Mod_GPS ) throws Exception
    {
        CheckMPT5Instance();
        MPT5.Instance.gps.SetGpsMode( Mod_GPS );
    }
        
        // 4.	Get GPS mode.
        //      Error may occure...  Return value have to be checked.
    public static GPS.GpsMode GetGpsMode() throws Exception
    {
        CheckMPT5Instance();
        return MPT5.Instance.gps.GetGpsMode();
    }

        // 5.	Print standard printouts if the printer exists.
        //      Switches for the Taxameter printer have to be set.
        //      Next specific parameters can be used 
        //      for receipt printing as following:  send a date, number of beginning or period.
        //      The taxameter must be connected.
    public static PrintSets.ErrorIDs_t PrintStandardPrintout( PrintSetTypes.PrintSetIDs_t PrintSetID ) throws Exception
    {
        // The default is returned only when the socket is down; once connected, the print result
        // comes straight from PrintSets.
        PrintSets.ErrorIDs_t ret = PrintSets.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintSets.Print( PrintSetID ));
    }

        // 5.	Print standard printouts if the printer exists.
        //      Switches for the Taxameter printer have to be set.
        //      Next specific parameters can be used 
        //      for receipt printing as following:  send a date, number of beginning or period.
        //      The taxameter must be connected.
    public static PrintSets.ErrorIDs_t PrintStandardPrintout( PrintSetTypes.PrintSetIDs_t PrintSetID 
            , int i_ReceiptNumber) throws Exception
    {
        PrintSets.ErrorIDs_t ret = PrintSets.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintSets.Print( PrintSetID, i_ReceiptNumber ));
    }
    
        // 5.	Print standard printouts if the printer exists.
        //      Switches for the Taxameter printer have to be set.
        //      Next specific parameters can be used 
        //      for receipt printing as following:  send a date, number of beginning or period.
        //      The taxameter must be connected.
    public static PrintSets.ErrorIDs_t PrintStandardPrintout( PrintSetTypes.PrintSetIDs_t PrintSetID 
            , GeneralTypes.T_TimeDate TimeDate) throws Exception
    {
        PrintSets.ErrorIDs_t ret = PrintSets.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintSets.Print( PrintSetID, TimeDate ));
    }
    
        // 5.	Print standard printouts if the printer exists.
        //      Switches for the Taxameter printer have to be set.
        //      Next specific parameters can be used 
        //      for receipt printing as following:  send a date, number of beginning or period.
        //      The taxameter must be connected.
    public static PrintSets.ErrorIDs_t PrintStandardPrintout( PrintSetTypes.PrintSetIDs_t PrintSetID
                                           , GeneralTypes.T_Period Period ) throws Exception
    {
        PrintSets.ErrorIDs_t ret = PrintSets.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintSets.Print( PrintSetID, Period ));
    }
    
        // 6.	Writing the UT and bitmap memory is not supported; always reports a connection error.
    public static UtAndBmpMemories.ErrorIDs_t WriteUtAndBitmapMemory( 
            UtAndBmpMemoryTypes.BmpUtMemoryIDs UtAndBmpMemoryID, UtAndBmpElement[] TabulkaDilu ) throws Exception
    {
        // The arguments are ignored and MPT5.Instance is not checked, so this call never throws
        // for a missing instance.
        UtAndBmpMemories.ErrorIDs_t ret = UtAndBmpMemories.ErrorIDs_t.CONNECTION_ERROR;

        return ret;
    }

        // 7.	Print User-made printouts (User Task) if the printer exists.
        //      The taxameter must be connected.
    public static PrintUserTask.ErrorIDs_t PrintUserTask( UtAndBmpElement[] TabulkaDilu  ) throws Exception
    {
        PrintUserTask.ErrorIDs_t ret = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;

        // This short form always prints without head and heel; use PrintUserTask_Extended to
        // choose the variant.
        return( MPT5.Instance.T_PrintUserTask.PrintUserTask( TabulkaDilu, PrintUserTask.ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL  ));
    }

        // 7.	Print User-made printouts (User Task) if the printer exists.
        //      The taxameter must be connected.
    public static PrintUserTask.ErrorIDs_t PrintUserTask_Extended( UtAndBmpElement[] TabulkaDilu, PrintUserTask.ExternalPrintVariant ExternalPrintVariant  ) throws Exception
    {
        PrintUserTask.ErrorIDs_t ret = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;

        return( MPT5.Instance.T_PrintUserTask.PrintUserTask( TabulkaDilu, ExternalPrintVariant  ));
    }
    
    /**
     * Rows are printed in the monospace font named in the method name; i_StartIndex is passed
     * through unchanged.
     */
    public static PrintUserTask.ErrorIDs_t PrintUserRows_Consolas26( int i_StartIndex, String[] List  
                            , PrintUserTask.ExternalPrintVariant ExternalPrintVariant ) throws Exception
    {
        PrintUserTask.ErrorIDs_t ret = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintUserTask.PrintRowsInMonospaceFont_Consolas26( i_StartIndex, List
                                                                  , ExternalPrintVariant  ));
    }
    
    public static PrintUserTask.ErrorIDs_t PrintUserRows_Consolas33( int i_StartIndex, String[] List 
                            , PrintUserTask.ExternalPrintVariant ExternalPrintVariant ) throws Exception
    {
        PrintUserTask.ErrorIDs_t ret = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintUserTask.PrintRowsInMonospaceFont_Consolas33( i_StartIndex, List
                                                                  , ExternalPrintVariant  ));
    }
    
    /**
     * i_AnGoli is passed through unchanged to the printing module.
     */
    public static PrintUserTask.ErrorIDs_t PrintUserRows_LucidaConsole13( int i_StartIndex, int i_AnGoli,String[] List,
                                PrintUserTask.ExternalPrintVariant ExternalPrintVariant ) throws Exception
    {
        PrintUserTask.ErrorIDs_t ret = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_PrintUserTask.PrintRowsInMonospaceFont_LucidaConsole13( i_StartIndex
                                            , i_AnGoli, List
                                            , ExternalPrintVariant ));
    }
    
        // 8.	Prepare the element of memory fields from a string for printing.
    public static UtAndBmpElement GetElementFromString( String TextToPrint, 
                                                 UtAndBmpMemories.FontIDs_t   FontID,
                                                 UtAndBmpMemories.ControlCharIDs_t U_ControlCharID,
                                                 int U_BlankSpacesAround,
                                                 int U_ReserveSpacesAround,
                                                 int U_XOffset,
                                                 int U_YOffset ) throws Exception
    {
        CheckMPT5Instance();
        // Returns null rather than an element when disconnected, so callers must check for null
        // before adding it to a print table.
        if( MyBluetoothSocket.IsConnected() == false )
            return null;
        
        return( MPT5.Instance.T_PrintUserTask.GetElementFromString( TextToPrint, 
                                                 FontID,
                                                 U_ControlCharID,
                                                 U_BlankSpacesAround,
                                                 U_ReserveSpacesAround,
                                                 U_XOffset,
                                                 U_YOffset ));
    }
    
        // 9.	Start a fixed price journey.
        //      First paremeter is the fare to be printed, taximeter will not count it.
        //      The taxameter must be connected.
    public static FixedPriceJourney.ErrorIDs_t StartFixedPriceJourney( double BonusTotalFare, String Prefix ) throws Exception
    {
        FixedPriceJourney.ErrorIDs_t ret = FixedPriceJourney.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_FixedPriceJourney.StartFixedPriceJourney( BonusTotalFare, Prefix ));
    }
    
        // 10.	Get a temporary receipt.
        //      The taxameter must be connected.
        //      The TemporaryReceipt have to be handled.
    public static boolean GetTemporaryReceipt( GeneralTypes.ReceiptListItem TemporaryReceipt ) throws Exception
    {
        CheckMPT5Instance();
        // Note the inverted sense of the result here and in the list getters below: disconnected
        // yields true, so true cannot be taken as success without checking the filled object.
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Only the CZ national variant reads the receipt; every other variant returns true without
        // filling TemporaryReceipt.
        return( MPT5.Instance.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ 
                ? MPT5.Instance.T_ReceiptListModule.GetTemporaryReceipt( TemporaryReceipt )
                : true );   //CZ
    }
    
        // 11.	Get a state of list of receipts.
        //      The taxameter must be connected.
        //      The ReceiptListStatus have to be handled.
    public static boolean GetReceiptListStatus( GeneralTypes.ReceiptListStatus ListStatus ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return( MPT5.Instance.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ 
                ? MPT5.Instance.T_ReceiptListModule.GetListState( ListStatus )
                : true );   //CZ
    }

        // 12.	Get the item of list of receipts.
        //      The taxameter must be connected.
        //      The ReceiptListItem have to be handled.
    public static boolean GetReceiptListItem( GeneralTypes.ReceiptListItem ReceiptListItem, int ReceiptNumber ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return( MPT5.Instance.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ 
                ? MPT5.Instance.T_ReceiptListModule.GetListItem( ReceiptListItem, ReceiptNumber )
                : true );   //CZ
    }

        // 13.	Get list info.
        //      The taxameter must be connected.
        //      The ListInfo have to be handled.
    public static boolean GetListInfo( UserLists_t UserListID, GeneralTypes.ReceiptListInfo ListInfo ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Only JOURNEY_LIST is served; any other ID returns true and leaves ListInfo untouched.
        switch( UserListID )
        {
            case JOURNEY_LIST:
                return( MPT5.Instance.T_ReceiptListModule.GetListInfo( ListInfo ));
        }
        return true;
    }

        // 14.	Get a range of items of the list of receipts.
        //      The taxameter must be connected.
        //      The ReceiptList have to be handled.
    public static boolean GetReceiptListItems( GeneralTypes.ReceiptList UniversalList, int StartIndex_DrivenLimit_0_last, int Count_DrivenLimit_0_ending)
                                                                                                throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Unlike GetList for receipts, this call has no CZ check and goes to the receipt module
        // for every national variant.
        return( MPT5.Instance.T_ReceiptListModule.GetListItems( UniversalList, StartIndex_DrivenLimit_0_last, Count_DrivenLimit_0_ending ));
    }

        // 15.	Get a contract ride, discount or surcharge list.
        //      The taxameter must be connected.
        //      The List have to be handled.
    public static boolean GetList( UserLists_t UserListID, GeneralTypes.BasicList List ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Picks the device module by list ID; IDs not listed here fall through to true and leave
        // List untouched.
        switch( UserListID )
        {
            case CONTRACT_RIDE_LIST:
                return( MPT5.Instance.T_FixedPriceList.GetList( List ));
            case ABSOLUTE_DISCOUNT_LIST:
                return( MPT5.Instance.T_AbsDiscountList.GetList( List ));
            case RELATIVE_DISCOUNT_LIST:
                return( MPT5.Instance.T_RelDiscountList.GetList( List ));
            case ABSOLUTE_SURCHARGE_LIST:
                return( MPT5.Instance.T_SupplementList.GetList( List ));
        }
        return true;
    }

        // 15.	Get the list of receipts.
        //      The taxameter must be connected.
        //      The ReceiptList have to be handled.
    public static boolean GetList( UserLists_t UserListID, GeneralTypes.ReceiptList List ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Journey lists are read only for the CZ variant; other variants and other IDs return true
        // without filling List.
        switch( UserListID )
        {
            case JOURNEY_LIST:
                return( MPT5.Instance.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ 
                            ? MPT5.Instance.T_ReceiptListModule.GetList( List )
                            : true );   //CZ
        }
        return true;
    }

        // 15.	Fault list is not supported; always returns true.
    public static boolean GetList( UserLists_t UserListID, GeneralTypes.FaultList List ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return true;
    }

        // 15.	Get the list of smart tariffs.
        //      The taxameter must be connected.
        //      The List have to be handled.
    public static boolean GetList( UserLists_t UserListID, GeneralTypes.SmartTariffList List ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Only SMART_TARIFF_LIST is served; other IDs return true and leave List untouched.
        switch( UserListID )
        {
            case SMART_TARIFF_LIST:
                return( MPT5.Instance.T_SmartTariffListModule.GetList( List ));
        }
        return true;
    }

        // 15.	Get the list of smart tariff groups.
        //      The taxameter must be connected.
        //      The List have to be handled.
    public static boolean GetList( UserLists_t UserListID, GeneralTypes.SmartTariffGroupList List ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Only SMART_TARIFF_GROUP_LIST is served; other IDs return true and leave List untouched.
        switch( UserListID )
        {
            case SMART_TARIFF_GROUP_LIST:
                return( MPT5.Instance.T_SmartTariffGroupListModule.GetList( List ));
        }
        return true;
    }

        // 16.	Get a structure from the FP5 that represents switches status.
        //      The FP 5 must already be connected.
    public static boolean GetSwitches( GeneralTypes.Switches SwitchesStructure ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return( MPT5.Instance.T_Parameters.GetSwitches( SwitchesStructure ));
    }

        // 17.	Send to taxameter ID of Smart tariff.
        //      The taxameter must be connected.
    public static SmartTariffModule.ErrorIDs_t SetSmartTariff( int SmartTariffID ) throws Exception
    {
        SmartTariffModule.ErrorIDs_t ret = SmartTariffModule.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return( MPT5.Instance.T_SmartTariffModule.SetTariffID( SmartTariffID ));
    }

        // 18.	Get the state of printer.
        //      Variable of class PrinterStatus returns the state of printer.
        //      If not connected, Validity is INVALID.
    public static PrinterStatusModule.PrinterStatus GetPrinterStatus() throws Exception
    {
        CheckMPT5Instance();
        
        // A fresh, unregistered status object marked INVALID is what callers get when
        // disconnected; when connected, the module's own status object is returned instead.
        PrinterStatusModule.PrinterStatus ps = ( new PrinterStatusModule( MPT5.Instance )).new PrinterStatus();
        ps.Validity = PrinterStatusModule.Validity.INVALID;
        if( MyBluetoothSocket.IsConnected() == false )
            return ps;
        
        return( MPT5.Instance.T_PrinterStatusModule.GetPrinterStatus());
    }

        // 20.	Sending a new extension code is not supported; always reports a connection error.
    public static ExtensionCodeModule.ErrorIDs_t SendNewExtensionCode( ExtensionCodeModule.ExpFuncTypeIDs_t ExtensionCodeTypeID_CJ, long NewExtensionCode_100000000_999999999 ) throws Exception
    {
        // The arguments are never sent; both branches return CONNECTION_ERROR, so the connection
        // check only changes nothing but the path.
        ExtensionCodeModule.ErrorIDs_t ret = ExtensionCodeModule.ErrorIDs_t.CONNECTION_ERROR;
        
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return ret;
        
        return ret;
    }

        // 20.	Reading the expiration date is not supported; always returns false.
    public static boolean GetExpirationDate( ExtensionCodeModule.ExpFuncTypeIDs_t ExtensionCodeTypeID_CJ, GeneralTypes.T_TimeDate CasExpirace ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return false;
        
        // False is also the disconnected result, so callers cannot tell the two cases apart.
        return false;
    }
    
        // 21.	Recorder list header is not supported; always returns true.
    public static boolean GetRecorderInfo( GeneralTypes.RecorderListStatus Hlavicka_FR ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return true;
    }

        // 22.	Recorder records list is not supported; always returns true.
    public static boolean GetRecordListItems( ArrayList<GeneralTypes.RecordItem> Seznam_FR, int OdKteryRekord, int KolikRekordu ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return true;
    }

        // 23.	Recorder record head data is not supported; always returns true.
    public static boolean GetRecorderHeadData( int RecorderIndex, byte[] HeadData ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return true;
    }

        // 24.	Get the memory module serial number.
        //      The taxameter must be connected.
        //      The list have to be handled.
    public static boolean GetMemoryModuleSerialNumber( int[] i_Seznam_4B_Orig  ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // The array is filled by the parameters module; its required length is set there.
        return( MPT5.Instance.T_Parameters.GetMemoryModuleSerialNumber( i_Seznam_4B_Orig  ));
    }

        // 25.	Fault memory index is not supported; always returns true.
    public static boolean GetFaultMemoryIndex( int[] i_Seznam_4B_Orig ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return true;
    }

        // 26.	Get numbers of the taxameters paired with FP5.
        //      The number array have to be handled.
    public static boolean GetTaximeterNumberPairedWithFP5( int[] ParovaneTaximetry_Seznam_128B_Orig ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // The array is filled by the parameters module; the caller supplies the buffer.
        return( MPT5.Instance.T_Parameters.GetTaximeterNumberPairedWithFP5( ParovaneTaximetry_Seznam_128B_Orig ));
    }
    
        // 27.	Get the strings of identification.
    public static Identification.IdentificationFP5 GetIdentification() throws Exception
    {
        CheckMPT5Instance();
        // No connection check is made; the identification module decides what to return when
        // disconnected.
        return( MPT5.Instance.T_Identification.GetIdentificationFP5());
    }

        // 28.	Get the MAC address of connected bluetooth device.
    public static String GetConnectedBluetoothMacAddress() throws Exception
    {
        CheckMPT5Instance();
        // Goes through the remote Bluetooth service without a connection check.
        return( MPT5.Instance.bluetoothMain.mIRemoteService.GetConnectedBluetoothMacAddress());
    }

        // 29.	Get position of the taxameter at start of a journey.
        //      The taxameter must be connected.
    public static boolean GetBeginGPS( GeneralTypes.T_GPS Position ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return( MPT5.Instance.T_Parameters.GetStartRideGpsPosition( Position ));
    }
    
        // 30.	Get position of the taxameter at end of a journey.
        //      The taxameter must be connected.
    public static boolean GetEndGPS( GeneralTypes.T_GPS Position ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        return( MPT5.Instance.T_Parameters.GetEndRideGpsPosition( Position ));
    }

        // 30.	Get positions of the taxameter at start and end of a journey.
        //      The taxameter must be connected.
    public static boolean GetBeginEndGPS( GeneralTypes.T_GPS Begin, GeneralTypes.T_GPS End ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // The end position is requested only when the start request returns false.
        if( MPT5.Instance.T_Parameters.GetStartRideGpsPosition( Begin ))
            return true;
        if( MPT5.Instance.T_Parameters.GetEndRideGpsPosition( End ))
            return true;
        
        return false;
    }

        // 31.	Set begin and end addresses of a journey.
    public static boolean SetBeginEndAddresses( String BeginAddressTxt, String EndAddressTxt ) throws Exception
    {
        CheckMPT5Instance();
        if( MyBluetoothSocket.IsConnected() == false )
            return true;
        
        // Returns the module's result unchanged; true also means the socket was down.
        if( MPT5.Instance.T_AddressLocation.SetBeginEndAddresses( BeginAddressTxt, EndAddressTxt ))
            return true;
        
        return false;
    }

}
