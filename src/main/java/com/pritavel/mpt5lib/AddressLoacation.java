/*
 * Turns the start and end GPS positions of a ride into short text addresses and sends them to the
 * MPT5 device as one 50-byte buffer. DoOperations must be polled repeatedly and runs a three-state
 * machine. When the taxi moves from HIRED to KASA, it requests both GPS positions and waits until
 * both are read. It then starts a GetAddress worker thread that geocodes them through the Google
 * XML geocoding service. The worker fills BeginEndJourneyAddress and sets a result flag that later
 * polls read. SetBeginEndAddresses sends caller-given addresses in the same layout and blocks
 * until OnSetAddressesAnswer reports the device answer.
 */
package com.pritavel.mpt5lib;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class AddressLoacation
{
    
    /**
     * Stage of the polling cycle driven by DoOperations.
     */
    enum State_t
    {
        STOPPED,
        WAIT_FOR_GPS,
        WAIT_FOR_ADDRESSES        
    }
    
    /**
     * Answer state for SetBeginEndAddresses, set by OnSetAddressesAnswer.
     */
    enum RequestState_t
    {
        COMPLETED,
        REQUEST_SENDED,
        FAILED        
    }
    
    enum AddressThreadResultIDs_t
    {
        RUNING,
        FINSHED_WITH_ERROR,
        FINISHED_OK,
    }
    
    /**
     * Worker run on its own thread. It fills BeginEndJourneyAddress and reports the outcome
     * through a flag guarded by AddressThreadFinishedLock, which DoOperations polls.
     */
    class GetAddress implements
    Runnable
    {
        
        /**
         * Starts as an error so that no outcome reads as OK before a run finishes. DoOperations
         * sets RUNING before each start.
         */
        AddressThreadResultIDs_t AddressThreadResult=AddressThreadResultIDs_t.FINSHED_WITH_ERROR;
        Object AddressThreadFinishedLock = new Object();
        
        public void run()
        {   
        
                byte[] BeginJourneyAddress = new byte [30];
                byte[] EndJourneyAddress = new byte [30];
                
		// GetAddresFromGPS returns true on failure. Either lookup failing therefore ends the
		// thread with FINSHED_WITH_ERROR and leaves the shared buffer unchanged.
		if (GetAddresFromGPS(BeginJourneyGPS.GetLatitudeDouble(), BeginJourneyGPS.GetLongitudeDouble(), BeginJourneyAddress)) 
                {
                    SetSynchoronizeFlag(AddressThreadResultIDs_t.FINSHED_WITH_ERROR);
                    return;
                }
                
		if (GetAddresFromGPS(EndJourneyGPS.GetLatitudeDouble(), EndJourneyGPS.GetLongitudeDouble(), EndJourneyAddress)) 
		{
                    SetSynchoronizeFlag(AddressThreadResultIDs_t.FINSHED_WITH_ERROR);
                    return;
		}                
                
                // begin address fills bytes 0..24, end address bytes 25..49
                for (int i=0;i< 25;i++)
                {
                    // Addresses are at most 24 bytes, so byte 24 of each freshly allocated 30-byte
                    // array stays zero. Each 25-byte half of the buffer therefore ends with a zero
                    // byte.
                    BeginEndJourneyAddress[i]=BeginJourneyAddress[i];                    
                }
                
                for (int i=0;i< 25;i++)
                {
                    BeginEndJourneyAddress[i + 25]=EndJourneyAddress[i];                    
                }                
                
                            
                // Set only after both halves are copied, so a poll that sees FINISHED_OK reads a
                // complete buffer.
                SetSynchoronizeFlag(AddressThreadResultIDs_t.FINISHED_OK);
	}
              
        void SetSynchoronizeFlag(AddressThreadResultIDs_t i_AddressThreadResult)
        {
            synchronized(AddressThreadFinishedLock)
            {
                AddressThreadResult=i_AddressThreadResult;
            }
            
        }
        
        AddressThreadResultIDs_t GetSynchronizeFlag()
        {
            synchronized(AddressThreadFinishedLock)
            {
               return AddressThreadResult;
            }
            
        }
        
        
    }
    
    /**
     * Guards ModulEnabled and the read of the device taxi state in DoOperations.
     */
    Object Lock =new Object();
    Context context;
    boolean ModulEnabled;
    MPT5 mpt5;
    /**
     * Taxi state seen at the previous poll, used to detect the change from HIRED to KASA.
     */
    ParameterOfDrive.TaxiState LastState=ParameterOfDrive.TaxiState.UNKNOWN;
    
    State_t ActualModuleState=State_t.STOPPED;
    RequestState_t RequestState=RequestState_t.COMPLETED;
    
    GetAddress GetAdressRequest=new GetAddress();
    /**
     * Holds the begin address in bytes 0..24 and the end address in bytes 25..49; the worker
     * thread writes it.
     */
    byte[] BeginEndJourneyAddress=new byte[50];
    
    /**
     * Number of attempts at fetching a geocoding reply when the reply comes back null.
     */
    final int MAX_GOOGLE_REQUEST=3;
    
    GeneralTypes.T_GPS BeginJourneyGPS=new GeneralTypes.T_GPS();
    GeneralTypes.T_GPS EndJourneyGPS=new GeneralTypes.T_GPS();
    
    AddressLoacation(Context i_context, MPT5 i_mpt5)
    {
        context=i_context;
        mpt5=i_mpt5;
    }
    
    void SetState(State_t state)
    {
        synchronized(ActualModuleState)
        {
            ActualModuleState=state;
        }
    }
    
    State_t t_GetState()
    {
        synchronized(ActualModuleState)
        {
            return ActualModuleState;
        }
    }
    
    void SetRequestState(RequestState_t state)
    {
        synchronized(RequestState)
        {
            RequestState=state;
        }
    }
    
    
    RequestState_t t_GetRequestState()
    {
        synchronized(RequestState)
        {
            return RequestState;
        }
    }
    
    /**
     * Does at most one state step per call and returns early while waiting, so it must be called
     * repeatedly. It does nothing while the module is disabled.
     */
    void DoOperations()
    {
        boolean enabled;
        ParameterOfDrive.TaxiState actual;
        
        synchronized(Lock)
        {
            enabled=ModulEnabled;
            actual=mpt5.aktStav.ActualTaxiState.State;
        }
        if(enabled==false)
        {
            return;
        }
        
        switch(ActualModuleState)
        {
        case STOPPED:
            if((actual==ParameterOfDrive.TaxiState.KASA)&&(LastState==ParameterOfDrive.TaxiState.HIRED))
            {
                // These return true when the parameter request fails. Returning before LastState
                // is updated keeps the HIRED to KASA change pending, so the next poll retries it.
                if(mpt5.T_Parameters.UpdateParameter_StartRideGpsPosition())return;
                if(mpt5.T_Parameters.UpdateParameter_EndRideGpsPosition())return;
                SetState(State_t.WAIT_FOR_GPS);
            }
            LastState=actual;
            break;
            
        case WAIT_FOR_GPS:
            // While either getter reports true, the positions are not ready. The module stays in
            // WAIT_FOR_GPS and retries on the next poll.
            if((mpt5.T_Parameters.Get_StartRideGpsPosition(BeginJourneyGPS)==true)||(mpt5.T_Parameters.Get_EndRideGpsPosition(EndJourneyGPS)==true))
            return;
            SetState(State_t.WAIT_FOR_ADDRESSES);
            // The flag is set to RUNING before the thread starts, so the first WAIT_FOR_ADDRESSES
            // poll cannot see the previous run's outcome.
            GetAdressRequest.SetSynchoronizeFlag(AddressThreadResultIDs_t.RUNING);
            (new Thread(GetAdressRequest)).start();                            
            break;
            
        case WAIT_FOR_ADDRESSES:
            // Any GPS status other than 2 drops the cycle back to STOPPED without sending
            // anything, even if the worker is still running.
            if((BeginJourneyGPS.Status!=2)||(EndJourneyGPS.Status!=2))
            {
                SetState(State_t.STOPPED);
                return;
            }
            
             switch(GetAdressRequest.GetSynchronizeFlag())
             {
             case RUNING:
                 break;
                 
             case FINSHED_WITH_ERROR:
                 SetState(State_t.STOPPED);
                 return;
                 
             case FINISHED_OK:
                 // Sends the worker's 50-byte buffer; no device answer is awaited on this path.
                 Commands.UpdateStardEndRidePosition(BeginEndJourneyAddress,mpt5);
                 SetState(State_t.STOPPED);
                 break;
                 
             }
             break;
        }
    }
    
    
    /**
     * Returns true on failure and false on success, writing the encoded address into O_Address.
     * The text has the form street,city and is at most 24 characters long.
     */
    boolean GetAddresFromGPS(double I_latitude,double I_longitude,byte[] O_Address)
     {
         byte[] AddressDesc=new byte[30];
	 String xmlGoogleFeed=null;     	
	 String cit;
	 String street;
         
	     // Retries only when the reply is null; an exception ends the lookup at once.
	     for(int i=0; i<MAX_GOOGLE_REQUEST; i++)
	     {
                try	    	 
		{
                        xmlGoogleFeed = TestXMLResponse(I_latitude, I_longitude);	        
		}
		catch (Exception e)
		{
			return true;	   	 
		}	    	 
		if (xmlGoogleFeed != null) break;	    	 
	     }
             if (xmlGoogleFeed == null) 
              {
                 return true;
              }
	    	
	       if (CheckGoogleAnswerStatus(xmlGoogleFeed) == false) 
	       {
	    	     return true;	    		
               }
	       
	       // ulica
	       
	       boolean sil=false;
	       String st;
				       
		try
		{
			// Prefers a street_address result and falls back to a route result, which marks the
			// street with a Sil. prefix. An exception from the search, such as a result without a
			// type, counts as failure.
			st=GetSpecifiedXmlResultString(xmlGoogleFeed, "street_address");
			if (st==null)
			{
			    st=GetSpecifiedXmlResultString(xmlGoogleFeed, "route");
			    sil=true;
			}
		}	
		catch(Exception e)
		{
			return true;
		}
		if (st==null) return true;
		cit = GetCity(st);
		street = GetStreet(st);
		if ((cit == null) && (street == null)) return true;
		if (cit == null) cit ="";
		// A route named Unnamed Road counts as no street, which leaves only the city.
		if ((street == null) || (street.compareTo("Unnamed Road") ==0)) street = null;
		if (street != null)
		{
		   if (sil==true) street = "Sil." + street;		
		}
		if (street == null) street = "";
			
		// upravit text
		if ((cit.length() + street.length()) > 23)
		{
			// When the street is 15 chars or fewer, only the city is cut: to 22 minus the street
			// length, plus a dot. With a 10-char street the city keeps 12 chars and a dot, giving
			// 10+1+13=24.
			if (street.length() > 15)
			{
				street = UpravitOrezanyPopis(street.substring(0, 14));
				if ((street.length() + 1 + cit.length()) > 24)
				{
					cit = UpravitOrezanyPopis(cit.substring(0, 22 - street.length()));
				}
				cit = street + "," + cit;
			}
			else
			{
				// skratim mesto
				cit = UpravitOrezanyPopis(cit.substring(0, 22 - street.length()));
				if (street.compareTo("") != 0) cit = street + "," + cit;
			}
		}
		else
		{
			if (street.compareTo("") != 0) cit = street + "," + cit;
		}
		// Caps the text at 24 characters. The 25-byte halves of the shared buffer rely on this to
		// keep a trailing zero byte.
		if (cit.length() > 24) cit = cit.substring(0, 24);

	    try 
	    {
	    	// Windows-1250 is a single-byte charset, so the byte count equals the character count.
	    	if (cit != null) AddressDesc=cit.getBytes("Windows-1250");
	    }
	    catch (UnsupportedEncodingException e) 
	    {
                e.printStackTrace();
		return false;	    		
            }
	    
	          // Copies up to the shorter of the two lengths. Bytes of O_Address past the text keep
	          // their prior contents.
	          for (int i = 0; i < O_Address.length; i++) 
		       {
			   if (i < AddressDesc.length) O_Address[i] = AddressDesc[i];
			   else break;
		       }	    
             
	    
	    return false;
	
    }
    
    /**
     * Drops one trailing dot, comma, hyphen or space, then appends a dot to mark the text as
     * shortened. For example, "Main St " becomes "Main St." and "Abc" becomes "Abc.". The result
     * is the same length as the input or one character longer.
     */
    String UpravitOrezanyPopis(String s)
    {
		boolean orez = false;
		// odstranim posledny znak ak je to bodka, ciarka, pomlcka alebo medzera
		if (s.endsWith(".") == true)
		  {
			 orez = true;			
		  }
		else
		if (s.endsWith(",") == true)
		  {
			 orez = true;
		  }	    							
		else
		if (s.endsWith("-") == true)
		  {
			 orez = true;
		  }			
		else	    				
		if (s.endsWith(" ") == true)
		  {
			 orez = true;
		  }					
                // add a dot sign
		String tmp;
		if (orez == true) tmp = s.substring(0, s.length() - 1);
		else tmp = s.substring(0, s.length());								
		tmp = tmp + '.';					
		return tmp;    	
            
    }
    
       
    /**
     * Written under Lock, which DoOperations also holds when it reads the flag.
     */
    void SetModulEnabled(boolean state)
    {
         synchronized(Lock)
        {
            ModulEnabled=state;
       }
    }    
    
    /**
     * Fetches the geocoding reply for one position. Any URL, connection or read error, and any
     * HTTP status other than 200, gives null. Lines of the reply are joined without line breaks.
     */
    private String TestXMLResponse(double latitude, double longitude) 
    {
            HttpURLConnection c = null;
            URL u;
            try 
            {
                    u = new URL("http://maps.google.com/maps/api/geocode/xml?" +"latlng=" + String.valueOf(latitude) + "," +String.valueOf(longitude) + "&sensor=false");
            } catch (MalformedURLException ex1) 
            {
            return null;
            }
            try 
            {
            c = (HttpURLConnection) u.openConnection();
            // Connecting and reading are each limited to 10 s.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            } 
            catch (IOException ex1) 
            {
            return null;
            }
            try 
            {
            c.setRequestMethod("GET");
            } 
            catch (ProtocolException ex2) 
            {
            return null;
            }
            try
            {
                    int status = c.getResponseCode();

                    switch (status) 
                    {
                    case 200:   

                            break;
                    default: 
                    return null;
                    }
            }
            catch (IOException ex3) 
            {
            return null;
            }
            BufferedInputStream br=null;
            try 
            {
                       br = new BufferedInputStream(c.getInputStream());
            }
            catch (IOException e) 
            {
            return null;
            }
            InputStreamReader  reader = new InputStreamReader(br);
            BufferedReader readerBufferReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String temp;
            try 
            {
                while ((temp= readerBufferReader.readLine()) != null) 
                {
                        sb.append(temp);
                }
            }
            catch (IOException e) 
            {
            return null;               
            } 
            c.disconnect();                 

            return sb.toString();        
    }
    
    /**
     * True only when the first status tag holds exactly OK.
     */
    private boolean CheckGoogleAnswerStatus(String xmlGoogleFeed)
    {
    String st = GetXmlTagValue_String(xmlGoogleFeed, "status", 0);
    if (st == null)return false;
    if (st.compareTo("OK")==0) return true;    	
    return false;
	
    }
    
    /**
     * Takes the chosen result block and returns the long_name of the first address component whose
     * first type is locality, or null if there is none.
     */
    private String GetCity(String InputString)
    {
    	String tmpResult = null;
    	tmpResult = GetSpecifiedXmlAddressComponentString(InputString, "locality");
    	if (tmpResult == null) return null;
        tmpResult = GetXmlTagValue_String(tmpResult, "long_name", 0);
		return tmpResult;    	
    }
    
    /**
     * Same lookup as GetCity, applied to the route component.
     */
    private String GetStreet(String InputString)
    {
    	String tmpResult = null;
    	tmpResult = GetSpecifiedXmlAddressComponentString(InputString, "route");
    	if (tmpResult == null) return null;    	
        tmpResult = GetXmlTagValue_String(tmpResult, "long_name", 0);
		return tmpResult;    	    	
    }
	    
    /**
     * Returns the text between the first <tag> and the first </tag> found at or after
     * BeginOfSearch, or null if either is missing. For "ab<x>12</x>" with tag x, the open tag is
     * at 2, the value starts at 5 and the close tag is at 7, giving "12". The first closing tag
     * always ends the value.
     */
    private String GetXmlTagValue_String(String InputString, String tag, int BeginOfSearch)
    {
    	String tmpInputString = InputString.substring(BeginOfSearch);    	
  	int tmpBeginOfTagStartValue = tmpInputString.indexOf("<" + tag  + ">") ;
  	if (tmpBeginOfTagStartValue == -1) return null;
  	int tmpEndOfTag   = tmpInputString.indexOf(">", tmpBeginOfTagStartValue) + 1;
  	int tmpBeginOfTagEndValue   = tmpInputString.indexOf("</" + tag  + ">") ;
  	if (tmpBeginOfTagEndValue == -1) return null;
  	// zistene pozicie sa relativne vymocitali vo vysekovom retazci
  	// posunutim indexu sa posuniava aj relativna adresa vo vykovom retazci
  	String tmpResult = InputString.substring(BeginOfSearch + tmpEndOfTag,BeginOfSearch + tmpBeginOfTagEndValue);
		return tmpResult;    	
    }
    
    /**
     * Same search as GetXmlTagValue_String, parsed as an integer; a non-numeric value gives null.
     */
    private Integer GetXmlTagValue_Integer(String InputString, String tag, int BeginOfSearch)
    {    	
  	int tmpBeginOfTagStartValue = InputString.substring(BeginOfSearch).indexOf("<" + tag  + ">") ;
  	if (tmpBeginOfTagStartValue == -1) return null;
  	int tmpEndOfTag   = InputString.substring(BeginOfSearch).indexOf(">", tmpBeginOfTagStartValue) + 1;
  	int tmpBeginOfTagEndValue   = InputString.substring(BeginOfSearch).indexOf("</" + tag  + ">") ;
  	if (tmpBeginOfTagEndValue == -1) return null;
  	// zistene pozicie sa relativne vymocitali vo vysekovom retazci
  	// posunutim indexu sa posuniava aj relativna adresa vo vykovom retazci
  	try
  	{
  		Integer tmpResult = Integer.parseInt(InputString.substring(BeginOfSearch + tmpEndOfTag,BeginOfSearch + tmpBeginOfTagEndValue));
  		return tmpResult;
  	}
  	catch (NumberFormatException nfe) 
  	{
  		return null;
  	}	 	
    }
    
	/**
	 * Same search, parsed with Boolean.parseBoolean. That yields true only for "true" in any
	 * letter case and false for anything else.
	 */
	private Boolean GetXmlTagValue_Boolean(String InputString, String tag, int BeginOfSearch)
	{
	int tmpBeginOfTagStartValue = InputString.substring(BeginOfSearch).indexOf("<" + tag  + ">") ;
	if (tmpBeginOfTagStartValue == -1) return null;
	int tmpEndOfTag   = InputString.substring(BeginOfSearch).indexOf(">", tmpBeginOfTagStartValue) + 1;
	int tmpBeginOfTagEndValue   = InputString.substring(BeginOfSearch).indexOf("</" + tag  + ">") ;
	if (tmpBeginOfTagEndValue == -1) return null;
	// zistene pozicie sa relativne vymocitali vo vysekovom retazci
	// posunutim indexu sa posuniava aj relativna adresa vo vykovom retazci
	try
  	{
		Boolean tmpResult = Boolean.parseBoolean(InputString.substring(BeginOfSearch + tmpEndOfTag,BeginOfSearch + tmpBeginOfTagEndValue));
		return tmpResult;
  	}
 	catch (NumberFormatException nfe) 
  	{
 		return null;
  	}
	}
    
    
    /**
     * Walks the <result> blocks in order and returns the first one whose first <type> equals
     * marker, or null if none does. After a mismatch, the search restarts just past that block,
     * whose position is found again by indexOf of its text.
     */
    private String GetSpecifiedXmlResultString(String InputString, String marker)
    {
        int tmpBeginOfSearch = 0; 
        String tmpResult = null;
        while (tmpBeginOfSearch < InputString.length())
        {    	
                 tmpResult = GetXmlTagValue_String(InputString,"result",tmpBeginOfSearch);
                 if (tmpResult == null) return null;
                 String tmpResultTypeValue = null;
                 tmpResultTypeValue = GetXmlTagValue_String(tmpResult,"type",0);
                 if (tmpResultTypeValue.compareTo(marker)==0)
                 {
                         // spravny xml retazec
                         break;    			
                 }

                 // v tomto retazci ulicu nemam, tak posuniem hlavny index za koniec spracovavaneho retazca
                 // (10 = dlzka "</result>" + 1)
                 tmpBeginOfSearch = InputString.indexOf(tmpResult) + tmpResult.length() + 10;    		
        }    	
        // Reaching the end of the input means no block matched.
        if (tmpBeginOfSearch >= InputString.length()) return null;    	
        //hlavny index je mensi ako dlzka retazca, vysku by mi mal naplnit spravny retazec
        return tmpResult;
    }
    
  
    /**
     * Same walk as GetSpecifiedXmlResultString, over <address_component> blocks.
     */
    private String GetSpecifiedXmlAddressComponentString(String InputString, String marker)
    {
    	int tmpBeginOfSearch = 0; 
		String tmpResult = null;    	
		while (tmpBeginOfSearch < InputString.length())
		{    	
			 tmpResult = GetXmlTagValue_String(InputString,"address_component",tmpBeginOfSearch);
			 if (tmpResult == null) return null;
			 String tmpResultTypeValue = null;
			 tmpResultTypeValue = GetXmlTagValue_String(tmpResult,"type",0);
			 if (tmpResultTypeValue.compareTo(marker)==0)
			 {
			    // spravny xml retazec
			    break;    			
			 }

			// v tomto retazci ulicu nemam, tak posuniem hlavny index za koniec spracovavaneho retazca
			// (21 = dlzka "</address_component>" + 1)
			tmpBeginOfSearch = InputString.indexOf(tmpResult) + tmpResult.length() + 21;    		
		}    	
		if (tmpBeginOfSearch >= InputString.length()) return null;    	
		//hlavny index je mensi ako dlzka retazca, vysku by mi mal naplnit spravny retazec    	
		return tmpResult;
    }
    
    /**
     * Sends caller-given begin and end addresses in the same 50-byte layout and waits for the
     * device answer. Each address is cut to 24 characters. Returns true on an encoding error, or
     * when the state is not COMPLETED after the wait.
     */
    boolean SetBeginEndAddresses(String begin,String end)
    {
        boolean ret=false;
        byte[] completeAddressBuff=new byte[50];
        byte[] beginAd=new byte[30];
        byte[] endAd=new byte[30];
        byte[] AddressDesc=new byte[30];
        try 
        {
            if (begin.length() > 24) begin = begin.substring(0, 24);
            if (begin != null) AddressDesc=begin.getBytes("Windows-1250");
            for (int i = 0; i < 30; i++) 
              {
                if (i < AddressDesc.length) beginAd[i] = AddressDesc[i];
                else break;
		}                
            
            if (end.length() > 24) end = end.substring(0, 24);
            if (begin != null) AddressDesc=end.getBytes("Windows-1250");
            for (int i = 0; i < 30; i++) 
              {
                if (i < AddressDesc.length) endAd[i] = AddressDesc[i];
                else break;
		} 
            // begin address fills bytes 0..24, end address bytes 25..49
            for (int i=0;i< 25;i++)
            {
                completeAddressBuff[i]=beginAd[i];                    
            }
            
            for (int i=0;i< 25;i++)
            {
                 completeAddressBuff[i + 25]=endAd[i];                    
            }
            // The state is set before sending, so an early answer from OnSetAddressesAnswer is not
            // overwritten.
            SetRequestState(RequestState_t.REQUEST_SENDED);
            Commands.UpdateStardEndRidePosition(completeAddressBuff,mpt5);
            WaitForCompleted();
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
            return true;
        }
        
        if(t_GetRequestState()!=RequestState_t.COMPLETED)ret=true;
        return ret;
    }
    
   
    
    /**
     * Takes the device answer to an address update: 0 sets COMPLETED and any other value sets
     * FAILED. SetBeginEndAddresses reads this state after its wait.
     */
    void OnSetAddressesAnswer(byte result)
    {
        if(result==0)
        {
            SetRequestState(RequestState_t.COMPLETED);
        }
        else
        {
            SetRequestState(RequestState_t.FAILED);
        }
        
    }
    
    /**
     * Sleeps in 10 ms steps until the state is COMPLETED or about 1000 steps, roughly 10 s, have
     * passed. A FAILED answer keeps it waiting until that limit.
     */
    void WaitForCompleted()
    {
        int timeout= 1000;
        while (t_GetRequestState() != RequestState_t.COMPLETED)
        {	    	
            try 
            {
                Thread.sleep(10);
                timeout = timeout - 1;
            } catch (InterruptedException e) 
            {	    		
                e.printStackTrace();
            }	    	
            if (timeout < 0) break;
        }    	
    }
    
}
