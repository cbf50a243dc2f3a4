package com.galtatia.autoatendimento;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WintecPrinterChannelTest {
   private static final String CHANNEL = "com.galtatia.autoatendimento/wintec_printer";
   private DartSide.App app;

   @After
   public void stop() {
      app.stop();
   }

   @Test
   public void withoutTheDeviceServiceEveryJobAnswersNotConnected() throws Exception {
      app = DartSide.start();
      Map<?, ?> status = (Map<?, ?>) app.call(CHANNEL, "getPrinterStatus", "{}").value;
      assertEquals(false, status.get("connected"));
      assertEquals("disconnected", status.get("status"));
      Map<?, ?> printed = (Map<?, ?>) app.call(CHANNEL, "printText", "{\"text\": \"x\"}").value;
      assertEquals(false, printed.get("success"));
      assertEquals("Printer not connected", printed.get("error"));
   }
}
