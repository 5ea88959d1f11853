/*
 * Client-side Binder proxy for the custom tabs service. Each call obtains a request and a reply
 * Parcel, writes the interface token and its arguments, and sends them through remote.transact
 * with a method-specific code. It then rethrows any remote exception via readException and reads
 * an int result. Both Parcels are recycled in finally, so they go back to the pool even when the
 * call throws. remote must be set before any call, or the first transact throws.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import android.support.customtabs.ICustomTabsCallback;

public final class CustomTabsServiceProxy implements ICustomTabsService 
{
  public IBinder remote;
  
  public final boolean attachCallback(ICustomTabsCallback icustomtabscallback)
      throws RemoteException 
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try 
    {
      parcel.writeInterfaceToken(ICustomTabsService.descriptor);
      parcel.writeStrongInterface(icustomtabscallback);
      // Code 3 selects the remote method, and the codes must match the service side. Flags 0 means
      // a synchronous two-way call.
      remote.transact(3, parcel, parcel1, 0);
  
      parcel1.readException();
      // Any nonzero reply int counts as true.
      return parcel1.readInt() != 0;
    } 
    finally 
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  @Override
  public final IBinder asBinder() 
  {
    return remote;
  }
  
  public final boolean invokeWithUriBundle(ICustomTabsCallback icustomtabscallback, 
		  Uri uri, Bundle bundle)
      throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try 
    {
      boolean flag = true;
      parcel.writeInterfaceToken(ICustomTabsService.descriptor);
      parcel.writeStrongInterface(icustomtabscallback);
      // writeTypedObject writes a presence marker before the object, so a null Uri or Bundle is
      // allowed.
      parcel.writeTypedObject(uri, 0);
      parcel.writeTypedObject(bundle, 0);
      remote.transact(11, parcel, parcel1, 0);
      
      parcel1.readException();
      if(parcel1.readInt() == 0)
        flag = false;
      return flag;
    } 
    finally 
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  public final boolean notifyUri(ICustomTabsCallback icustomtabscallback, 
		  Uri uri) throws RemoteException 
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try 
    {
      parcel.writeInterfaceToken(ICustomTabsService.descriptor);
      parcel.writeStrongInterface(icustomtabscallback);
      parcel.writeTypedObject(uri, 0);
      remote.transact(7, parcel, parcel1, 0);
      
      parcel1.readException();
      return parcel1.readInt() != 0;
    } 
    finally 
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  public final boolean ping()
      throws RemoteException 
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try 
    {
      parcel.writeInterfaceToken(ICustomTabsService.descriptor);
      // ping sends only a long argument of 0 after the token, with no callback.
      parcel.writeLong(0L);
      remote.transact(2, parcel, parcel1, 0);
      
      parcel1.readException();
      return parcel1.readInt() != 0;
    } 
    finally 
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }
  
  public final int requestAction(ICustomTabsCallback icustomtabscallback, 
		  String s, Bundle bundle) throws RemoteException 
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try 
    {
      parcel.writeInterfaceToken(ICustomTabsService.descriptor);
      parcel.writeStrongInterface(icustomtabscallback);
      parcel.writeString(s);
      parcel.writeTypedObject(bundle, 0);
      remote.transact(8, parcel, parcel1, 0);
      
      parcel1.readException();
      // Unlike the other calls, this one returns the raw reply int unchanged.
      return parcel1.readInt();
    } 
    finally 
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }
}
