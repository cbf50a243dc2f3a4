/*
 * Exercises each method of the wintec_printer channel through a fresh app per test. It compares
 * the command log that WintecService keeps against exact expected sequences. WintecService keeps
 * alignment and font multiple between calls and reads the paper sensor from a system property.
 * Tests therefore set the property to control the paper and use printed() to check the order of
 * commands.
 */
package com.galtatia.autoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job of the wintec_printer channel, through MainActivity as the start joins it. */
@RunWith(RobolectricTestRunner.class)
public class WintecPrinterChannelTest {
   private static final String CHANNEL = "com.galtatia.autoatendimento/wintec_printer";
   private static final String PNG_8X4 =
      "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAAAAACWpiEsAAAADklEQVR4nGNogAIG3AwAIDMQAcP1CnsAAAAASUVORK5CYII=";
   private DartSide.App app;

   @Before
   public void start() {
      app = DartSide.start();
   }

   @After
   public void stop() {
      // The paper property is JVM-wide and is read on every status query, so a test that sets it
      // to "out" would leak into later tests without this.
      System.clearProperty("wintec.paper");
      // The unbind test has already stopped the app and left a destroyed activity, so stop is
      // skipped then.
      if (!app.controller.get().isDestroyed()) {
         app.stop();
      }
   }

   private DartSide.Reply reply(String method, String arguments) throws Exception {
      return app.call(CHANNEL, method, arguments);
   }

   /**
    * Expects a success reply whose value is a Map; an error or notImplemented reply leaves value
    * null, so this returns null.
    */
   private Map<?, ?> call(String method, String arguments) throws Exception {
      return (Map<?, ?>) reply(method, arguments).value;
   }

   private List<String> printed() {
      // WintecService's own list, read live; tests clear it between phases so that later asserts
      // see only what followed.
      return app.printer.printed;
   }

   @Test
   public void statusFollowsThePaperSensor() throws Exception {
      Map<?, ?> status = call("getPrinterStatus", "{}");
      assertEquals(true, status.get("connected"));
      // 0 and 50 are WintecService's codes for paper present and paper out, switched by the
      // wintec.paper property.
      assertEquals(0, status.get("status"));
      assertEquals(true, status.get("hasPaper"));

      System.setProperty("wintec.paper", "out");
      status = call("getPrinterStatus", "{}");
      assertEquals(50, status.get("status"));
      assertEquals(false, status.get("hasPaper"));
   }

   @Test
   public void initializePrinterOpensAndInitialisesWithAMessageAndLogs() throws Exception {
      Map<?, ?> result = call("initializePrinter", "{}");
      assertEquals(true, result.get("success"));
      assertEquals("Impressora inicializada com sucesso", result.get("message"));
      assertFalse(((List<?>) result.get("nativeLogs")).isEmpty());
      assertEquals(Arrays.asList("open usb 0 0", "init"), printed());
   }

   @Test
   public void aPrintSessionOpensThePortOnceAndClosesItAtTheEnd() throws Exception {
      assertEquals(true, call("startPrintJob", "{}").get("success"));
      call("printText", "{\"text\": \"Pedido 42\", \"alignment\": 1}");
      call("printText", "{\"text\": \"Total\"}");
      assertEquals(true, call("endPrintJob", "{}").get("success"));
      // Each printText in a session adds one feed after its text, and endPrintJob adds one more
      // feed before close. The second text expects align=0, so the app has to set alignment again
      // instead of relying on the 1 that WintecService keeps.
      assertEquals(Arrays.asList("open usb 0 0", "init",
         "text \"Pedido 42\" align=1 font=0 charset=gbk", "feed 1",
         "text \"Total\" align=0 font=0 charset=gbk", "feed 1",
         "feed 1", "close"), printed());

      printed().clear();
      call("startPrintJob", "{}");
      call("printImage", "{\"imageBase64\": \"" + PNG_8X4 + "\"}");
      call("printReceipt", "{\"header\": \"LOJA\", \"body\": \"1x Cafe\", \"footer\": \"Obrigado\"}");
      call("printText", "{\"text\": \"Total\"}");
      call("endPrintJob", "{}");
      assertEquals(1, Collections.frequency(printed(), "open usb 0 0"));
      assertEquals(1, Collections.frequency(printed(), "close"));
      assertEquals("close", printed().get(printed().size() - 1));
   }

