/*
 * Defines the Binder IPC contract between app components and the core VPN service. Callers
 * register three kinds of callback objects and query the current connection status and server
 * configuration. Stub is the receiving side: its onTransact decodes each incoming Parcel by
 * transaction code and calls the matching abstract method. Proxy is the calling side and packs
 * arguments under the same codes and descriptor. asInterface chooses between the two, and the six
 * register/unregister calls are one-way while getStatus and getConfig block for a reply.
 */
package com.evlavio.blingvpn.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.model.VpnServer;

/**
 * com.evlavio.blingvpn.coreservice.ICoreService
 */
public interface ICoreService extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements ICoreService
  {
    /**
     * Interface token written before every call and checked by enforceInterface on receipt; both
     * ends must use the identical string or the receiving side rejects the transaction.
     */
    private static final String DESCRIPTOR = "com.evlavio.blingvpn.coreservice.ICoreService";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds it
      // for callers in the same process and no marshalling is done.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ICoreService interface,
     * generating a proxy if needed.
     */
    public static ICoreService asInterface(IBinder obj)
    {
      // A null binder maps to a null interface rather than to a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      // A non-null result means the binder object lives in this process, so its methods are called
      // directly; otherwise every call is marshalled through a new Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof ICoreService))) {
        return ((ICoreService)iin);
      }
      return new ICoreService.Stub.Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    /**
     * Dispatches by transaction code, and each branch reads arguments in exactly the order the
     * matching Proxy method wrote them after the interface token; unknown codes go to
     * Binder.onTransact.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Descriptor query sent by the framework itself; no interface token precedes it, so
        // nothing is enforced here.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerStateCallback:
        {
          // Throws SecurityException if the leading token is not DESCRIPTOR, so data meant for
          // another interface is never read as this one.
          data.enforceInterface(descriptor);
          ICoreServiceStateCallback _arg0;
          // Turns the transmitted binder back into a callback object, a Proxy when the caller is
          // in another process; a null binder yields null, which reaches the implementation
          // unchanged.
          _arg0 = ICoreServiceStateCallback.Stub.asInterface(data.readStrongBinder());
          this.registerStateCallback(_arg0);
          return true;
        }
        case TRANSACTION_unregisterStateCallback:
        {
          data.enforceInterface(descriptor);
          ICoreServiceStateCallback _arg0;
          _arg0 = ICoreServiceStateCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterStateCallback(_arg0);
          return true;
        }
        case TRANSACTION_registerConnectedCallback:
        {
          data.enforceInterface(descriptor);
          ICoreServiceConnectedCallback _arg0;
          _arg0 = ICoreServiceConnectedCallback.Stub.asInterface(data.readStrongBinder());
          this.registerConnectedCallback(_arg0);
          return true;
        }
        case TRANSACTION_unregisterConnectedCallback:
        {
          data.enforceInterface(descriptor);
          ICoreServiceConnectedCallback _arg0;
          _arg0 = ICoreServiceConnectedCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterConnectedCallback(_arg0);
          return true;
        }
        case TRANSACTION_registerEventCallback:
        {
          data.enforceInterface(descriptor);
          ICoreServiceConnectedEventCallback _arg0;
          _arg0 = ICoreServiceConnectedEventCallback.Stub.asInterface(data.readStrongBinder());
          this.registerEventCallback(_arg0);
          return true;
        }
        case TRANSACTION_unregisterEventCallback:
        {
          data.enforceInterface(descriptor);
          ICoreServiceConnectedEventCallback _arg0;
          _arg0 = ICoreServiceConnectedEventCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterEventCallback(_arg0);
          return true;
        }
        case TRANSACTION_getStatus:
        {
          data.enforceInterface(descriptor);
          ConnectStatus _result = this.getStatus();
          // Reply layout is an exception header, then a presence flag of 1 or 0, then the object
          // only when the flag is 1; for a null status the reply is the header and 0, and
          // Proxy.getStatus returns null.
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a method
            // result.
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getConfig:
        {
          data.enforceInterface(descriptor);
          VpnServer _result = this.getConfig();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Caller-side implementation for a service in another process; its only state is the remote
     * binder.
     */
    private static class Proxy implements ICoreService
    {
      private IBinder remote;
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      @Override public IBinder asBinder()
      {
        return remote;
      }
      @Override public void registerStateCallback(ICoreServiceStateCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder, which the receiving stub turns back into
          // null.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // FLAG_ONEWAY with a null reply parcel means the call returns without waiting for the
          // service, and nothing the service throws comes back; a false result falls through to
          // sDefaultImpl when one is set.
          boolean _status = remote.transact(Stub.TRANSACTION_registerStateCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerStateCallback(callback);
            return;
          }
        }
        finally {
          // Only the request parcel was obtained for one-way calls, so only it is returned to the
          // pool.
          _data.recycle();
        }
      }
      @Override public void unregisterStateCallback(ICoreServiceStateCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = remote.transact(Stub.TRANSACTION_unregisterStateCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterStateCallback(callback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void registerConnectedCallback(ICoreServiceConnectedCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = remote.transact(Stub.TRANSACTION_registerConnectedCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerConnectedCallback(callback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void unregisterConnectedCallback(ICoreServiceConnectedCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = remote.transact(Stub.TRANSACTION_unregisterConnectedCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterConnectedCallback(callback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void registerEventCallback(ICoreServiceConnectedEventCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = remote.transact(Stub.TRANSACTION_registerEventCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerEventCallback(callback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void unregisterEventCallback(ICoreServiceConnectedEventCallback callback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = remote.transact(Stub.TRANSACTION_unregisterEventCallback, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterEventCallback(callback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public ConnectStatus getStatus() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        // Synchronous call: a reply parcel is needed and transact blocks until the service's
        // onTransact has finished.
        Parcel _reply = Parcel.obtain();
        ConnectStatus _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getStatus();
          }
          // Rethrows here an exception the service recorded; it must be read before the presence
          // flag because the stub writes the header first.
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = ConnectStatus.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Both pooled parcels are recycled even when reading throws; _result is returned only
          // after this cleanup.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public VpnServer getConfig() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        VpnServer _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = remote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfig();
          }
          _reply.readException();
          // A flag of 0 means the service returned null, and no VpnServer data follows in the
          // reply.
          if ((0!=_reply.readInt())) {
            _result = VpnServer.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Static fallback shared by every proxy of this interface, read through getDefaultImpl when
       * transact reports the code was not handled.
       */
      public static com.evlavio.blingvpn.coreservice.ICoreService sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, so getStatus is
     * FIRST_CALL_TRANSACTION + 6; Stub and Proxy both use these constants, and the peer process
     * must number each method the same way.
     */
    static final int TRANSACTION_registerStateCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterStateCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_registerConnectedCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_unregisterConnectedCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_registerEventCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_unregisterEventCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getConfig = (IBinder.FIRST_CALL_TRANSACTION + 7);
    public static com.evlavio.blingvpn.coreservice.ICoreService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  /**
   * Implemented by the service; through a Proxy these six methods return before the service has
   * handled them.
   */
  public void registerStateCallback(ICoreServiceStateCallback callback) throws RemoteException;
  public void unregisterStateCallback(ICoreServiceStateCallback callback) throws RemoteException;
  public void registerConnectedCallback(ICoreServiceConnectedCallback callback) throws RemoteException;
  public void unregisterConnectedCallback(ICoreServiceConnectedCallback callback) throws RemoteException;
  public void registerEventCallback(ICoreServiceConnectedEventCallback callback) throws RemoteException;
  public void unregisterEventCallback(ICoreServiceConnectedEventCallback callback) throws RemoteException;
  /**
   * May return null; the transport carries null by means of the presence flag.
   */
  public ConnectStatus getStatus() throws RemoteException;
  public VpnServer getConfig() throws RemoteException;
}
