/*
 * Defines the one-way Binder callback through which the core service reports traffic figures: two
 * rates and two byte totals per call. Proxy, used in the sending process, writes the four longs
 * after the interface token. Stub, extended by the receiver, reads them back in the same order and
 * calls onTrafficStats. asInterface returns the local object in-process and a Proxy otherwise.
 */
package com.evlavio.blingvpn.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback
 */
public interface ICoreServiceConnectedCallback extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements ICoreServiceConnectedCallback
  {
    /**
     * Token checked by enforceInterface on every incoming call; it must match the sender's string
     * exactly.
     */
    private static final String DESCRIPTOR = "com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ICoreServiceConnectedCallback interface,
     * generating a proxy if needed.
     */
    public static ICoreServiceConnectedCallback asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof ICoreServiceConnectedCallback))) {
        return ((ICoreServiceConnectedCallback)iin);
      }
      return new ICoreServiceConnectedCallback.Stub.Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onTrafficStats:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // Reads follow Proxy.onTrafficStats's write order: inbound rate, outbound rate, inbound
          // bytes, outbound bytes; since all four are longs, swapping two reads would silently
          // swap values.
          _arg0 = data.readLong();
          long _arg1;
          _arg1 = data.readLong();
          long _arg2;
          _arg2 = data.readLong();
          long _arg3;
          _arg3 = data.readLong();
          // Nothing is written to reply because the call arrives one-way.
          this.onTrafficStats(_arg0, _arg1, _arg2, _arg3);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements ICoreServiceConnectedCallback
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
      @Override public void onTrafficStats(long inboundRate, long outboundRate, long inboundBytes, long outboundBytes) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(inboundRate);
          _data.writeLong(outboundRate);
          _data.writeLong(inboundBytes);
          _data.writeLong(outboundBytes);
          // One-way transact, so the sender does not wait for onTrafficStats to run in the
          // receiving process.
          boolean _status = remote.transact(Stub.TRANSACTION_onTrafficStats, _data, _reply, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTrafficStats(inboundRate, outboundRate, inboundBytes, outboundBytes);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      public static com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback sDefaultImpl;
    }
    /**
     * The only code this interface handles; any other value reaching onTransact is passed to
     * Binder.onTransact.
     */
    static final int TRANSACTION_onTrafficStats = (IBinder.FIRST_CALL_TRANSACTION + 0);
    public static com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  public void onTrafficStats(long inboundRate, long outboundRate, long inboundBytes, long outboundBytes) throws RemoteException;
}
