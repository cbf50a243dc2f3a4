/*
 * Keeps one process-wide binding to the printer service and wraps its print calls so each returns
 * a result map with a "success" flag and, on failure, an "error" text. init stores a context and
 * binds; the connection callback first gets a manager interface, then asks it for the printer
 * binder, and only then marks the manager connected, while a disconnect clears both. Each print
 * method returns early when not connected, then either works inside a session opened by
 * startPrintJob and closed by endPrintJob, or opens and closes the USB port around its own call.
 * Every step is written to logcat and to a bounded in-memory list, which reinitializePrinter
 * returns under "nativeLogs" and then empties.
 */
package com.galtatia.autoatendimento;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import cn.wintec.aidl.PrinterService;
import cn.wintec.aidl.WintecManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WintecPrinterManager {
   private static final String TAG = "WintecPrinterManager";
   /**
    * Action and package together make the bind intent explicit, so only the service inside that
    * package can answer it.
    */
   private static final String WINTEC_SERVICE_ACTION = "cn.wintec.SERVICE";
   private static final String WINTEC_PACKAGE = "cn.wintec.sdk";
   
   /**
    * Shared by every caller of getInstance, so the binding, the connection flags and the session
    * flag are process-wide.
    */
   private static WintecPrinterManager instance;
   /**
    * Null until init runs; bindService then fails inside its own try block and only logs the
    * exception.
    */
   private Context context;
   private WintecManagerService wintecManagerService;
   private PrinterService printerService;
   private boolean isConnected = false;
   // Simple in-memory debug log ring buffer
   private final List<String> debugLogs = new ArrayList<>();
   /**
    * Prefixes the message with epoch milliseconds and the level, sends "E" to error, "W" to warn
    * and any other level to info in logcat, then appends the line to the buffer.
    */
   private void addLog(String level, String msg) {
      String line = System.currentTimeMillis() + " [" + level + "] " + msg;
      if ("E".equals(level)) {
         Log.e(TAG, line);
      } else if ("W".equals(level)) {
         Log.w(TAG, line);
      } else {
         Log.i(TAG, line);
      }
      synchronized (debugLogs) {
         // The oldest line is dropped only once the list has more than 200 entries, so it holds at
         // most 201: at 201 entries one is removed and one added, leaving 201.
         if (debugLogs.size() > 200) {
            debugLogs.remove(0);
         }
         debugLogs.add(line);
      }
   }
   /**
    * Copies the buffer into the result and clears it under the same lock as addLog, so each call
    * returns only the lines logged since the previous one and none are lost between the copy and
    * the clear.
    */
   private void attachLogs(Map<String, Object> result) {
      synchronized (debugLogs) {
         result.put("nativeLogs", new ArrayList<>(debugLogs));
         debugLogs.clear();
      }
   }
   
   // Service connection
   private final ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         addLog("I", "onServiceConnected: component=" + name + ", binder=" + (service != null));
         try {
            // The first binder is the manager interface; the printer interface is a second binder
            // fetched from it, and isConnected turns true only when both were obtained.
            wintecManagerService = WintecManagerService.Stub.asInterface(service);
            addLog("I", "WintecManagerService created=" + (wintecManagerService != null));
            if (wintecManagerService != null) {
               // Get printer service from the manager service
               IBinder rawBinder = wintecManagerService.getPrinterService();
               addLog("I", "getPrinterService() binder=" + (rawBinder != null));
               printerService = PrinterService.Stub.asInterface(rawBinder);
               addLog("I", "PrinterService created=" + (printerService != null));
               isConnected = printerService != null;
               if (isConnected) {
                  addLog("I", "Service connected: printerService!=null");
               } else {
                  addLog("E", "Service connected but printerService is null");
               }
            } else {
               addLog("E", "WintecManagerService null after asInterface");
            }
         } catch (Exception e) {
            addLog("E", "onServiceConnected exception=" + e.getMessage());
            e.printStackTrace();
         }
      }
      
      @Override
      public void onServiceDisconnected(ComponentName name) {
         // Clearing both interfaces makes isConnected() false, so every print method returns
         // "Printer not connected" until the system delivers onServiceConnected again for the
         // still-held binding.
         wintecManagerService = null;
         printerService = null;
         isConnected = false;
         addLog("W", "onServiceDisconnected: component=" + name);
      }
   };
   
   private WintecPrinterManager() {}
   
   public static synchronized WintecPrinterManager getInstance() {
      if (instance == null) {
         instance = new WintecPrinterManager();
      }
      return instance;
   }
   
   /**
    * Each call replaces the stored context and asks for another bind with the same connection
    * object.
    */
   public void init(Context context) {
      this.context = context;
      bindService();
   }
   
   private void bindService() {
      try {
         Intent intent = new Intent();
         intent.setPackage(WINTEC_PACKAGE);
         intent.setAction(WINTEC_SERVICE_ACTION);
         addLog("I", "bindService() called: pkg=" + WINTEC_PACKAGE + ", action=" + WINTEC_SERVICE_ACTION + ", ctx=" + (context != null ? context.getClass().getName() : "null"));
         // BIND_AUTO_CREATE starts the service if it is not running; a true result only means the
         // request was accepted, and the interfaces arrive later through onServiceConnected.
         boolean ok = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
         addLog("I", "bindService() result=" + ok);
      } catch (Exception e) {
         addLog("E", "bindService() exception=" + e.getMessage());
         e.printStackTrace();
      }
   }
   
   public void unbindService() {
      // Unbinds whenever a bind was asked for, connected or not; unbinding a connection that was
      // never bound throws and is ignored.
      if (context != null) {
         try {
            context.unbindService(connection);
            // The system does not call onServiceDisconnected for a client's own unbind, so the
            // connection state is cleared here instead.
            isConnected = false;
            wintecManagerService = null;
            printerService = null;
         } catch (Exception e) {
            // Ignore
         }
      }
   }
   
   /**
    * Opens the USB port, waits 300 ms, then initialises the printer; it returns true only when
    * both calls report success, and false when not connected or when either call throws.
    */
   public boolean initPrinter() {
      if (!isConnected || printerService == null) {
         return false;
      }
      try {
         boolean openOk = printerService.PRN_OpenUSB(0, 0);
         addLog("I", "PRN_OpenUSB result=" + openOk);
         Thread.sleep(300);
         boolean initOk = printerService.PRN_Init();
         addLog("I", "PRN_Init result=" + initOk);
         boolean ok = openOk && initOk;
         if (ok) {
            addLog("I", "initPrinter success");
         } else {
            addLog("E", "initPrinter failed: open=" + openOk + ", init=" + initOk);
         }
         return ok;
      } catch (Exception e) {
         addLog("E", "initPrinter exception=" + e.getMessage());
         e.printStackTrace();
         return false;
      }
   }
   
   public boolean isConnected() {
      return isConnected && printerService != null;
   }
   
   /**
    * "status" holds the text "disconnected" or "error" in those cases and the printer's integer
    * code otherwise, so readers must check its type; "hasPaper" is present only when a code was
    * read.
    */
   public Map<String, Object> getPrinterStatus() {
      Map<String, Object> status = new HashMap<>();
      status.put("connected", isConnected());
      
      if (!isConnected()) {
         status.put("status", "disconnected");
         return status;
      }
      
      try {
         int printerStatus = printerService.PRN_GetStatus(0);
         status.put("status", printerStatus);
         status.put("hasPaper", printerStatus != 50); // 50 = out of paper
      } catch (Exception e) {
         status.put("status", "error");
         status.put("error", e.getMessage());
      }
      
      return status;
   }
   
   /**
    * On success the port opened by initPrinter stays open and inPrintSession tells the print
    * methods to skip their own open and close until endPrintJob.
    */
   public Map<String, Object> startPrintJob() {
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      try {
         // Open USB once at the beginning of the session
         if (initPrinter()) {
            inPrintSession = true;
            result.put("success", true);
            addLog("I", "startPrintJob: session started");
         } else {
            result.put("success", false);
            result.put("error", "Failed to initialize printer");
         }
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
         addLog("E", "startPrintJob exception=" + e.getMessage());
      }
      
      return result;
   }
   
   /**
    * Read by every print method to decide whether it owns the port for the duration of its call.
    */
   private boolean inPrintSession = false;
   
   /**
    * The flag is cleared before anything else, so even if the flush or close below fails, later
    * print calls open and close the port themselves.
    */
   public Map<String, Object> endPrintJob() {
      Map<String, Object> result = new HashMap<>();
      inPrintSession = false;
      // With no service there is nothing to close, so this reports success.
      if (!isConnected()) {
         result.put("success", true);
         return result;
      }
      try {
         // Flush buffer and close session
         printerService.PRN_PrintAndFeedLine(1);
         Thread.sleep(500);
         printerService.PRN_Close();
         result.put("success", true);
         addLog("I", "endPrintJob: session ended with flush");
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
         addLog("E", "endPrintJob exception=" + e.getMessage());
      }
      return result;
   }
   
   /**
    * Blocks the calling thread for 300 ms; an interruption is logged and the method returns early.
    */
   private void waitForPrinterReady() {
      try {
         Thread.sleep(300); // Wait 300ms for printer to be ready
      } catch (Exception e) {
         addLog("E", "waitForPrinterReady exception=" + e.getMessage());
      }
   }
   
   /**
    * Outside a session: open and init, set alignment, print the text with charset "gbk" when none
    * is given, feed one line, then close in the finally block.
    */
   public Map<String, Object> printText(String text, String charset, int alignment) {
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      boolean createdSession = false;
      try {
         if (!inPrintSession) {
            // Set before initPrinter, so the finally block closes the port even when opening
            // failed and printing was attempted anyway.
            createdSession = true;
            if (!initPrinter()) {
               addLog("W", "printText: initPrinter failed but continuing");
            }
         }
         
         printerService.PRN_Alignment(alignment);
         printerService.PRN_Print(
            text, 
            charset != null ? charset : "gbk", 
            false
         );
         printerService.PRN_PrintAndFeedLine(1);
         
         result.put("success", true);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
      } finally {
         if (createdSession) {
            try {
               printerService.PRN_Close();
            } catch (Exception e) {}
         }
      }
      
      return result;
   }
   
   /**
    * A size of 0 or below becomes 6; the code is centered, followed by a six-line feed and a cut,
    * and the cut happens inside a session too.
    */
   public Map<String, Object> printQRCode(String data, int qrSize) {
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      boolean createdSession = false;
      try {
         if (!inPrintSession) {
            createdSession = true;
            if (!initPrinter()) {
               addLog("W", "printQRCode: initPrinter failed but continuing");
            }
         }
         
         printerService.PRN_Alignment(1); // Center
         printerService.PRN_PrintQRCode(data, qrSize > 0 ? qrSize : 6);
         printerService.PRN_PrintAndFeedLine(6);
         
         printerService.PRN_CutPaper();
         
         result.put("success", true);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
      } finally {
         if (createdSession) {
            try {
               printerService.PRN_Close();
            } catch (Exception e) {}
         }
      }
      
      return result;
   }
   
   /**
    * Like printText, this opens and closes the port itself only outside a session. A model of 0 or
    * below becomes 1.
    */
   public Map<String, Object> printImage(Bitmap bitmap, int model) {
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      boolean createdSession = false;
      try {
         if (!inPrintSession) {
            createdSession = true;
            initPrinter();
         }
         printerService.PRN_Alignment(1); // Center
         printerService.PRN_PrintDotBitmap(bitmap, model > 0 ? model : 1);
         printerService.PRN_PrintAndFeedLine(3);
         
         result.put("success", true);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
      } finally {
         if (createdSession) {
            try {
               printerService.PRN_Close();
            } catch (Exception e) {}
         }
      }
      
      return result;
   }
   
   /**
    * Like printText, this opens and closes the port itself only outside a session.
    */
   public Map<String, Object> printReceipt(String header, String body, String footer, String qrData) {
      // Prints the header centered with font multiple 11, resets to 0 for the left-aligned body,
      // prints the footer centered with font multiple 11, adds a QR code of size 6 only when
      // qrData is non-empty, and ends with a four-line feed without cutting.
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      boolean createdSession = false;
      try {
         if (!inPrintSession) {
            createdSession = true;
            initPrinter();
         }
         
         printerService.PRN_Alignment(1); // Center
         printerService.PRN_FontMultiple(11);
         printerService.PRN_Print(header, "gbk", false);
         printerService.PRN_FontMultiple(0); // Normal
         
         printerService.PRN_Alignment(0); // Left
         printerService.PRN_Print(body, "gbk", false);
         
         printerService.PRN_Alignment(1); // Center
         printerService.PRN_FontMultiple(11);
         printerService.PRN_Print(footer, "gbk", false);
         printerService.PRN_PrintAndFeedLine(1);
         
         if (qrData != null && !qrData.isEmpty()) {
            printerService.PRN_PrintQRCode(qrData, 6);
            printerService.PRN_PrintAndFeedLine(1);
         }
         
         printerService.PRN_PrintAndFeedLine(4);
         result.put("success", true);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
      } finally {
         if (createdSession) {
            try {
               printerService.PRN_Close();
            } catch (Exception e) {}
         }
      }
      
      return result;
   }
   
   /**
    * Feeds two lines before cutting; otherwise follows the same open, close and session rules as
    * printText.
    */
   public Map<String, Object> cutPaper() {
      Map<String, Object> result = new HashMap<>();
      
      if (!isConnected()) {
         result.put("success", false);
         result.put("error", "Printer not connected");
         return result;
      }
      
      boolean createdSession = false;
      try {
         if (!inPrintSession) {
            createdSession = true;
            if (!initPrinter()) {
               addLog("W", "cutPaper: initPrinter failed but continuing");
            }
         }
         
         printerService.PRN_PrintAndFeedLine(2);
         printerService.PRN_CutPaper();
         result.put("success", true);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
      } finally {
         if (createdSession) {
            try {
               printerService.PRN_Close();
            } catch (Exception e) {}
         }
      }
      
      return result;
   }
   
   /**
    * When already connected this only reopens and initialises the port; otherwise it binds again
    * and polls for the connection before doing so, and on every path the buffered log lines are
    * added under "nativeLogs".
    */
   public Map<String, Object> reinitializePrinter() {
      Map<String, Object> result = new HashMap<>();
      try {
         if (isConnected && printerService != null) {
            addLog("I", "Already connected; calling initPrinter() directly");
            // Already connected, just reinitialize the printer
            boolean initOk = initPrinter();
            result.put("success", initOk);
            if (!initOk) {
               result.put("error", "Failed to initialize printer");
            }
            attachLogs(result);
            return result;
         }
         
         // If not connected, try to bind and wait
         addLog("W", "Not connected; calling bindService() and will poll for connection");
         bindService();
         
         // Poll for connection (up to 5 seconds)
         int maxAttempts = 50;
         int attempt = 0;
         // The loop ends once both connection fields are set or after 50 sleeps of 100 ms, about
         // five seconds; if the connection shows up after the third sleep, attempt is 3 when the
         // loop exits.
         while (attempt < maxAttempts && (!isConnected || printerService == null)) {
            try {
               // An interruption is swallowed and still counts as an attempt, so the five-second
               // limit holds.
               Thread.sleep(100);
            } catch (InterruptedException e) {
               // Ignore
            }
            attempt++;
         }
         
         addLog("I", "Polling finished: attempts=" + attempt + ", isConnected=" + isConnected + ", printerService=" + (printerService != null));
         if (isConnected && printerService != null) {
            boolean initOk = initPrinter();
            result.put("success", initOk);
            if (!initOk) {
               result.put("error", "Failed to initialize printer");
            }
         } else {
            result.put("success", false);
            result.put("error", "Failed to connect to printer service");
         }
         attachLogs(result);
      } catch (Exception e) {
         result.put("success", false);
         result.put("error", e.getMessage());
         addLog("E", "reinitializePrinter exception=" + e.getMessage());
         attachLogs(result);
      }
      
      return result;
   }
}