   @Test
   public void printTextOutsideASessionOpensAndClosesThePortItself() throws Exception {
      // Without startPrintJob the call opens, initialises and closes the port by itself, and the
      // given charset replaces the gbk used when none is given.
      assertEquals(true, call("printText", "{\"text\": \"Ola\", \"charset\": \"UTF-8\", \"alignment\": 2}").get("success"));
      assertEquals(Arrays.asList("open usb 0 0", "init", "text \"Ola\" align=2 font=0 charset=UTF-8", "feed 1", "close"),
         printed());
   }

   @Test
   public void printQRCodeWithSizeZeroPrintsSizeSixCentredAndCuts() throws Exception {
      // A size of 0 is expected to reach the printer as 6, centred, followed by six feed lines and
      // then the cut.
      assertEquals(true, call("printQRCode", "{\"data\": \"42\", \"size\": 0}").get("success"));
      assertEquals(Arrays.asList("open usb 0 0", "init", "qr \"42\" size=6 align=1", "feed 6", "cut", "close"), printed());
   }

   @Test
   public void printImageSendsTheDecodedBitmapAndRefusesAnEmptyImage() throws Exception {
      assertEquals(true, call("printImage", "{\"imageBase64\": \"" + PNG_8X4 + "\", \"scale\": 2}").get("success"));
      // WintecService logs the bitmap's pixel size and the model argument, so this checks that
      // scale 2 arrives as model=2 with centring.
      assertTrue(printed().contains("image 8x4 model=2 align=1"));

      printed().clear();
      // An empty image is refused before the port is opened, so nothing at all is logged.
      Map<?, ?> empty = call("printImage", "{\"imageBase64\": \"\"}");
      assertEquals(false, empty.get("success"));
      assertEquals("Invalid image data", empty.get("error"));
      assertTrue(printed().isEmpty());
   }

   @Test
   public void printReceiptPrintsHeaderAndFooterLargeAndTheQrOnlyWhenGiven() throws Exception {
      assertEquals(true, call("printReceipt",
         "{\"header\": \"LOJA\", \"body\": \"1x Cafe\", \"footer\": \"Obrigado\", \"qrData\": \"42\"}").get("success"));
      // The header and footer expect font 11 and centring, and the body expects 0 and left. The QR
      // shows align=1 only because WintecService keeps the footer's alignment.
      assertEquals(Arrays.asList("open usb 0 0", "init",
         "text \"LOJA\" align=1 font=11 charset=gbk",
         "text \"1x Cafe\" align=0 font=0 charset=gbk",
         "text \"Obrigado\" align=1 font=11 charset=gbk", "feed 1",
         "qr \"42\" size=6 align=1", "feed 1", "feed 4", "close"), printed());

      printed().clear();
      call("printReceipt", "{\"header\": \"LOJA\", \"body\": \"1x Cafe\", \"footer\": \"Obrigado\", \"qrData\": \"\"}");
      assertFalse(printed().toString().contains("qr "));
   }

   @Test
   public void cutPaperFeedsTwoLinesAndCuts() throws Exception {
      assertEquals(true, call("cutPaper", "{}").get("success"));
      assertEquals(Arrays.asList("open usb 0 0", "init", "feed 2", "cut", "close"), printed());
   }

   @Test
   public void unknownMethodsAndNonIntegerArgumentsAreAnsweredAsErrors() throws Exception {
      // A string where an integer alignment is expected makes the handler answer with the
      // PRINTER_ERROR code instead of a success map.
      assertEquals("notImplemented", reply("beep", "{}").kind);
      DartSide.Reply badAlignment = reply("printText", "{\"text\": \"x\", \"alignment\": \"center\"}");
      assertEquals("error", badAlignment.kind);
      assertEquals("PRINTER_ERROR", badAlignment.code);
   }

   @Test
   public void endingTheActivityUnbindsTheService() {
      assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
      app.stop();
      assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
   }

   @Test
   public void withoutTheDeviceServiceEveryJobAnswersNotConnected() throws Exception {
      app.stop();
      // Making the action unbindable before a new start leaves the app with no printer, so status
      // comes back as the string "disconnected" rather than a numeric code.
      shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("cn.wintec.SERVICE");
      app = DartSide.start();
      Map<?, ?> status = call("getPrinterStatus", "{}");
      assertEquals(false, status.get("connected"));
      assertEquals("disconnected", status.get("status"));
      Map<?, ?> printed = call("printText", "{\"text\": \"x\"}");
      assertEquals(false, printed.get("success"));
      assertEquals("Printer not connected", printed.get("error"));
   }
}
