/*
 * Binds to the library's Bluetooth service and registers a receiving Messenger together with an
 * app-connection binder. Received packets are queued to MPT5 on a thread of their own, and
 * outgoing packets go through the remote interface. Start must run before any send. Until Connect
 * succeeds or the service hands itself back, the remote field stays null and sends are dropped.
 * Stop undoes both steps.
 */
package com.pritavel.mpt5lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client side of the library's Bluetooth service (MPT5BluetoothService): binds to it, registers
 * with Connect (a Messenger for the packets and an IAppConnection through which the service hands
 * itself back), and passes the packets to send and the packets received.
 */
public class BluetoothMain {

    private static final String TAG = "BluetoothMain";

    /** message from the service: one received packet, Bundle key KLIC_DATA */
    static final int ZPRAVA_PAKET = 1;
    /** message from the service: no state packet came for 5 s */
    static final int ZPRAVA_VYPNUTO = 2;
    static final String KLIC_DATA = "data";

    public IMPT5BluetoothService mIRemoteService = null;

    private final Context context;
    private final MPT5 mpt5;
    private HandlerThread prijemThread;
    private Messenger prijem;
    private boolean svazano = false;

    /**
     * The service can hand over its control interface this way as well, overwriting the one
     * Connect set.
     */
    private final IAppConnection.Stub appConnection = new IAppConnection.Stub() {
        @Override
        public void SetRemoteService(IBinder RemoteServiceControl) {
            mIRemoteService = IMPT5BluetoothService.Stub.asInterface(RemoteServiceControl);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IMPT5BluetoothService service = IMPT5BluetoothService.Stub.asInterface(binder);
            if (service == null || prijem == null)
                return;
            try {
                // Connect takes the same appConnection binder that Disconnect and every send pass
                // later, so that binder identifies this client; only result 0 makes the service
                // usable here.
                byte result = service.Connect(prijem.getBinder(), appConnection.asBinder());
                if (result == 0)
                    mIRemoteService = service;
                else
                    Log.w(TAG, "Connect refused " + result);
            } catch (RemoteException e) {
                Log.e(TAG, "Connect", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIRemoteService = null;
        }
    };

    BluetoothMain(Context context, MPT5 mpt5) {
        this.context = context;
        this.mpt5 = mpt5;
    }

    void Start() {
        prijemThread = new HandlerThread("MPT5-Receive");
        prijemThread.start();
        // Runs on its own HandlerThread, not the main looper; packets are only queued to the MPT5
        // worker thread, which parses them.
        prijem = new Messenger(new Handler(prijemThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ZPRAVA_PAKET:
                        byte[] data = msg.getData().getByteArray(KLIC_DATA);
                        if (data != null)
                            mpt5.PrijmiPaket(data);
                        break;
                    case ZPRAVA_VYPNUTO:
                        // The silence signal goes through the main-looper handler of MPT5, whose
                        // ZPRAVA_STAV_TAX case parses state blocks.
                        mpt5.aktStav.NastavVypnuto(mpt5.handler, MPT5.ZPRAVA_STAV_TAX);
                        break;
                    default:
                        break;
                }
            }
        });
        // svazano records whether the bind was accepted, so Stop unbinds only then; unbinding a
        // connection that is not bound throws IllegalArgumentException.
        svazano = context.bindService(new Intent(context, MPT5BluetoothService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    void Stop() {
        IMPT5BluetoothService service = mIRemoteService;
        // Cleared before Disconnect so that sends running at the same time see no service.
        mIRemoteService = null;
        if (service != null) {
            try {
                service.Disconnect(appConnection.asBinder());
            } catch (RemoteException e) {
                Log.e(TAG, "Disconnect", e);
            }
        }
        if (svazano) {
            svazano = false;
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbindService", e);
            }
        }
        // quit drops messages still pending, so packets not yet handled are lost.
        if (prijemThread != null)
            prijemThread.quit();
    }

    void PridejDoFrontyKOdeslani(byte[] data) {
        // Read once into a local so a concurrent Stop cannot null it between the check and the
        // call; without a service the packet is silently dropped.
        IMPT5BluetoothService service = mIRemoteService;
        if (service == null)
            return;
        try {
            service.PridejDoFrontyKOdeslani(appConnection.asBinder(), data);
        } catch (RemoteException e) {
            Log.e(TAG, "PridejDoFrontyKOdeslani", e);
        }
    }

    public boolean IsSocketConnected() {
        IMPT5BluetoothService service = mIRemoteService;
        if (service == null)
            return false;
        try {
            // A failed remote call counts as not connected.
            return service.SocketIsConnected();
        } catch (RemoteException e) {
            return false;
        }
    }
}
