// Stand-in for the MirrorLink Common API AIDL interface IDeviceInfoListener (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: the app hands a Stub of it to the service, which calls it back on changes.
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceInfoListener extends IInterface {

    void onDeviceInfoChanged(Bundle clientInformation) throws RemoteException;

    /**
     * There is no onTransact here, unlike aidl's Stub, so a change reported from another process
     * is never delivered.
     */
    abstract class Stub extends Binder implements IDeviceInfoListener {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.IDeviceInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
