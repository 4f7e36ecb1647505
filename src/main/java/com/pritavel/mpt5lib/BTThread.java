package com.pritavel.mpt5lib;

import android.os.SystemClock;

import java.io.InputStream;
import java.util.ArrayList;

/***
 * 
 * Třída BTThread je vlákno, která se stará o zavádění dat do fronty na
 * odeslání i o zakládání blutooth komunikace.
 * 
 *
 */
public class BTThread extends Thread{
	/***
	 * jméno BT zařízení, ke kterému se připojuju
	 */
	final String btName="BT-MPT5";
	/***
	 * MyBluetoothSocket je třída, která se stará o komunikaci přes bluetooth.
	 * Má frontu na odeslání. Čtení je prováděno ve stejném vlákně.
	 */
	MyBluetoothSocket bluetoothSocket;
	/***
	 * pokud je nastaveno, má se vlákno ukončit.
	 */
	boolean setexit;
	/***
	 * odmažu to, co není ID_PAKETU a zkouším uskládat jen celé pakety
	 */
	MPT5.IReadBytes precteniBT;
	/***
	 * Zámek pro atributy sdílené mezi vlákny.
	 */
	Object Zamek=new Object();
	
	/***
	 * nastavuji po skutečném ukončení vlákna
	 */
	boolean isExitedBTThread;
	/***
	 * nastaví se, pokud 5s nepřišla žádná správná data
	 */
	boolean Vypnuto=false;
	/***
	 * udává dobu, kdy byla přijatá poslední data.
	 * Aktualizuje se, jen pokud jsou data správná.
	 */
	long dtPoslPrijData=SystemClock.elapsedRealtime();

	/***
	 * udává dobu, kdy byla přijatá poslední data s informací o stavu.
	 * Aktualizuje se, jen pokud jsou data správná.
	 */
	long dtPoslPrijDataStavInfo=SystemClock.elapsedRealtime();

	long dtPing=SystemClock.elapsedRealtime();
	/***
	 * čas, kdy jsem naposledy posílal OFF všem aplikacím
	 */
	long dtStavOffTax=SystemClock.elapsedRealtime();
	/***
	 * MPT5BluetoothService tady budu ukládat, aby vlákno mohlo komunikovat se 
	 * službou.
	 */
	MPT5BluetoothService bt_service;
	
	ArrayList<Byte> PrichoziBajty=new ArrayList<Byte>();
	final int MAX_DELKA_PAKETU=255;

	final byte ID_PAKETU_CZ=-90;
	byte ID_PAKETU=ID_PAKETU_CZ;
	
	BTThread(MPT5BluetoothService bt_service){
		precteniBT=new MPT5.IReadBytes() {
			@Override
			public void ReadBytes(byte[] data, int pocet) {
				for (int ii=0;ii<pocet;ii++){
					PrichoziBajty.add(data[ii]);
				}
				OdmazPokudNeniID();
				ZjistiJestliNeobsahujeSpravnyPaket();
				// At most 255 passes, each dropping one bad start byte; a valid packet is handed
				// on and ends the loop.
				for (int ii=0;ii<255;ii++){
					if ((PrichoziBajty.size()>0) && (PrichoziBajty.get(0)==ID_PAKETU)){
						//dokud není buffer přeplněn, čekám na další data
						if (PrichoziBajty.size()<=455){
							break;
						}
						if (KontrolaPaketu(PrichoziBajty)){
							synchronized (Zamek) {
								dtPoslPrijData=SystemClock.elapsedRealtime();
								ZkontrolujPaketStavTaxVZamku(PrichoziBajty);
							}
							PosliPrichoziBajtyDoAplikace();
							break;
						}
						//špatný paket, zahodím jeho začátek
						PrichoziBajty.set(0, (byte)-1);
						OdmazPokudNeniID();
					}
				}
				if (KontrolaPaketu(PrichoziBajty)){
					synchronized (Zamek) {
						dtPoslPrijData=SystemClock.elapsedRealtime();
						ZkontrolujPaketStavTaxVZamku(PrichoziBajty);
					}
					PosliPrichoziBajtyDoAplikace();
				}
				OdmazPokudNeniID();
			}
		};
		this.bt_service=bt_service;
	}
	
