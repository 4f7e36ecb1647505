package com.pritavel.mpt5lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

public class GPS
{

    //hlavní objekt MPT5
    MPT5 mpt5;
    //kontext (treba kvuli location manageru apod.
    Context context;

    boolean ModulEnabled;

    //nastavuje, jestli je modul povolen
    void SetModulEnabled(boolean set) {synchronized (zamek) {ModulEnabled=set;}}

    /**
     * Shared between the listener callbacks and DoOperations. Always access it while synchronized
     * on this object.
     */
    MojeLocation PosledniNactena=new MojeLocation();

    //id GPS žádosti odesílané do senzorù
    byte tel_id_send;

    //interní promìnná pro tøídu - kdy byl poslán GPS paket naposledy v elapsed ms
    long dtLastSend;

    //Location Manager pro pøístup k GPS
    LocationManager locationManager;
    //listener pro GPS
    LocationListener locationListener;

    //Pøednastav možné režimy GPS
    public enum GpsMode {OFF, ONLY_GPS, LOCATION_NAMES}

    //defaultnì je GPS vypnuta
    GpsMode ActualGpsMode = GpsMode.OFF;
    GpsMode GetGpsMode() {return ActualGpsMode;}

    //nastavení, v jakém režimu je GPS z ven
    void SetGpsMode(GpsMode value)
    {
        //nejprve nastav režim
        synchronized (zamek) {ActualGpsMode = value;}

        // Reads the field outside the lock, right after this thread has written it.
        switch (ActualGpsMode)
        {
            //pokud je vypnuté, vypni ji všude
            case OFF:
                SetModulEnabled(false);
                // Address lookup is only enabled in LOCATION_NAMES mode. It depends on this module
                // also being enabled.
                mpt5.T_AddressLocation.SetModulEnabled(false);
                break;
            //pokud je samotná gps, pouze nastav modul
            case ONLY_GPS:
                SetModulEnabled(true);
                mpt5.T_AddressLocation.SetModulEnabled(false);
                break;
            //pokud jsou i názvy míst, pøednastav obojí
            case LOCATION_NAMES:
                SetModulEnabled(true);
                mpt5.T_AddressLocation.SetModulEnabled(true);
                break;
        }
    }

    //èas systemový, kdy byla naposledy pøijata poloha z GPS
    long dtSystemGPS=0;

    //konstruktor - spouští periodickou inicializaci GPS
    public GPS(Context _context, final MPT5 _mpt5)
    {
        mpt5=_mpt5;
        context=_context;

        //vytvoø handler, který bude provádìt periodickou funci
        final Handler h = new Handler();

        // The handler is bound to the thread that calls the constructor. That thread therefore
        // needs a Looper, and every retry runs on it.
        h.post(new Runnable() {
            @Override
            public void run()
            {
                //zkus inicializovat gps
                ZkusInicGPS();

                //po dvou sekundách to opakuj
                h.postDelayed(this, 2000);
            }
        });
    }

    //synchronizace
    Object zamek=new Object();

