/*
 * Keeps one BTThread running from onCreate to onDestroy and shares it among every bound app.
 * Connect stores each app's Messenger, keyed by its callback binder, in aplikace.
 * PridejDoFrontyKOdeslani hands outgoing bytes to the thread's queue. SendMessageToApp and
 * SendOFFToAllApps send a message to every stored Messenger. Every access to aplikace holds its
 * lock. Once onDestroy sets destroyed, Connect refuses new apps and Ping returns false.
 */
package com.pritavel.mpt5lib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Služba, která drží bluetooth spojení s taxametrem (BTThread) pro všechny připojené aplikace:
 * aplikace se přihlásí přes IMPT5BluetoothService.Connect, posílá pakety do fronty k odeslání a
 * dostává přijaté pakety a zprávu o vypnutém taxametru přes svůj Messenger.
 */
public class MPT5BluetoothService extends Service {

    private static final String TAG = "MPT5BluetoothService";

    static final int VERSION = 1;

    BTThread btThread;
    /**
     * Volatile because binder threads read it while onDestroy sets it on the service's main
     * thread.
     */
    private volatile boolean destroyed = false;
    /** connected apps: callback binder to the Messenger that gets the packets */
    private final Map<IBinder, Messenger> aplikace = new LinkedHashMap<IBinder, Messenger>();

    private final IMPT5BluetoothService.Stub binder = new IMPT5BluetoothService.Stub() {
        @Override
        public byte Connect(IBinder binderMPT5, IBinder binderCallback) throws RemoteException {
            // Returns 1 to refuse the app when the service is shutting down or either binder is
            // null; 0 means the app was stored.
            if (destroyed || binderMPT5 == null || binderCallback == null)
                return 1;
            synchronized (aplikace) {
                // A second Connect with the same callback binder replaces the earlier Messenger
                // instead of adding one, so that app still gets each packet once.
                aplikace.put(binderCallback, new Messenger(binderMPT5));
            }
            // The app is already registered before this call hands the Stub back through the app's
            // callback interface.
            IAppConnection.Stub.asInterface(binderCallback).SetRemoteService(this);
            return 0;
        }

        @Override
        public void Disconnect(IBinder binderCallback) {
            synchronized (aplikace) {
                aplikace.remove(binderCallback);
            }
        }

        /** Closes the socket; the thread then connects anew. */
        @Override
        public void ReConnect(IBinder binderCallback) {
            MyBluetoothSocket.NastavChybaBTsoketu();
        }

        @Override
        public void PridejDoFrontyKOdeslani(IBinder binderCallback, byte[] bytes) {
            // Reads the field once into a local, so the null check and the enqueue use the same
            // reference.
            BTThread thread = btThread;
            if (bytes != null && thread != null)
                thread.PridejDataDoFronty(bytes);
        }

        @Override
        public boolean SocketIsConnected() {
            return MyBluetoothSocket.isConnected();
        }

        @Override
        public boolean IsDestroyed() {
            return destroyed;
        }

        @Override
        public int getVersion() {
            return VERSION;
        }

        @Override
        public boolean Ping() {
            return !destroyed;
        }

        @Override
        public String GetConnectedBluetoothMacAddress() {
            return MyBluetoothSocket.GetConnectedMacAddress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        btThread = new BTThread(this);
        btThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        BTThread thread = btThread;
        if (thread != null) {
            thread.Stop();
            try {
                // Waits at most 3000 ms for the thread to end; after that, teardown goes on
                // whether or not it has stopped.
                thread.join(3000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        synchronized (aplikace) {
            aplikace.clear();
        }
        super.onDestroy();
    }

    /** Tells every app that the taximeter sent no state for 5 s. */
    public void SendOFFToAllApps() {
        PosliVsem(BluetoothMain.ZPRAVA_VYPNUTO, null);
    }

    /** Gives a received packet to every app. */
    public void SendMessageToApp(byte[] data) {
        PosliVsem(BluetoothMain.ZPRAVA_PAKET, data);
    }

    private void PosliVsem(int what, byte[] data) {
        ArrayList<Map.Entry<IBinder, Messenger>> komu;
        synchronized (aplikace) {
            // Copies the entries under the lock and sends outside it. A slow send then never
            // blocks Connect or Disconnect, and the removal below cannot disturb the loop.
            komu = new ArrayList<Map.Entry<IBinder, Messenger>>(aplikace.entrySet());
        }
        for (Map.Entry<IBinder, Messenger> app : komu) {
            // Each app gets a fresh Message; when data is given, every Message carries the same
            // byte array under KLIC_DATA.
            Message msg = Message.obtain(null, what);
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BluetoothMain.KLIC_DATA, data);
                msg.setData(bundle);
            }
            try {
                app.getValue().send(msg);
            } catch (RemoteException e) {
                // the app is gone
                Log.w(TAG, "app gone", e);
                synchronized (aplikace) {
                    // Drops the app whose send failed, so later broadcasts skip it until it calls
                    // Connect again.
                    aplikace.remove(app.getKey());
                }
            }
        }
    }
}
