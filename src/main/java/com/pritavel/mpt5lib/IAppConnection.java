/*
 * Defines one cross-process Binder call, SetRemoteService, which passes an IBinder to the other
 * side. Stub is the receiving end: onTransact unpacks incoming transactions and calls the
 * subclass's SetRemoteService. asInterface gives callers either the local Stub itself or a Proxy,
 * which packs the call into a Parcel and sends it with transact. Both sides must agree on
 * DESCRIPTOR and the transaction code.
 */
package com.pritavel.mpt5lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppConnection extends IInterface {

	public static abstract class Stub extends Binder implements IAppConnection 
    {
    	 /**
    	  * Proxy and onTransact share this code, so changing it on only one side breaks the call.
    	  */
    	 static final int TRANSACTION_SetRemoteService = IBinder.FIRST_CALL_TRANSACTION + 0;
    	 
    	 public Stub()
         {
             // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
             // in the same process.
             attachInterface( this, DESCRIPTOR );
         }
    	
    	 public static IAppConnection asInterface( IBinder obj )
         {
             if ( obj == null )
                 return null;

             // A non-null result means the binder lives in this process, so calls go to it
             // directly without parceling.
             IInterface iin = obj.queryLocalInterface( DESCRIPTOR );
             if ( iin != null && iin instanceof IAppConnection )
                 return (IAppConnection) iin;
         
             return new Stub.Proxy( obj );
         }
    	 
    	 private static class Proxy implements IAppConnection
         {
             Proxy( IBinder remote )
             {
                 mRemote = remote;
             }

             public IBinder asBinder() 
             { 
                 return mRemote; 
             }

             public String getInterfaceDescriptor() 
             { 
                 return DESCRIPTOR; 
             }

             public void SetRemoteService(IBinder RemoteServiceControl) throws RemoteException
             {
                 Parcel _data = Parcel.obtain();
                 Parcel _reply = Parcel.obtain();
                 try
                 {
                     // On the receiving side, enforceInterface checks this token before the binder
                     // is read.
                     _data.writeInterfaceToken( DESCRIPTOR );
                     _data.writeStrongBinder( RemoteServiceControl );
                     // With flag 0 the call is synchronous. readException then rethrows any
                     // exception the remote side reported.
                     mRemote.transact( TRANSACTION_SetRemoteService, _data, _reply, 0 );
                     _reply.readException();
                 } finally {
                     // The parcels come from a pool and are returned in finally, even when the
                     // transaction throws.
                     _reply.recycle();
                     _data.recycle();
                 }
             }
             
             private IBinder mRemote;
         }
    	 
    	 private final static String DESCRIPTOR = "com.pritavel.mpt5lib.IAppConnection";
         
    	 
    	 @Override
    	 public IBinder asBinder() {
    	  return this;
    	 }
    	 
    	 @Override
    	 public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
         {
             switch ( code )
             {
                 case INTERFACE_TRANSACTION:
                 {
                     // Answers the framework's standard query for the interface descriptor.
                     reply.writeString( DESCRIPTOR );
                     return true;
                 }
                 case TRANSACTION_SetRemoteService:
                 {
                     data.enforceInterface( DESCRIPTOR );
                     IBinder _berobj = data.readStrongBinder();
                     SetRemoteService( _berobj ); 
                     reply.writeNoException();
                     return true;                      
                 }
                 
                 default: 
                 {
                     return super.onTransact( code, data, reply, flags);                 
                 }   
             }
         }
    }
	
	public void SetRemoteService(IBinder RemoteServiceControl) throws RemoteException;
}
