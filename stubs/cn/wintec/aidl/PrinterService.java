// Stand-in for the Wintec printer's binder interface (from the device maker's AIDL): only the
// members that this project calls. Stub.asInterface works in-process, through queryLocalInterface.
package cn.wintec.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterService extends IInterface {
   boolean PRN_OpenUSB(int vid, int pid) throws RemoteException;

   boolean PRN_Init() throws RemoteException;

   int PRN_GetStatus(int type) throws RemoteException;

   void PRN_Alignment(int alignment) throws RemoteException;

   void PRN_FontMultiple(int multiple) throws RemoteException;

   void PRN_Print(String text, String charset, boolean feed) throws RemoteException;

   void PRN_PrintAndFeedLine(int lines) throws RemoteException;

   void PRN_PrintQRCode(String data, int size) throws RemoteException;

   void PRN_PrintDotBitmap(Bitmap bitmap, int model) throws RemoteException;

   void PRN_CutPaper() throws RemoteException;

   void PRN_Close() throws RemoteException;

   abstract class Stub extends Binder implements PrinterService {
      private static final String DESCRIPTOR = "cn.wintec.aidl.PrinterService";

      public Stub() {
         attachInterface(this, DESCRIPTOR);
      }

      public static PrinterService asInterface(IBinder binder) {
         // A binder from another process gives null here, where an AIDL-generated Stub would wrap
         // it in a Proxy.
         return binder == null ? null : (PrinterService) binder.queryLocalInterface(DESCRIPTOR);
      }

      @Override
      public IBinder asBinder() {
         return this;
      }
   }
}
