/*
 * Drives a printer that is reached through a send function. It can ask for the printer's
 * specifications and parse the reply into printer name, firmware and serial number. A request is
 * sent up to three times, each guarded by timer 781, and message 777 goes to the worker handler
 * once a reply is parsed or the tries run out. A print job is built as one byte array in the
 * inherited text: an optional two-byte logo command, the text in CP850 with '\n' turned into '\r',
 * and a QR command placed where the separator appears. A busy result is retried through timer 782.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;

public class HaleCanPrinter extends SerPrtCommonIf {

	private int retryCnt = 0;
	
	public static final int HC_PRT_SPEC_RETRIES = 2;
	public static final int HC_PRT_SPEC_TIMEOUT = 2500;
	
	private boolean req = true;
    private int requCnt;
	
	public HaleCanPrinter(Handler workerHdlr, IPrtSendFunc sendData, int nObjId) {
		super(workerHdlr, sendData, nObjId);
	}

	public void setMakeSpecRequest(boolean nReq) {
		req = nReq;
	}

	@Override
	public void initPrinter() {
		if (req)
		{
			// Three tries in total: each timeout lowers the counter, 3 to 2 and 2 to 1 send again,
			// and 1 to 0 gives up.
			requCnt=3;
			sendSpecificationRequest();
		}
	}
		
    private byte[] createPrtLogoMsg() {
    	return new byte[]{4,'0'};
    }

    /**
     * Builds a 9-byte header followed by the data bytes. The header's bytes 6 and 7 depend on the
     * length of the string.
     */
    private byte[] createPrtQrCodeCommand(String qrData) {
    	byte dataSize[]={4,'@',0,0,0,0,1,10,1}; //qr type:auto; error-correction(from 1 to 4); QR Module Size(1-10)
		byte pqrData[]=qrData.getBytes();
		// Bands by character count: above 200 gives 10 and 4, above 100 gives 5 and 5, anything
		// else gives 1 and 10.
		if(qrData.length() > 200) {
			dataSize[6]=10;//qr type 10
			dataSize[7]=4;//big image required
		}else if(qrData.length() > 100) {
			dataSize[6]=5;//qr type 5
			dataSize[7]=5;//qr type 5 requires bigger qr image
		}else{
			dataSize[6]=1;//qr type 1
			dataSize[7]=10;//qr type 1 requires smaller qr image
		}
		
		byte[] newWorld = new byte[dataSize.length+pqrData.length];
		System.arraycopy(dataSize,0,newWorld,0,dataSize.length);
		System.arraycopy(pqrData,0,newWorld,dataSize.length,pqrData.length);
		// The length is counted in bytes and stored high byte first in bytes 2 and 3. Example: 150
		// ASCII bytes give 0 and 150.
		int plen=(newWorld.length-dataSize.length);	//length of data
		newWorld[2]=(byte) ((plen & 0xFF00)>>8);	//high byte of length
		newWorld[3]=(byte) (plen & (0x00FF));		//low byte of length
		return newWorld;
    }   
    
    private byte[] convertStringToByteArray(String txt) {
    	byte[] text;
		try {	text= txt.getBytes("CP850");
		}catch (Exception e) {
			// If CP850 cannot be used, the platform's default charset is used instead.
			text= txt.getBytes();
		}
        return text;
    }
    
	@Override
	public void startPrintJob(CallbackContext cbc, boolean qrwanted,String txt, String qr_separator, String qrCode) {
		retryCnt = 0;   //init for retry on timeout
		this.mPrintCallbackContext=cbc;
		
		txt=txt.replace("\n", "\r");						//newline must be replaced with '\r' for the printer
		 
		byte[] data;
		byte[] logoData;
		byte tmp[] =new byte[]{};
		if( qrwanted )
			logoData=createPrtLogoMsg();
		else
			logoData=tmp;

		
		// Resets text to just the logo bytes, or to empty, so nothing from a previous job is left
		// in it.
		text=concatByteArrays(new byte[][] {logoData});	//init global text for that method...
		
		// Without a separator in the text or without QR data, the whole text is printed and no QR
		// command is added.
		if( qr_separator==null || qr_separator.length()==0 || qrCode==null || qrCode.length()==0 || !(txt.contains(qr_separator))) {
			data=convertStringToByteArray(txt);		//now build byte array
			text=concatByteArrays(text, data);		//text is global member
		}else {
			// Arrays.asList is fixed-size, which is why the list is copied before the insert.
			// Empty parts mark where the QR goes. "A##B" gives A, B, and the inserted "" gives A,
			// QR, B. "A##" splits to A only, giving A, QR. "A##B##C" gives A, QR, B, C.
			String[] items = txt.split(Pattern.quote(qr_separator));
			List<String> prtList=Arrays.asList(items);
			if( !prtList.contains("") ) {
				prtList = new ArrayList<String>(prtList);
				prtList.add(1,"");	//dummy element for first part of afterwards recognized as qr-command
			}
			
			for(String part:prtList) {
				if( part.equals("")  ) {
					data=createPrtQrCodeCommand(qrCode);
					text=concatByteArrays(text,data);			//text is global member
				}else {
					data=convertStringToByteArray(part);
					text=concatByteArrays(text,data);			//text is global member
				}
			}
			 
		}
		sendFirstPrintBlock();
	}
	
	@Override
	protected void printResultBusy() {
		if( text!=null ) {
			// Each busy result increments the counter, so 1 and 2 retry after 3 s, and 3 hands on
			// to the base class.
			if(++retryCnt < 3) {
				startTimer(782, 3000);
			}else
				super.printResultBusy();
		}else
			super.printResultBusy();
	}
	
	private void retryPrintJob() {
		sendFirstPrintBlock();
	}

	protected void sendSpecificationRequest() {
		String pattern = "PRTGET[%03X],[SPECIFICATIONS]";
        // The object id is written as three hex digits, so 10 becomes
        // "PRTGET[00A],[SPECIFICATIONS]". The old timer is stopped first so that only one timeout
        // is pending.
        String x = String.format(pattern, objId);
        stopTimer(781);
        startTimer(781, HC_PRT_SPEC_TIMEOUT);
        prtSendData(x.getBytes());
	}
	
	@Override
	public void handleMessageCallback(Message msgo) {
		switch (msgo.what) {
	        case 781:
	        	Log.d("BTPlugin", "Received Handler Msg: MSG_STD_MSG_TMO");
	    		requCnt--;
	    		if (requCnt > 0)
	    			sendSpecificationRequest();
	    		else
	    			mWorkerHandler.sendEmptyMessage(777);
	    		break;
	        case 782:
	        	sendLastPrintBlockAgain();
	        	break;
	        default:
	            super.handleMessageCallback(msgo);
	            break;
		}        

	}	

	
	
	@Override
	public void prtRecvData(byte[] pRspData) {
		String r = new String(pRspData);
		// Strips one pair of square brackets from each comma-separated field before checking
		// fields 1 and 2.
		String[] items = r.split(",");
        boolean qw= false;
		for(int i = 0;i < items.length;i++)
		{
			if((items[i].startsWith("["))&&(items[i].endsWith("]")))
			{
				items[i]=items[i].substring(1,items[i].length()-1);
			}
		}
		if ((items.length>=3)&&(items[1].equals("PRINTER"))&&(items[2].equals("SPECIFICATIONS")))
		{
			String vendor="";
			String type="";
			for(String item: items)
			{
				qw=false;
				String[] entry = item.split(":");
				if (entry.length==2)
				{
					
					if (entry[0].equals("TYPE"))
					{
						type = entry[1];
					}
					else
					if (entry[0].equals("VENDOR"))
					{
						vendor = entry[1];
					}
					else
					if (entry[0].equals("FIRMWARE"))
					{
						firmwareVers = entry[1];
					}
					else
					if (entry[0].equals("SERIAL"))
					{
						serialNbr = entry[1];
					}
					else
					if (entry[0].equals("DATE"))
					{
						// The date is only appended after a FIRMWARE entry has already set the
						// version.
						firmwareVers+="-"+entry[1];
					}
				}
				else
				if (item.equals("MISSING"))
				{
					// no printer
					printerName = "HALECAN MISSING";
					serialNbr = "";
		    		firmwareVers = "";
		    		qw=true;
				}
				// After MISSING, parsing stops and timer 781 keeps running, so the timeout path
				// still ends the request.
				if (qw) break;  // stop parsing
			}  // for...
            
            if (!qw) {
            	if (vendor.length() > 0)
            		printerName = "HALECAN " + vendor + " " + type;
            	
            	stopTimer(781);
            	
            	mWorkerHandler.sendEmptyMessage(777);
            }  
		}
		
		// Every reply, specifications or not, is also passed to the base class.
		super.prtRecvData(pRspData);
	}

}
