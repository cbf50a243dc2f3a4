// Stand-in for the Wintec device service's binder interface (from the device maker's AIDL): only
// the member that this project calls. Stub.asInterface works in-process, through queryLocalInterface.
package cn.wintec.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface WintecManagerService extends IInterface {
   IBinder getPrinterService() throws RemoteException;

   abstract class Stub extends Binder implements WintecManagerService {
      private static final String DESCRIPTOR = "cn.wintec.aidl.WintecManagerService";

      public Stub() {
         attachInterface(this, DESCRIPTOR);
      }

      public static WintecManagerService asInterface(IBinder binder) {
         return binder == null ? null : (WintecManagerService) binder.queryLocalInterface(DESCRIPTOR);
      }

      @Override
      public IBinder asBinder() {
         return this;
      }
   }
}
