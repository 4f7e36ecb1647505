/*
 * Defines a Binder interface for calling a Bluetooth service across processes, plus the Stub and
 * Proxy classes that carry those calls. A client gets an object from Stub.asInterface. If the
 * service is in the same process, its calls go straight to the service object. Otherwise a Proxy
 * writes the arguments into a Parcel and calls transact with a method code. The service's
 * Stub.onTransact reads the arguments back in the same order, runs the real method and writes an
 * exception header and then the result. Both sides must agree on the descriptor, the codes and the
 * argument order.
 */
package com.pritavel.mpt5lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Interface steering the Bluetooth Service
public abstract interface IMPT5BluetoothService extends IInterface {

    public abstract byte Connect(IBinder binderMPT5, IBinder binderCallback) throws RemoteException;

    public abstract void Disconnect(IBinder binderCallback) throws RemoteException;

    public abstract void ReConnect(IBinder binderCallback) throws RemoteException;

    public abstract void PridejDoFrontyKOdeslani(IBinder binderCallback, byte[] bytes) throws RemoteException;

    public abstract boolean SocketIsConnected() throws RemoteException;

    public abstract boolean IsDestroyed() throws RemoteException;

    public abstract int getVersion() throws RemoteException;

    public abstract boolean Ping() throws RemoteException;

    public abstract String GetConnectedBluetoothMacAddress() throws RemoteException;

    public static abstract class Stub extends Binder implements IMPT5BluetoothService {
        /**
         * Proxy writes this token first in every call, and onTransact checks it with
         * enforceInterface. asInterface also uses it to find a local object, so a different value
         * on either side breaks every call.
         */
        private static final String DESCRIPTOR = "com.pritavel.mpt5lib.IMPT5BluetoothService";

        /**
         * The codes start at 1, which is the value of IBinder.FIRST_CALL_TRANSACTION. Stub and
         * Proxy share these constants, so renumbering one sends calls from an older peer to the
         * wrong method.
         */
        static final int TRANSACTION_Connect = 1;
        static final int TRANSACTION_Disconnect = 2;
        static final int TRANSACTION_ReConnect = 3;
        static final int TRANSACTION_PridejDoFrontyKOdeslani = 4;
        static final int TRANSACTION_SocketIsConnected = 5;
        static final int TRANSACTION_IsDestroyed = 6;
        static final int TRANSACTION_getVersion = 7;
        static final int TRANSACTION_Ping = 8;
        static final int TRANSACTION_GetConnectedBluetoothMacAddress = 9;

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface return it within the
         * same process, which lets asInterface skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is already an
         * IMPT5BluetoothService is returned as itself, so its calls are direct Java calls. Any
         * other binder is wrapped in a new Proxy, and each call on it is marshalled through
         * transact.
         */
        public static IMPT5BluetoothService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IMPT5BluetoothService)))
                return (IMPT5BluetoothService) localInterface;
            return new IMPT5BluetoothService.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token first. It then reads the arguments in the order
         * Proxy wrote them, calls the implementation and writes writeNoException before any
         * result, because Proxy calls readException before it reads the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system query for the interface name, so it is
                // answered with DESCRIPTOR and no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case Stub.TRANSACTION_Connect:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readStrongBinder fills
                    // binderMPT5 and the second fills binderCallback, matching the order in which
                    // Proxy.Connect writes them.
                    byte b = Connect(data.readStrongBinder(), data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeByte(b);
                    return true;
                case Stub.TRANSACTION_Disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    Disconnect(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_ReConnect:
                    data.enforceInterface(DESCRIPTOR);
                    ReConnect(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_PridejDoFrontyKOdeslani:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length prefix that writeByteArray wrote, so a null
                    // array sent by the client arrives here as null.
                    PridejDoFrontyKOdeslani(data.readStrongBinder(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_SocketIsConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected = SocketIsConnected();
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0, and the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case Stub.TRANSACTION_IsDestroyed:
                    data.enforceInterface(DESCRIPTOR);
                    boolean destroyed = IsDestroyed();
                    reply.writeNoException();
                    reply.writeInt(destroyed ? 1 : 0);
                    return true;
                case Stub.TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int v = getVersion();
                    reply.writeNoException();
                    reply.writeInt(v);
                    return true;
                case Stub.TRANSACTION_Ping:
                    data.enforceInterface(DESCRIPTOR);
                    boolean alive = Ping();
                    reply.writeNoException();
                    reply.writeInt(alive ? 1 : 0);
                    return true;
                case Stub.TRANSACTION_GetConnectedBluetoothMacAddress:
                    data.enforceInterface(DESCRIPTOR);
                    String mac = GetConnectedBluetoothMacAddress();
                    reply.writeNoException();
                    reply.writeString(mac);
                    return true;
            }
            // Codes not listed here go to Binder.onTransact, which handles the standard system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Used only when the service is in another process. Every method takes two pooled Parcels,
         * writes the token and the arguments, and calls transact. It then rethrows any remote
         * exception and reads the result. Both Parcels are recycled in finally, even when an
         * exception is thrown, so neither can be used after the call.
         */
        private static class Proxy implements IMPT5BluetoothService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public byte Connect(IBinder binderMPT5, IBinder binderCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binderMPT5);
                    data.writeStrongBinder(binderCallback);
                    // Flags 0 make this a blocking two-way call, so this thread waits until the
                    // service's onTransact has returned and filled reply.
                    this.mRemote.transact(TRANSACTION_Connect, data, reply, 0);
                    // This must come before readByte because onTransact writes the exception
                    // header first. If the service threw an exception, it is rethrown here and no
                    // byte is read.
                    reply.readException();
                    byte b = reply.readByte();
                    return b;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void Disconnect(IBinder binderCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binderCallback);
                    this.mRemote.transact(TRANSACTION_Disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void ReConnect(IBinder binderCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binderCallback);
                    this.mRemote.transact(TRANSACTION_ReConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void PridejDoFrontyKOdeslani(IBinder binderCallback, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binderCallback);
                    // The array is written with a length prefix, so a null array is sent as null
                    // rather than as an empty array.
                    data.writeByteArray(bytes);
                    this.mRemote.transact(TRANSACTION_PridejDoFrontyKOdeslani, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean SocketIsConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean b;
                    this.mRemote.transact(TRANSACTION_SocketIsConnected, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true. For example, a reply of 1 gives true and 0
                    // gives false.
                    if (0 != reply.readInt())
                        b = true;
                    else
                        b = false;
                    return b;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean IsDestroyed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean b;
                    this.mRemote.transact(TRANSACTION_IsDestroyed, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt())
                        b = true;
                    else
                        b = false;
                    return b;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    int b = reply.readInt();
                    return b;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean Ping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean b;
                    this.mRemote.transact(TRANSACTION_Ping, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt())
                        b = true;
                    else
                        b = false;
                    return b;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String GetConnectedBluetoothMacAddress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_GetConnectedBluetoothMacAddress, data, reply, 0);
                    reply.readException();
                    // This is whatever string the service returned, and null stays null.
                    String mac = reply.readString();
                    return mac;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the remote binder rather than this Proxy, so passing the result on hands
             * over the service's own binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
