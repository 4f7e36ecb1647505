/*
 * Adapts the DPT200 ABT receive and status logic to the SRP350plusIII. Init sends only the
 * codepage and marker, and the logo is empty. Logo setup and card reading are rejected, and the
 * charge is always reported as 100.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtSRP350PlusIII extends SerPrtDPT200ABT {

	public SerPrtSRP350PlusIII(Handler aHandler, IPrtSendFunc aPrtSendFunc) {
		super(aHandler, aPrtSendFunc, "");
	}

	@Override
	public void initPrinter(){
		setPrtCodepage();
		markerLastInitMsg();
	}

	@Override
	protected void printLogo() {
		prtSendData(new byte[] { });
	}


	@Override
	public void setLogo(CallbackContext callbackContext, String bmpData, int bmpSize) {
		callbackContext.error(0);
	}
	
	@Override
	public void startCardReading(CallbackContext callbackContext) {
		callbackContext.error(0);
	}
	
	@Override
	public void stopCardReading(CallbackContext callbackContext) {
		callbackContext.error(0);
	}

	@Override
	public void checkAccu(CallbackContext callbackContext) {
		sendCordovaIntResult(callbackContext, false, PluginResult.Status.OK, 100);
	} 

	/**
	 * Fixed at 6 dots per QR cell, whatever the line count.
	 */
	@Override
	protected int getQrCodeNbrOfDots(int qrCodeNbrOfLines) {		//Ermittelt die Anzahl der PixelPunkte pro Codezelle
		return 6;
	}
	
	/**
	 * 1500 ms elapse between the end of printing and the start of the status request.
	 */
	@Override
	protected int getPrtJobStatRequTmo() { //Gibt an, wie viel Zeit zwischen dem Ende des Drucks und dem Beginn des StatusRequest vergeht
		return 1500;
	}
	
}