	/**
	 * Drops leading bytes until the buffer starts with ID_PAKETU; an empty buffer or one with no
	 * start byte ends up empty.
	 */
	void OdmazPokudNeniID(){
		int pocetB=PrichoziBajty.size();
		for (int ii=0;ii<pocetB;ii++){
			if (PrichoziBajty.get(0)!=ID_PAKETU){
				PrichoziBajty.remove(0);
			}else{
				break;
			}
		}
	}
	
	
	/**
	 * Tries up to 10 start-byte positions and keeps the suffix from the first one that forms a
	 * valid packet, throwing away everything before it.
	 */
	void ZjistiJestliNeobsahujeSpravnyPaket(){
		int ID_paketu=0;
		for (int tru=0;tru<10;tru++){
			int nalezeny=-1;
			for (int ii=ID_paketu;ii<PrichoziBajty.size();ii++){
				if (ID_PAKETU==PrichoziBajty.get(ii)){
					nalezeny=ii;
					break;
				}
			}
			ID_paketu=nalezeny;
			if (ID_paketu==-1)break;
			ArrayList<Byte> pole=new ArrayList<Byte>();
			pole.addAll(PrichoziBajty.subList(ID_paketu, PrichoziBajty.size()));
			if(KontrolaPaketu(pole)){
				PrichoziBajty.clear();
				PrichoziBajty.addAll(pole);
				break;
			}
			ID_paketu++;
		}
		
	}
	
	
	/***
	 * metoda vrací hodnotu, podle toho, jestli jsou v paketu správné
	 * délky a CRC.
	 * @param data - paket s daty.
	 * @return true - paket je v pořádku.
	 */
	boolean KontrolaPaketu(ArrayList<Byte> data){
		return KontrolaPaketuCZSE(data);
	}
	
	/**
	 * Layout: [0] start byte, [1] total length including the two CRC bytes, then payload, then a
	 * big-endian CRC over the first length-2 bytes.
	 */
	boolean KontrolaPaketuCZSE(ArrayList<Byte> data){
		int pocetP=data.size();
		if (pocetP<7)
			return false;
		if (data.get(0)!=ID_PAKETU){
			return false;
		}
		// Byte 1 is unsigned, 0..255, so the branch for lengths over 5000 never runs here.
		int delka=data.get(1) & 0xFF;
		if (delka<5){
			return false;
		}else if (delka>5000){
			data.remove(0);
			return false;
		}
		// A length longer than the buffered bytes means the packet has not fully arrived yet.
		if (pocetP<delka){
			return false;
		}
		if (delka>MAX_DELKA_PAKETU){
			return false;
		}

		int CRC1=get_crc(data, delka-2);
		
		// Big-endian: CRC bytes 0x12, 0x34 give 0x1234.
		int data1=data.get(delka-2) & 0xFF & 0xFFFF;
		data1=(data1<<8) & 0xFFFF;
		data1=(data1 | (data.get(delka-1) & 0xFF & 0xFFFF)) & 0xFFFF;
		if (CRC1==data1){
			//paket je korektni
			return true;
		}
		return false;
	}
	
	/***
	 * metoda na generování CRC z daného pole.
	 * @param paket_vzor
	 * @return
	 */
	int get_crc(byte[] paket_vzor,int Delka){
		ArrayList<Byte> data_paketu=new ArrayList<Byte>();
		for (int i=0;i<Delka;i++){
			data_paketu.add(paket_vzor[i]);
		}
	    return get_crc(data_paketu,Delka);
	}
	/**
	 * CRC-16 with polynomial 0x1021 and start value 0xFFFF, MSB first, masked to 16 bits at every
	 * step.
	 */
	int get_crc(ArrayList<Byte> data_paketu,int Delka){
		int crc=0xFFFF;
		for (int i=0;i<Delka;i++){
			int vstup=data_paketu.get(i) & 0xFF;
			vstup=vstup & 0xFFFF;
			int temp=(vstup<<8) & 0xFFFF;
			for ( int j=0; j<8; j++ ) {
				if ( ((crc ^ temp) & 0x8000)!=0 ) // true kdyz je nastaven nejvyssi bit
					crc=((crc<<1)& 0xFFFF) ^ 0x1021;
				else
					crc=((crc<<1) & 0xFFFF);    
				temp=((temp<<1) & 0xFFFF);
			}
		}
		return(crc);

	}
	
