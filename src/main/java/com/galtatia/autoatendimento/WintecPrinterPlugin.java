/*
 * Connects a Flutter method channel to the shared printer manager. Attaching to the engine
 * registers this object as the channel handler and binds the manager with the application context;
 * detaching removes the handler and unbinds. Each method name is mapped to one manager call, with
 * missing arguments given defaults, and the manager's result map is sent back as a successful
 * reply. Unknown names get notImplemented, and anything thrown becomes an error reply with code
 * "PRINTER_ERROR".
 */
package com.galtatia.autoatendimento;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class WintecPrinterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
   private static final String CHANNEL = "com.galtatia.autoatendimento/wintec_printer";
   private static final String TAG = "WintecPrinterPlugin";
   
   private MethodChannel channel;
   private Context context;
   private WintecPrinterManager printerManager;

   @Override
   public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
      channel.setMethodCallHandler(this);
      // The application context is used for the binding because it is not tied to the life of a
      // single activity.
      context = flutterPluginBinding.getApplicationContext();
      printerManager = WintecPrinterManager.getInstance();
      // Each attach binds the same singleton again.
      printerManager.init(context);
   }

   @Override
   public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      // The manager unbinds even when its connection was never reported.
      channel.setMethodCallHandler(null);
      if (printerManager != null) {
         printerManager.unbindService();
      }
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      try {
         switch (call.method) {
            case "getPrinterStatus":
               Map<String, Object> status = printerManager.getPrinterStatus();
               result.success(status);
               break;

            case "initializePrinter":
               // Call reinitialize which will:
               // 1. If not connected: bind service and poll for connection (up to 5s)
               // 2. If connected: call initPrinter() directly
               Map<String, Object> initResult = printerManager.reinitializePrinter();
               // Ensure we return a success boolean and a human message for the client
               boolean initOk = false;
               // The manager never puts a "message" key, so one is always added, chosen by the
               // "success" value; a missing or non-boolean value counts as failure.
               Object okObj = initResult.get("success");
               if (okObj instanceof Boolean) initOk = (Boolean) okObj;
               if (!initResult.containsKey("message")) {
                  initResult.put("message", initOk ? "Impressora inicializada com sucesso" : "Falha ao inicializar impressora");
               }
               result.success(initResult);
               break;

            case "startPrintJob":
               Map<String, Object> startResult = printerManager.startPrintJob();
               result.success(startResult);
               break;

            case "endPrintJob":
               Map<String, Object> endResult = printerManager.endPrintJob();
               result.success(endResult);
               break;

            case "printText":
               String text = call.argument("text");
               String charset = call.argument("charset");
               // A value of another type fails the Integer cast and ends in the "PRINTER_ERROR"
               // reply.
               int alignment = call.argument("alignment") != null ? 
                  (Integer) call.argument("alignment") : 0;
               
               Map<String, Object> textResult = printerManager.printText(text, charset, alignment);
               result.success(textResult);
               break;

            case "printQRCode":
               String qrData = call.argument("data");
               // Sizes of 0 or below are replaced by 6 again in the manager.
               int qrSize = call.argument("size") != null ? 
                  (Integer) call.argument("size") : 6; // Default size 6
               
               Map<String, Object> qrResult = printerManager.printQRCode(qrData, qrSize);
               result.success(qrResult);
               break;

            case "printImage":
               String imageBase64 = call.argument("imageBase64");
               int imageScale = call.argument("scale") != null ? 
                  (Integer) call.argument("scale") : 1;
               
               if (imageBase64 != null && !imageBase64.isEmpty()) {
                  // Malformed Base64 throws and becomes an error reply; bytes that are not an
                  // image make decodeByteArray return null, and that null bitmap is passed on to
                  // the manager.
                  byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                  Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                  
                  Map<String, Object> imageResult = printerManager.printImage(bitmap, imageScale);
                  result.success(imageResult);
               } else {
                  Map<String, Object> errorResult = new HashMap<>();
                  errorResult.put("success", false);
                  errorResult.put("error", "Invalid image data");
                  result.success(errorResult);
               }
               break;

            case "printReceipt":
               String header = call.argument("header");
               String body = call.argument("body");
               String footer = call.argument("footer");
               // Any of these may be null when absent; a null or empty qrData only skips the
               // receipt's QR code.
               String receiptQrData = call.argument("qrData");
               
               Map<String, Object> receiptResult = printerManager.printReceipt(
                  header, body, footer, receiptQrData
               );
               result.success(receiptResult);
               break;

            case "cutPaper":
               Map<String, Object> cutResult = printerManager.cutPaper();
               result.success(cutResult);
               break;

            default:
               result.notImplemented();
               break;
         }
      } catch (Exception e) {
         result.error("PRINTER_ERROR", e.getMessage(), null);
      }
   }
}
