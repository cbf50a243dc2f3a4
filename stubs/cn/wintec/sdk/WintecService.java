// Stand-in for the Wintec device's printer service (package cn.wintec.sdk), which only a Wintec
// terminal has. It keeps the state a printer has and, instead of printing on paper, writes each
// command it carries out as a "wintec: ..." line on standard output and into `printed`. The paper
// is out while the system property wintec.paper is "out".
package cn.wintec.sdk;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import cn.wintec.aidl.PrinterService;
import cn.wintec.aidl.WintecManagerService;

import java.util.ArrayList;
import java.util.List;

public class WintecService extends Service {
   private static final int STATUS_OK = 0;
   private static final int STATUS_OUT_OF_PAPER = 50;

   public final List<String> printed = new ArrayList<>();
   private boolean open;
   private int alignment;
   private int fontMultiple;

   private void carryOut(String command) {
      printed.add(command);
      System.out.println("wintec: " + command);
   }

   private final PrinterService.Stub printer = new PrinterService.Stub() {
      @Override
      public boolean PRN_OpenUSB(int vid, int pid) {
         open = true;
         carryOut("open usb " + vid + " " + pid);
         return true;
      }

      @Override
      public boolean PRN_Init() {
         if (open) {
            alignment = 0;
            fontMultiple = 0;
         }
         carryOut(open ? "init" : "init failed: port closed");
         return open;
      }

      @Override
      public int PRN_GetStatus(int type) {
         return "out".equals(System.getProperty("wintec.paper")) ? STATUS_OUT_OF_PAPER : STATUS_OK;
      }

      @Override
      public void PRN_Alignment(int alignment) {
         WintecService.this.alignment = alignment;
      }

      @Override
      public void PRN_FontMultiple(int multiple) {
         fontMultiple = multiple;
      }

      @Override
      public void PRN_Print(String text, String charset, boolean feed) {
         carryOut("text \"" + text + "\" align=" + alignment + " font=" + fontMultiple + " charset=" + charset);
         if (feed) {
            carryOut("feed 1");
         }
      }

      @Override
      public void PRN_PrintAndFeedLine(int lines) {
         carryOut("feed " + lines);
      }

      @Override
      public void PRN_PrintQRCode(String data, int size) {
         carryOut("qr \"" + data + "\" size=" + size + " align=" + alignment);
      }

      @Override
      public void PRN_PrintDotBitmap(Bitmap bitmap, int model) {
         carryOut("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " model=" + model + " align=" + alignment);
      }

      @Override
      public void PRN_CutPaper() {
         carryOut("cut");
      }

      @Override
      public void PRN_Close() {
         open = false;
         carryOut("close");
      }
   };

   private final WintecManagerService.Stub manager = new WintecManagerService.Stub() {
      @Override
      public IBinder getPrinterService() {
         return printer;
      }
   };

   @Override
   public IBinder onBind(Intent intent) {
      return manager;
   }
}