	/***
	 * vlákno se začíná spojovat s BT zařízením daného jména a pokud je
	 * připojeno, posílá ping, zapisuje data z fronty a čte příchozí data.
	 */
	@Override
	public void run(){
		
		while (true){
			synchronized(Zamek){
				isExitedBTThread=false;
			}
			//spojim se s btName
			if (bluetoothSocket==null){
				//try to connect 
				long dt=SystemClock.elapsedRealtime();
				// Waits 2 s before each connection attempt, checking every 10 ms so Stop() still
				// ends the thread quickly.
				for(;(dt+2000)>SystemClock.elapsedRealtime();){
					try {
						Thread.sleep(10);//sleep je kratsi kvuli vypinani
					} catch (InterruptedException e) {}
					boolean hotovo;
					synchronized (Zamek) {
						hotovo=setexit;
					}
					if (hotovo)break;//pokud vim, ze se mam ukoncit
				}
			}

			if (bluetoothSocket==null){
				try{
					bluetoothSocket = new MyBluetoothSocket(btName,precteniBT);
					synchronized(Zamek){
						// A new connection restarts the 5 s no-data timeout, so it is not flagged
						// as off straight away.
						dtPoslPrijData=SystemClock.elapsedRealtime();
						Vypnuto=false;
					}
				}catch(Exception e){
					if (bluetoothSocket!=null)
						bluetoothSocket.close();
					bluetoothSocket=null;
				}
			}

			if ((bluetoothSocket!=null) && ((dtPing+1000) < SystemClock.elapsedRealtime())){
				Posli_paket_0_Ping();
				dtPing=SystemClock.elapsedRealtime();
			}
			boolean hotovo;
			synchronized (Zamek) {
				hotovo=setexit;
			}
			// The exit check comes before writing and reading, so a stop request closes the socket
			// before any more I/O.
			if (hotovo){
				//vypnout musi mit nejvyssi prioritu
				if (bluetoothSocket!=null){
					bluetoothSocket.close();
				}
				synchronized(Zamek){
					isExitedBTThread=true;
				}
				return;
			}

			//zapisuju data na BT
			if (bluetoothSocket!=null){
				
				bluetoothSocket.ZapisDataZFronty();
				//try to read
				try{
					InputStream ins=bluetoothSocket.getInputStream();
					
					bluetoothSocket.DoRead(ins);
				}catch(Exception e){}
				

			}
			
			synchronized (Zamek) {
				if (dtPoslPrijData+5000<SystemClock.elapsedRealtime()){
					//5s jsem nedostal spravna data
					Vypnuto=true;
				}
				// While no status packet arrives, OFF goes to the apps at most once per second.
				if ((dtPoslPrijDataStavInfo+5000<SystemClock.elapsedRealtime()) && 
						(dtStavOffTax+1000<SystemClock.elapsedRealtime())){
					//za poslednich 5s jsem nedostal stavovy paket
					bt_service.SendOFFToAllApps();
					dtStavOffTax=SystemClock.elapsedRealtime();
				}
			}
			boolean vypnuto;
			synchronized (Zamek) {
				vypnuto=Vypnuto;
			}
			// Five seconds without a valid packet marks the socket as failed, and the check below
			// then closes it; the next pass reconnects.
			if ((vypnuto) && (bluetoothSocket!=null))
				MyBluetoothSocket.NastavChybaBTsoketu();
			//pri chybe bluetooth zavru socket, aby se znovu pripojil
			if (MyBluetoothSocket.MaSeRestartovatTerminalKvuliChybeBluetooth()){
				if (bluetoothSocket!=null)
					bluetoothSocket.close();
				bluetoothSocket=null;
				MyBluetoothSocket.ZrusRestartovatTerminalKvuliChybeBluetooth();
			}
			
		}
	}
	/***
	 * metoda mi nastaví atribut pro ukočení vlákna
	 */
	void Stop(){
		synchronized(Zamek){
			this.setexit=true;
		}
	}
	boolean IsStopped(){
		synchronized (Zamek) {
			return isExitedBTThread;
		}
	}
	
	void PridejDataDoFronty(byte[] Data){
		if (bluetoothSocket!=null){
			bluetoothSocket.PridejDataDoFrontyKOdeslani(Data);
		}
	}
	/**
	 * Copies exactly the declared length, byte[1], to the service, then sets byte 0 to zero so the
	 * next trim removes this packet.
	 */
	void PosliPrichoziBajtyDoAplikace(){
		int delkaP=PrichoziBajty.get(1) & 0xFF;
		byte[] data=new byte[delkaP];
		for (int i=0;i<delkaP;i++){
			data[i]=PrichoziBajty.get(i);
		}
		bt_service.SendMessageToApp(data);
		PrichoziBajty.set(0, (byte)0);
	}
	
	/***
	 * pokud je to stavový paket taxametru, zaznamenám čas jeho přijetí
	 * @param data přijatá data.
	 */
	void ZkontrolujPaketStavTaxVZamku(ArrayList<Byte> data){
		// Status packets are marked by byte 3 = 8 and byte 4 = 1.
		if ((data.get(3)==8) && (data.get(4)==1)){
			dtPoslPrijDataStavInfo=SystemClock.elapsedRealtime();
		}
	}
	
	/**
	 * 6-byte ping: start byte, length 6, bytes 6 and 0, then a big-endian CRC over the first 4
	 * bytes.
	 */
	void Posli_paket_0_Ping(){
		byte[] data_paketu=new byte[6];//vytvořím paket
		data_paketu[0]=ID_PAKETU;//ID paketu
		data_paketu[1]=(byte) 6;//délka
		data_paketu[2]=6;
		data_paketu[3]=0;
		//CRC
		int Delka_paketu=data_paketu.length;
		int crc1=get_crc(data_paketu, Delka_paketu-2);
		//pridam crc
		data_paketu[Delka_paketu-2]=(byte) ((crc1>>8) & 0xFF);
		data_paketu[Delka_paketu-1]=(byte) (crc1 & 0xFF);
		PridejDataDoFronty(data_paketu);
	}
	
}