    //sestaví a odešle paket s aktuální polohou
    void DoOperations()
    {
        //zjisti, jestli je modul enabled - pokud není, vra se z metody
        boolean bEnabled;
        // The flag is copied under the lock, so the rest of the method works on a single snapshot
        // even if SetGpsMode changes it meanwhile.
        synchronized (zamek) {bEnabled = ModulEnabled ? ModulEnabled : false;}
        //pokud není enabled, nič nedìlej
        if (!bEnabled) return;

        //posílej nejvýše jednou za sekundu
        if (Utils.Timeout(dtLastSend, 1000))
        {
            //zvyš IDGPS žádosti
            tel_id_send=mpt5.IncTelIDAndGet();

            //pøiprav si bytovou tabulku
            byte[] bytesToSend=new byte[12];      //1 byte id žádosti, šíøka, délka a stav polohy

            //naloè informace o aktuálním GPS z konstruktu location
            synchronized (PosledniNactena)
            {
                // Layout is byte 0 request id, bytes 1..5 latitude and N/S, bytes 6..10 longitude
                // and E/W, byte 11 status.
                bytesToSend[0]=tel_id_send;

                //pokud je location null, souøadnice zùstanou 0 a stav je 1
                if (PosledniNactena.location==null)
                {
                    // Status 1 means no fix has been received, or the provider was disabled. Bytes
                    // 1..10 stay zero in that case.
                    bytesToSend[11]=1;
                }
                else
                {
                    double LONGITUDE = PosledniNactena.location.getLongitude();

                    //pokud je LONGITUDE vìtší jak 180, pøeveï ji na zápornou hodnotu
                    if (LONGITUDE>180) LONGITUDE=(360-LONGITUDE)*-1;

                    double LATITUDE = PosledniNactena.location.getLatitude();
                    byte HEMISPHERE=(byte)((LATITUDE < 0) ? 'S' : 'N');
                    byte HEMISPHERE2=(byte)((LONGITUDE < 0) ? 'W' : 'E');

                    if (LATITUDE < 0) LATITUDE *= -1;
                    // Latitude is encoded as an unsigned magnitude in units of 1/600000 degree
                    // (minutes times 10000), with the sign carried separately by the hemisphere
                    // byte. Example: 50.5 degrees gives 30300000.
                    LATITUDE *= 600000.0;
                    long LATITUDE_LONG = (long)(LATITUDE);
                    if (LONGITUDE < 0) LONGITUDE *= -1;
                    LONGITUDE *= 600000.0;
                    long LONGITUDE_LONG = (long)(LONGITUDE);

                    // Bytes 1..4 hold the latitude magnitude, most significant byte first. Even
                    // 180 degrees is only 108000000, so the value always fits in 32 bits.
                    Utils.Nastav32bUnsignedMSB_LSB_doPole(bytesToSend,1,(int) (LATITUDE_LONG & 0xFFFFFFFFL));
                    bytesToSend[5]=HEMISPHERE;

                    Utils.Nastav32bUnsignedMSB_LSB_doPole(bytesToSend,6,(int) (LONGITUDE_LONG & 0xFFFFFFFFL));
                    bytesToSend[10]=HEMISPHERE2;

                    // Status 2 means a fix is present and the provider reported AVAILABLE. Status
                    // 0 means a fix is present but the last status callback said it was not
                    // available.
                    bytesToSend[11]=(byte)((PosledniNactena.GPSJePlatna?2:0));
                }
            }

            //pøiprav paket (pøidej mu obálku
            byte[] paketProOdeslani=mpt5.Vytvor_paket_s_obalkou2_3SE(
                    (byte)0x4a,
                    bytesToSend);

            //do fronty k odeslání paket pøidej
            mpt5.PridejDoFrontyKOdeslani(paketProOdeslani);

            //uchovej èas odeslání
            dtLastSend=SystemClock.elapsedRealtime();
        }
    }

    /**
     * Called every 2 s from the handler. When the module is disabled it unregisters the listener
     * and drops the manager. When the module is enabled and no manager is held, it tries to obtain
     * the manager and register the listener. Once a manager is held, it does nothing more.
     */
    void ZkusInicGPS()
    {
        synchronized (zamek)
        {
            if (!ModulEnabled)
            {
                if (locationManager!=null)
                {
                    // Removing the updates stops fixes from arriving after the mode is switched to
                    // OFF.
                    locationManager.removeUpdates(locationListener);
                    locationManager=null;
                }
                return;
            }
        }

        //pokud location manager není, pokus se jej získat
        if (locationManager==null)
        {
            // A null result, a disabled GPS provider or a missing permission leaves the manager
            // null, and the next 2 s tick tries again.
            locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //pokud není GPS provider zapnutý, location manager nepoužívej
            if (locationManager!=null) if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager=null;

            //pokraèuj pouze v pøípadì, že je location manager k dispozici
            if (locationManager!=null)
            {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                        //timeout pro prijmuti

                        if (Utils.Timeout(dtSystemGPS, 1000))
                        {
                            //ulož novou platnou polohu
                            synchronized (PosledniNactena)
                            {
                                PosledniNactena.location = location;
                                PosledniNactena.GPSJePlatna = true;
                            }
                            //a pøepiš si èas, kdy byla poloha naposledy pøijata
                            dtSystemGPS=SystemClock.elapsedRealtime();

                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        synchronized (PosledniNactena)
                        {
                            if (status == LocationProvider.AVAILABLE) PosledniNactena.GPSJePlatna = true;
                            else PosledniNactena.GPSJePlatna = false;
                        }
                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // Clearing the manager makes the next ZkusInicGPS tick create a new
                        // listener and register it again.
                        if (locationManager!=null) locationManager.removeUpdates(this);
                        locationManager=null;
                        synchronized (PosledniNactena)
                        {
                            // The stale fix is dropped, so the outgoing packet reports status 1
                            // until a new fix arrives.
                            PosledniNactena.location = null;
                        }
                    }
                };

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    //pod API 23 (Marshmallow) se oprávnìní nekontroluje
                    if ((Build.VERSION.SDK_INT<23) || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                    {
                        // Asks for fixes at most every 1000 ms with no minimum distance, which
                        // matches the 1 s limit in onLocationChanged and DoOperations.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, locationListener);
                    }
                    else locationManager=null;
                }
            }
        }
    }

    //tøída pro atributy GPS
    class MojeLocation
    {
        Location location;
        //definuje, jestli je pozice platná - je dána statusem
        boolean GPSJePlatna;
    }

}
