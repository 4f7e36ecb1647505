/*
 * Connects to a paired Bluetooth device over RFCOMM and moves bytes to and from it. The
 * constructor picks a bonded device by name prefix and connects through doConnect. The socket is
 * static, so every instance and the static helpers share one connection. Outgoing bytes collect in
 * FrontaKOdeslani and leave in one write per ZapisDataZFronty, and DoRead polls for input and
 * hands it to the IReadBytes callback. Socket errors set a static restart flag, guarded by its own
 * lock.
 */
package com.pritavel.mpt5lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class MyBluetoothSocket extends AbsMujSocket
{
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mDevice;
	/**
	 * fronta bytu cekajicich na odeslani na bluetooth
	 */
	ArrayList<Byte> FrontaKOdeslani = new ArrayList<Byte>();
	/**
	 * Static, so a new connection replaces the socket seen by every instance, by isConnected and
	 * by GetConnectedMacAddress.
	 */
	private static BluetoothSocket mmSocket;
    byte[] buffer = new byte[1024];
	//rozhrani pro ziskani prectenych bytu
	MPT5.IReadBytes rozhrCteni;
	
	public
	MyBluetoothSocket (String MAC_expected, MPT5.IReadBytes rozhraniProCteni
			    		)throws Exception{

		rozhrCteni = rozhraniProCteni;
		
		//nema to smysl jankovat, kdyz bluetooth nefunguje
		try {

			StartBlueTooth (MAC_expected);

		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * Throws when there is no adapter, when it is off or when no bonded device matches; a failed
	 * connect is rethrown.
	 */
	private void StartBlueTooth (String MAC_expected)throws Exception{
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
            throw new Exception();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception();
        }	
        
        //zkousime sparovany hledane zarizeni
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {

			for (BluetoothDevice device : pairedDevices) {

				// Prefix match on the device name: with MAC_expected "ABC", a device named "ABC-7"
				// matches, while "AB" fails the length test before substring could throw.
				if (device.getName() != null && device.getName().length() >= MAC_expected.length ()
						&& device.getName().substring(0, MAC_expected.length ())
						.compareTo(MAC_expected) == 0){

					mDevice = device;

					break;
				}
			}
		}

		if (mDevice == null) {
            throw new Exception();
        }
		
		BluetoothSocket tmp = null;
        try {
        	
            tmp = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
        	throw e;
        }
        
        doConnect (tmp);//socket je tmp, protoze atribut mmSocket neni nastaven
        
	}
	
    private static Zamek zamek = new Zamek(){
    	
		@Override
		void DoCode1() {
		}
		@Override
		boolean DoCode2() {
			return false;
		}
		@Override
		boolean DoCode3() {
			return false;
		}
		@Override
		boolean DoCode4() {
			return false;
		}
	};
	
    /**
     * A lock separate from zamek, so doConnect can set chybaBT while it still holds zamek.
     */
    private static Zamek zamekChybaBT = new Zamek(){
    	
		@Override
		void DoCode1() {
		}
		@Override
		boolean DoCode2() {
			return false;
		}
		@Override
		boolean DoCode3() {
			return false;
		}
		@Override
		boolean DoCode4() {
			return false;
		}
	};
	
	private static boolean chybaBT = false;
    
    
	private void doConnect (BluetoothSocket tmp)throws Exception{
		
		IOException exc = null;
		boolean valid = false;
		
		// Spins until LzePouzit returns true; each such pass is paired with the unlock of
		// zamek.lock in the finally, which runs on exceptions too.
		while(!zamek.LzePouzit ()){}
		
		try {

		mmSocket = tmp;
        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception
            mmSocket.connect();
            
            valid = true;
            
        } catch (IOException e) {
        	exc = e;
        	
            //pri chybe JSR82 nastavim priznak pro restart terminalu
        	if (e.getMessage ().contains ("JSR82")) {

            	NastavChybaBTsoketu ();
			}
            
            // The failed socket is closed while the lock is still held; the stored exception is
            // rethrown only after the lock is released.
            close ();  
        }  
        
		} finally {
			zamek.lock.unlock ();
		}
        	
        if(!valid)
        	throw exc;
	}
	
	/**
	 * Returns null when there is no socket, when it is not connected or when it has no remote
	 * device; otherwise returns the remote address, read under zamek.
	 */
	protected static String GetConnectedMacAddress (){

		String ret = null;

		while(!zamek.LzePouzit ()){}

		try {

			if (mmSocket == null || !mmSocket.isConnected ())
				return ret;

			BluetoothDevice remoteDev = mmSocket.getRemoteDevice();

			if (remoteDev == null)
				return ret;

			ret = remoteDev.getAddress ();

		} finally {
			zamek.lock.unlock ();
		}

		return ret;
	}
    
    /**
     * vrati true jestli je zarizeni pripojeno
     */
    public static boolean IsConnected ()
    {
    	if (MPT5.Instance == null || MPT5.Instance.bluetoothMain == null)
			return false;
		
    	return MPT5.Instance.bluetoothMain.IsSocketConnected ();
    }
    
    /**
     * Unlike IsConnected, which asks MPT5.Instance.bluetoothMain, this checks the static socket
     * directly and without a lock.
     */
    public static boolean isConnected ()
    {
    	return (mmSocket != null) && mmSocket.isConnected ();
    }    

	@Override
	public boolean close() {
		
		if(mmSocket == null)
			return true;
		
		try {
			mmSocket.getInputStream ().close ();
		} catch (Exception e) { }
		
		try {
			mmSocket.getOutputStream ().close ();
		} catch (Exception e) { }
		
		boolean closed = false;
		
		try {
			mmSocket.close ();
			closed = !mmSocket.isConnected ();
		} catch (Exception e) { }
		
		return closed;
	}

	@Override
	public InputStream getInputStream ()throws Exception{
		if(mmSocket == null)throw new Exception();//vyjimku vyhazuju, protoze jen co se vrati null,
		//je to chyba v kodu, kterou potrebuju detekovat
		return mmSocket.getInputStream ();
	}

	@Override
	OutputStream getOutputStream ()throws Exception{
		if(mmSocket == null)throw new Exception();//protoze jen co se vrati null, je to chyba v kodu
		return mmSocket.getOutputStream();
	}
    
	@Override
	void setKeepAlive(boolean val)throws Exception{
		
	}
	
	@Override
	void setSoTimeout(int val)throws Exception{
		
	}

	/**
	 * Copies the whole queue into one array and writes it in a single call. The queue is cleared
	 * only after the write succeeds, so an IOException keeps the bytes for the next call. The
	 * monitor stops PridejDataDoFrontyKOdeslani from adding bytes between the copy and the clear.
	 */
	public void ZapisDataZFronty ()
	{	
		synchronized (FrontaKOdeslani) {
			try {

				if(FrontaKOdeslani.size() > 0){

					//pocet zapisovanych bytu
					int S32_PocetPackuKOdeslani_l = FrontaKOdeslani.size ();

					byte[] BY_paketKodeslaniTax_l = new byte [S32_PocetPackuKOdeslani_l];

					for (int i = 0; i < FrontaKOdeslani.size (); i++)
					{
						BY_paketKodeslaniTax_l[i] = FrontaKOdeslani.get (i);
					}

					mmSocket.getOutputStream ().write (BY_paketKodeslaniTax_l, 0, S32_PocetPackuKOdeslani_l);

					FrontaKOdeslani.clear ();
				}

			} catch (IOException e) {

			}
    	}
	}

	/**
	 * Appends under the same monitor, so a flush sends either all of one call's bytes or none of
	 * them.
	 */
	public void PridejDataDoFrontyKOdeslani (byte[] data)
	{
		synchronized (FrontaKOdeslani) {
			for (int i = 0; i < data.length; i++)
			{
				FrontaKOdeslani.add (data [i]);
			}
		
    	}
	}
	
	/**
	 * Reads only when available() reports data, so an empty stream never blocks the caller. For
	 * example, a read of 5 bytes calls ReadBytes(buffer, 5) and returns 5, and only those 5 bytes
	 * from index 0 are new. An IOException sets the error flag and returns 0.
	 */
	public int DoRead (InputStream is){
		
		int numRead = 0;

		try {
			// Otestujeme, jestli nejaka data cekaji.
			if (is.available () > 0)
			{

				numRead = is.read (buffer);

			}

		} catch (IOException e1)
		{
			NastavChybaBTsoketu ();
			return 0;
		}

		if (numRead > 0)
		{
			//volam metodu rozhrani
			rozhrCteni.ReadBytes (buffer, numRead);
		}
		
		return numRead;
	}
	
	/**
     * metoda nastavuje chybovy priznak bluetooth soketu
     */
    public static void NastavChybaBTsoketu (){
    	while(!zamekChybaBT.LzePouzit ()){}
    	
    	try {
    		
    		chybaBT = true;  
    		
		} finally {
			
			zamekChybaBT.lock.unlock ();
		}
    }

    /**
     * getter k chybovemu priznaku. vrati true, jestli byl nastaven chybovy priznak bluetooth soketu
     */
    public static boolean MaSeRestartovatTerminalKvuliChybeBluetooth (){
    	while(!zamekChybaBT.LzePouzit ()){}
    	
    	try {
    		
    		return chybaBT;
		} finally {
			zamekChybaBT.lock.unlock ();
		}
    }
    
    public static void ZrusRestartovatTerminalKvuliChybeBluetooth (){
    	while(!zamekChybaBT.LzePouzit ()){}
    	
    	try {
    		
    		chybaBT = false;
		} finally {
			zamekChybaBT.lock.unlock ();
		}
    }
}
